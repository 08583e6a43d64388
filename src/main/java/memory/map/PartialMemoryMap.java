/*
 * Builds a tag map that keeps MemoryMap's area arithmetic but registers only the pages at
 * addresses 0x03 to 0x0A and 0x0F. The superclass constructor skips its own register setup, so the
 * index, interrupt-pulse, status, counter and lock registers are never created here and their
 * inherited fields stay null. Areas are laid out after the access pages exist.
 */
package memory.map;

import nfc.tag.core.CommandException;
import nfc.tag.core.Lockable;
import nfc.tag.core.Measurable;
import nfc.tag.core.Register;
import nfc.tag.core.Session;
import nfc.commands.EasDynConfigProtocol;
import tag.memory.AreaProvider;

import java.util.Map;
import java.util.TreeMap;

public class PartialMemoryMap extends MemoryMap implements AreaProvider, Measurable, Lockable {

    private TreeMap<Integer, Register> registerMap3;

    /**
     * Constructor
     *
     * @param session - nfc session
     */
    public PartialMemoryMap(Session session, byte[] uid) throws CommandException {
        super(session, uid, false);
        // The map must be created before setupHeaderRegisters fills it.
        registerMap3 = new TreeMap<>();
        setupHeaderRegisters(transport);

        initAreas();
    }

    /**
     * Creates the data page, the three access pages whose end values set the area boundaries, the
     * four data blocks and the config page, then registers each with the notifier by ascending
     * address.
     */
    private void setupHeaderRegisters(EasDynConfigProtocol easDynConfigProtocol) {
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

        configPage = ConfigPage.create(easDynConfigProtocol);

        registerMap3.put(0x03, dataPage);
        registerMap3.put(0x04, dataBlock1);
        registerMap3.put(0x05, accessPage1);
        registerMap3.put(0x06, dataBlock2);
        registerMap3.put(0x07, accessPage2);
        registerMap3.put(0x08, dataBlock3);
        registerMap3.put(0x09, accessPage3);
        registerMap3.put(0x0A, dataBlock4);
        registerMap3.put(0x0F, configPage);

        for (Map.Entry<Integer, Register> entry : registerMap3.entrySet()) {
            notifier.register(entry.getValue());
        }
    }
}
