/*
 * Builds a multi-area tag from eight register objects in slots 0 to 7, and takes its memory layout
 * from the area 1 security attribute: either one area over the whole memory or two halves. The
 * constructor creates and stores the registers, initializes each one, and may read the EAS text.
 * It fills the supported operations last, because they need the area count. readString decodes an
 * EAS reply as trimmed UTF-8 text.
 */
package tag.register;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Lockable;
import nfc.tag.core.Measurable;
import nfc.tag.core.Register;
import nfc.tag.core.Reportable;
import nfc.tag.core.Session;
import nfc.commands.ConfigOperations;
import tag.memory.AreaProvider;
import tag.memory.MultiAreaTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConfigTag extends MultiAreaTag implements Measurable, AreaProvider, ConfigOperations, Reportable, Authenticatable, Lockable {

    /**
     * Holds only the value given to the constructor; when it is true, the constructor tries one
     * readString call.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean readOnCreate = false;

    /**
     * Registers keyed by slot 0 to 7; because this is a TreeMap, the constructor's loop visits
     * them in ascending key order.
     */
    private TreeMap<Integer, Register> registers;
    private Area1SecurityAttribute area1Attribute;
    private Area2SecurityAttribute area2Attribute;
    private ControlRegisterE registerSix;
    @SuppressWarnings("FieldCanBeLocal")
    private KeyId keyIdRegister;
    private RegisterTwo registerTwo;
    private RegisterThree registerThree;
    private CounterValue counterRegister;
    private RegisterFive registerFive;
    /**
     * Stays null when the constructor is told not to initialize supported operations.
     */
    private List<String> supportedOperations;

   public ConfigTag(Session session, byte[] uid) throws CommandException {
       this(session, uid, false, true);
   }

    public ConfigTag(Session session, byte[] uid, boolean readOnCreate, boolean initializeSupportedOperations ) throws CommandException {
        super(session, uid);
        this.readOnCreate = readOnCreate;

        registers = new TreeMap<Integer, Register>();
        area1Attribute = Area1SecurityAttribute.create(transport, 0);
        area2Attribute = Area2SecurityAttribute.create(transport, 1);
        registerSix = ControlRegisterE.create(transport, 6);
        keyIdRegister = KeyId.create(transport, 7);
        registerTwo = RegisterTwo.create(transport);
        registerThree = RegisterThree.create(transport);
        counterRegister = CounterValue.create(transport);
        registerFive = RegisterFive.create(transport);

        registers.put(0, area1Attribute);
        registers.put(1, area2Attribute);
        registers.put(2, registerTwo);
        registers.put(3, registerThree);
        registers.put(4, counterRegister);
        registers.put(5, registerFive);
        registers.put(6, registerSix);
        registers.put(7, keyIdRegister);

        // Runs only after all eight registers are stored, and visits them from slot 0 to slot 7.
        for (Map.Entry<Integer, Register> registerEntry : registers.entrySet()) {
            RegisterInitializer.initialize(registerEntry.getValue());
        }

        if (initializeSupportedOperations) {
            initSupportedOperations();

        }

        area1Attribute.addRegisterListener(new Register.RegisterListener() {
        });

        registerThree.addRegisterListener(new Register.RegisterListener() {
        });

        // tryReadString swallows a failed read, so construction still completes.
        if( readOnCreate ) {
            tryReadString();
        }

        // Built last because it calls getAreaCount, which reads area1Attribute.
        if( initializeSupportedOperations ) {
            setSupportedOperations(buildSupportedOperations());
        }

    }


    private void tryReadString() {
        try {
            readString();
        } catch (CommandException e) {
        }
    }

    @Override
    public int getAreaStart(int areaIndex) throws CommandException {
        if (!isValidArea(areaIndex)) { throw new CommandException(ErrorCode.BAD_PARAMETER); }
        // Area 1 starts at 0. For a split 512-byte memory, area 2 gets 256/32 = 8 segments and so
        // starts at 8 * 32 = 256.
        return getSegmentCount(areaIndex) * getSegmentSize();
    }

    @Override
    public int getAreaLength(int areaIndex) throws CommandException {
        if (!isValidArea(areaIndex)) { throw new CommandException(ErrorCode.BAD_PARAMETER); }
        // One area covering the whole memory, or two areas of half the memory each.
        return area1Attribute.isSingleArea() ? getSize() : getSize()/2;
    }

    public int getSegmentCount(int areaIndex) throws CommandException {
        if (!isValidArea(areaIndex)) { throw new CommandException(ErrorCode.BAD_PARAMETER); }
        // Integer division rounds down, so with a split 500-byte memory, area 2 has 250/32 = 7
        // segments and starts at 224, not 250.
        return areaIndex != 2 ? 0 : getAreaLength(areaIndex) / getSegmentSize();
    }

    /**
     * Areas are counted in segments of 32 bytes.
     */
    public int getSegmentSize() {
        return 32;
    }

    private void initSupportedOperations() {
        supportedOperations = new ArrayList<>();
    }

    /**
     * Memory and EAS text are always there; area 2 only while the memory is split.
     */
    private List<String> buildSupportedOperations() throws CommandException {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
        // fail.
        List<String> operations = new ArrayList<>(Arrays.asList("readMemory", "writeMemory", "readString"));
        if (getAreaCount() > 1) {
            operations.add("area2");
        }
        return operations;
    }

    private void setSupportedOperations(List<String> operations) {
        supportedOperations = operations;
    }

    @Override
    public int getAreaCount() throws CommandException {
        return area1Attribute.isSingleArea() ? 1 : 2;
    }

    public String readString() throws CommandException {
        // The command is sent with the tag's own uid and with bit 0x40 cleared from the
        // transport's current flags.
        byte[] all = transport.enableEAS((byte) (transport.getFlags() & ~0x40), getUid());
        // Replies of three bytes or fewer are rejected and fall through to the final CMD_FAILED,
        // which carries the raw reply.
        if (all.length > 3) {
            // Skip the first response byte and decode the rest as text.
            byte[] bytes = Arrays.copyOfRange(all, 1, all.length);
            if (bytes.length > 0) {
                String str;
                try {
                    str = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new CommandException(ErrorCode.CMD_FAILED, all);
                }
                // For example, the reply 00 41 42 43 20 gives the bytes "ABC ", which trimming
                // returns as "ABC".
                return str.trim();
            }
        }
        throw new CommandException(ErrorCode.CMD_FAILED, all);
    }

}
