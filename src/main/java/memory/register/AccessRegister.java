/*
 * Models a tag whose memory holds at most two areas, chosen by a single flag read from control
 * register A. The constructor creates six control registers at addresses 0 through 5, stores them
 * in an address-keyed map and registers each with the shared notifier. It then lays out areas,
 * sizes memory and finally adds two 4-byte buffers to the notifier. Area 1 always starts at block
 * 0 and area 2 at block 0x20; every area is 128 bytes, or 256 when only one area exists.
 */
package memory.register;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Lockable;
import nfc.tag.core.Measurable;
import nfc.tag.core.Register;
import nfc.tag.core.Session;
import tag.memory.AreaProvider;
import tag.memory.MultiAreaTag;
import tag.register.Area1SecurityAttribute;
import tag.register.Area2SecurityAttribute;
import tag.register.ControlRegisterE;
import tag.register.KeyId;

import java.util.Map;
import java.util.TreeMap;

public abstract class AccessRegister extends MultiAreaTag
        implements Measurable, AreaProvider,
        Lockable, Authenticatable {

    //  bytes
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected byte[] lowBytes = new byte[4];
    /**
     * Like lowBytes, a zero-filled 4-byte buffer that is added to the notifier and invalidated at
     * the end of construction.
     */
    protected byte[] highBytes = new byte[4];
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------

    //  control registers
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private TreeMap<Integer, Register> registerMap;
    private Area1SecurityAttribute controlRegisterA;
    private Area2SecurityAttribute controlRegisterB;
    private SecurityAttributeRegister controlRegisterC;
    private ControlRegisterD controlRegisterD;
    private ControlRegisterE controlRegisterE;
    private KeyId controlRegisterF;
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------

    public AccessRegister(Session session, byte[] uid) throws CommandException {
        super(session, uid);

        registerMap = new TreeMap<>();
        // Each control register is bound to the transport with the same address it is keyed by in
        // registerMap.
        controlRegisterA = Area1SecurityAttribute.create(transport, 0);
        controlRegisterB = Area2SecurityAttribute.create(transport, 1);
        controlRegisterC = SecurityAttributeRegister.create(transport, 2);
        controlRegisterD = ControlRegisterD.create(transport, 3);
        controlRegisterE = ControlRegisterE.create(transport, 4);
        controlRegisterF = KeyId.create(transport, 5);

        registerMap.put(0, controlRegisterA);
        registerMap.put(1, controlRegisterB);
        registerMap.put(2, controlRegisterC);
        registerMap.put(3, controlRegisterD);
        registerMap.put(4, controlRegisterE);
        registerMap.put(5, controlRegisterF);

        for (Map.Entry<Integer, Register> entry : registerMap.entrySet()) {
            notifier.register(entry.getValue());
        }

        // Areas are laid out after all control registers exist, since area count and length depend
        // on register A.
        initAreas();

        controlRegisterA.addRegisterListener(new Register.RegisterListener() {
        });

        initMemory(getBlockCount());

        notifier.add(lowBytes);
        notifier.invalidate(lowBytes);
        notifier.add(highBytes);
        notifier.invalidate(highBytes);
    }


    @Override
    public int getAreaStart(int area) throws CommandException {
        if (!isValidArea(area)) {
            throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        int blockOffset = getBlockOffset(area);
        return blockOffset * getBytesPerBlock();
    }

    @Override
    public int getAreaLength(int area) throws CommandException {
        if (!isValidArea(area)) {
            throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        // Lengths are fixed byte counts, independent of bytes per block; at 4 bytes per block,
        // area 2's start at block 0x20 is byte 128, right after a 128-byte area 1.
        return (controlRegisterA.isSingleArea()) ? 256 : 128;
    }

    public int getBlockOffset(int area) throws CommandException {
        if (!isValidArea(area)) {
            throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        // Any valid area other than 2 begins at block 0.
        return (area == 2) ? 0x20 : 0;

    }


    @Override
    public int getAreaCount() throws CommandException {
        return controlRegisterA.isSingleArea() ? 1 : 2;
    }
}
