/*
 * Models a tag's register layout and splits its blocks into up to four areas whose boundaries come
 * from three access pages. Construction sets write-multiple support and attaches a fallback block
 * reader. Unless a subclass asks to skip it, construction then creates every data and header
 * register, stores each in an address-keyed TreeMap, registers it with the shared notifier and
 * lays out the areas. Area n starts one block after access page n-1's end, so every area start and
 * length follows from those three ends plus the total block count.
 */
package memory.map;

import nfc.tag.core.BitUtil;
import nfc.tag.core.Checkable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Lockable;
import nfc.tag.core.Measurable;
import nfc.tag.core.Register;
import nfc.tag.core.Session;
import nfc.commands.EasDynConfigProtocol;
import nfc.commands.RawFrame;
import tag.memory.AreaProvider;
import tag.memory.FallbackBlockReader;
import tag.memory.MultiAreaTag;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

public class MemoryMap extends MultiAreaTag implements AreaProvider, Measurable, Lockable, Checkable {

    //  data pointers
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected
    BlockPage
            dataBlock3;
    protected
    BlockPage
            dataBlock4;
    protected
    CounterPage
            counterPage;
    protected
    LockPage
            lockPage;
    protected
    ConfigPage
            configPage;
    /**
     * Private, so only this class's own header setup assigns it; subclasses that pass initialize =
     * false leave it null, and the same holds for securityRegister.
     */
    private
    PrimaryRegister
            primaryRegister;
    protected
    HeaderRegister
            headerRegister;
    private
    SecurityRegister
            securityRegister;
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------

    //  data registers
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected
    IndexRegister
            indexRegister;
    protected
    InterruptPulseRegister
            configRegister;
    protected
    StatusRegister
            statusRegister;
    protected
    DataPage
            dataPage;
    //  access registers
    protected
    AccessPage
            accessPage1,
            accessPage2,
            accessPage3;
    //   data blocks
    protected
    BlockPage
            dataBlock1,
            dataBlock2;
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------

    //  management
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private
    TreeMap<Integer, Register>
            registerMap;
    private
    TreeMap<Integer, Register>
            headerMap;
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------


    /**
     * Constructor
     *
     * @param session - nfc session
     */
    public
    MemoryMap(Session session, byte[] uid) throws CommandException {
        this(session, uid, true);
    }

    /**
     * Constructor to allow child classes to skip initialization
     */
    public
    MemoryMap(Session session, byte[] uid, boolean initialize) throws CommandException {
        super(session, uid);
        // Multi-block writes are enabled on both the access modes and the selector even when
        // subclasses skip initialization.
        accessModes.setWriteMultipleSupport(true);
        selector.setWriteMultipleSupport(true);
        blockInfo = new FallbackBlockReader(transport);
        notifier.register(blockInfo);

        if (initialize) {
            // The map must exist before setupDataRegisters runs, since that method writes into it;
            // the same holds for headerMap below.
            registerMap = new TreeMap<>();
            setupDataRegisters(transport);

            headerMap = new TreeMap<>();
            setupHeaderRegisters(transport);

            new RawFrame(transport, getUid(), 0x100);

            // Areas are set up only after the access pages exist, because the area methods below
            // read their end values.
            initAreas();
        }
        // Memory is sized from the block count in both paths, so a subclass passing false gets
        // this before its own registers are created.
        initMemory(getBlockCount());

    }

    /**
     * Creates the three header registers, stores them at header addresses 0, 2 and 13, and
     * registers each with the notifier in ascending key order.
     */
    private
    void setupHeaderRegisters(EasDynConfigProtocol easDynConfigProtocol) {
        primaryRegister = PrimaryRegister.create(easDynConfigProtocol);
        headerRegister = HeaderRegister.create(easDynConfigProtocol);
        securityRegister = SecurityRegister.create(easDynConfigProtocol);

        headerMap.put(0, primaryRegister);
        headerMap.put(2, headerRegister);
        headerMap.put(13, securityRegister);

        for (Map.Entry<Integer, Register> entry : headerMap.entrySet()) {
            notifier.register(entry.getValue());
        }
    }


    /**
     * Creates every data register from the protocol, including the three access pages whose end
     * values define the area boundaries, and stores each under its register address.
     */
    private
    void setupDataRegisters(EasDynConfigProtocol easDynConfigProtocol) {
        indexRegister = IndexRegister.create(easDynConfigProtocol);
        configRegister = InterruptPulseRegister.create(easDynConfigProtocol);
        statusRegister = StatusRegister.create(easDynConfigProtocol);
        dataPage = DataPage.create(easDynConfigProtocol);

        accessPage1 = AccessPage.create(easDynConfigProtocol, 1);
        accessPage1.addRegisterListener(new Register.RegisterListener() {
        });
        accessPage2 = AccessPage.create(easDynConfigProtocol, 2);
        accessPage2.addRegisterListener(new Register.RegisterListener() {
        });
        accessPage3 = AccessPage.create(easDynConfigProtocol, 3);
        accessPage3.addRegisterListener(new Register.RegisterListener() {
        });

        dataBlock1 = BlockPage.create(easDynConfigProtocol, 1);
        dataBlock2 = BlockPage.create(easDynConfigProtocol, 2);
        dataBlock3 = BlockPage.create(easDynConfigProtocol, 3);
        dataBlock4 = BlockPage.create(easDynConfigProtocol, 4);

        counterPage = CounterPage.create(easDynConfigProtocol);
        lockPage = LockPage.create(easDynConfigProtocol);
        configPage = ConfigPage.create(easDynConfigProtocol);

        // Addresses 0x00 to 0x0A are filled without gaps, 0x0B and 0x0C stay empty, and 0x0D to
        // 0x0F hold the counter, lock and config pages.
        registerMap.put(0, indexRegister);
        registerMap.put(0x01, configRegister);
        registerMap.put(0x02, statusRegister);
        registerMap.put(0x03, dataPage);
        registerMap.put(0x04, dataBlock1);
        registerMap.put(0x05, accessPage1);
        registerMap.put(0x06, dataBlock2);
        registerMap.put(0x07, accessPage2);
        registerMap.put(0x08, dataBlock3);
        registerMap.put(0x09, accessPage3);
        registerMap.put(0x0A, dataBlock4);
        registerMap.put(0x0D, counterPage);
        registerMap.put(0x0E, lockPage);
        registerMap.put(0x0F, configPage);

        for (Map.Entry<Integer, Register> entry : registerMap.entrySet()) {
            notifier.register(entry.getValue());
        }
    }


    /**
     * Converts the area's first block to a byte offset; with area 1 ending at block 15 and 4 bytes
     * per block, area 2 starts at 16 × 4 = 64.
     */
    @Override
    public
    int getAreaStart(int area) throws CommandException {
        int blockOffset = getBlockOffset(area);
        return blockOffset * getBytesPerBlock();
    }

    @Override
    public
    int getAreaLength(int area) throws CommandException {
        int blockCount;
        // Lengths are counted in blocks between consecutive access-page ends; with 64 blocks and
        // ends 15, 31 and 47, each area gets 16 blocks, or 64 bytes at 4 bytes per block. Equal
        // neighbouring ends give a zero-length area.
        switch (area) {
            // A1
            case 1:
                blockCount = accessPage1.getAreaEnd() + 1;
                break;

            // A2
            case 2:
                blockCount = accessPage2.getAreaEnd() - accessPage1.getAreaEnd();
                break;

            // A3
            case 3:
                blockCount = accessPage3.getAreaEnd() - accessPage2.getAreaEnd();
                break;

            // not A1,A2,A3
            case 4:
                // Area 4 runs from the block after area 3's end up to the last block, index
                // getBlockCount() - 1.
                blockCount = getBlockCount() - 1 - accessPage3.getAreaEnd();
                break;

            default:
                throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        return blockCount * getBytesPerBlock();
    }


    /**
     * Calculate block offset for area start
     */
    public
    int getBlockOffset(int area) throws CommandException {
        if (!isValidArea(area)) {
            throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }

        int blockOffset;
        switch (area) {
            // A1
            case 1:
                blockOffset = 0;
                break;

            // A2
            case 2:
                blockOffset = accessPage1.getAreaEnd() + 1;
                break;

            // A3
            case 3:
                blockOffset = accessPage2.getAreaEnd() + 1;
                break;

            // not A1,A2,A3
            case 4:
                blockOffset = accessPage3.getAreaEnd() + 1;
                break;

            default:
                throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        return blockOffset;
    }


    @Override
    public
    int getAreaCount() throws CommandException {
        // All four values go through toUnsigned so that bytes of 0x80 and above compare as 128 to
        // 255 rather than as negatives.
        int s = BitUtil.toUnsigned(getLastBlockIndex());
        int a1 = BitUtil.toUnsigned(accessPage1.getValue());
        int a2 = BitUtil.toUnsigned(accessPage2.getValue());
        int a3 = BitUtil.toUnsigned(accessPage3.getValue());

        // each area end that differs from the memory end adds one area
        int count = (s != a1) ? 2 : 1;
        // Example: with s = 7, a1 = 1, a2 = 3 and a3 = 7, count starts at 2 and a2 adds one,
        // giving 3.
        if (a2 != s) {
            count++;
        }
        if (a3 != s) {
            count++;
        }

        return count;
    }

    /**
     * With 256 bytes at 4 bytes per block there are 64 blocks, so (63 - 7) / 8 = 7. Memories of 15
     * or fewer blocks give 0 because integer division truncates toward zero; results above 127
     * wrap negative in the byte cast, e.g. 255 becomes -1.
     */
    public
    byte getLastBlockIndex() throws CommandException {
        return (byte) (((getSize() / getBytesPerBlock() - 1) - 7) / 8);
    }

    public
    enum Mode {
        INTERRUPT,
        SET,
        RESET
    }

    /**
     * Filled once in the static block below; EnumMap keeps its entries in Mode declaration order.
     */
    private static final EnumMap<Mode, Byte> modeCodes = new EnumMap<>(Mode.class);

    static {
        modeCodes.put(Mode.INTERRUPT, (byte) 0x80);
        modeCodes.put(Mode.SET, (byte) 0x00);
        modeCodes.put(Mode.RESET, (byte) 0x01);
    }

}
