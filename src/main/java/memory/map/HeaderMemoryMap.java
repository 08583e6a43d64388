/*
 * Builds a tag map that reuses MemoryMap's area arithmetic but supplies a smaller register set of
 * its own. The superclass constructor is told to skip its initialization, so it only sets
 * write-multiple support, the block reader and memory sizing. This class then fills two
 * address-keyed maps, hands every register to the shared notifier and lays out the areas. The data
 * map matches MemoryMap's except that addresses 0x0D and 0x0E are absent, and the header map holds
 * only the header register at address 2.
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

public class HeaderMemoryMap extends MemoryMap implements AreaProvider, Measurable, Lockable {

    /**
     * Data registers keyed by register address: 0x00 through 0x0A, plus 0x0F.
     */
    private TreeMap<Integer, Register> registerMap2;
    private TreeMap<Integer, Register> headerMap2;

    /**
     * Constructor
     *
     * @param session - nfc session
     */
    public HeaderMemoryMap(Session session, byte[] uid) throws CommandException {
        // Passing false keeps MemoryMap from building its own maps, but memory sizing (initMemory)
        // still runs inside that call, before any register here exists.
        super(session, uid, false);

        registerMap2 = new TreeMap<>();
        setupDataRegisters(transport);

        headerMap2 = new TreeMap<>();
        setupHeaderRegisters(transport);

        // Areas are laid out last, once the access pages that the inherited area methods read have
        // been created.
        initAreas();

    }

    private void setupHeaderRegisters(EasDynConfigProtocol easDynConfigProtocol) {
        headerRegister = HeaderRegister.create(easDynConfigProtocol);
        headerMap2.put(2, headerRegister);
        for (Map.Entry<Integer, Register> entry : headerMap2.entrySet()) {
            notifier.register(entry.getValue());
        }
    }


    private void setupDataRegisters(EasDynConfigProtocol easDynConfigProtocol) {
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

        configPage = ConfigPage.create(easDynConfigProtocol);

        registerMap2.put(0, indexRegister);
        registerMap2.put(0x01, configRegister);
        registerMap2.put(0x02, statusRegister);
        registerMap2.put(0x03, dataPage);
        registerMap2.put(0x04, dataBlock1);
        registerMap2.put(0x05, accessPage1);
        registerMap2.put(0x06, dataBlock2);
        registerMap2.put(0x07, accessPage2);
        registerMap2.put(0x08, dataBlock3);
        registerMap2.put(0x09, accessPage3);
        registerMap2.put(0x0A, dataBlock4);
        registerMap2.put(0x0F, configPage);

        for (Map.Entry<Integer, Register> entry : registerMap2.entrySet()) {
            notifier.register(entry.getValue());
        }
    }
}
