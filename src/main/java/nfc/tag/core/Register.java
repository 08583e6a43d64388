/*
 * Holds one register's address, access mode, width and metadata, and fetches its value lazily
 * through EasDynConfigProtocol.readConfigDefault. As a Resettable it can be registered with an
 * EventHub, whose reset then clears the cached value so the next getValue reads the tag again.
 * Subclasses differ only in the address and labels their create methods pass in.
 */
package nfc.tag.core;

import nfc.commands.EasDynConfigProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration register of the tag. Its value is read once with readConfig and kept until
 * reset().
 */
public class Register implements Resettable {

    public enum AccessMode {
        REGISTER_READ_WRITE,
        REGISTER_READ_ONLY
    }

    public enum DataWidth {
        REGISTER_DATA_ON_8_BITS,
        REGISTER_DATA_ON_16_BITS
    }

    public static class RegisterAttribute {
        protected String name;
        protected String description;
        protected int mask;

        public RegisterAttribute(String name, String description, int mask) {
            this.name = name;
            this.description = description;
            this.mask = mask;
        }
    }

    public interface RegisterListener {
    }

    protected EasDynConfigProtocol protocol;
    protected int address;
    protected String name;
    protected String description;
    protected AccessMode accessMode;
    protected DataWidth dataWidth;
    protected List<RegisterAttribute> attributes = new ArrayList<>();
    protected List<RegisterListener> listeners = new ArrayList<>();
    /**
     * Boxed so that null can mean "not read yet"; a value of 0 read from the tag is still cached
     * and not read again.
     */
    private Byte value;

    public Register(EasDynConfigProtocol protocol, int address, String name, String description,
                    AccessMode accessMode, DataWidth dataWidth) {
        this.protocol = protocol;
        this.address = address;
        this.name = name;
        this.description = description;
        this.accessMode = accessMode;
        this.dataWidth = dataWidth;
    }

    /**
     * Assigns the caller's list without copying it, so later changes the caller makes to that list
     * show up here.
     */
    public void setAttributes(List<RegisterAttribute> attributes) {
        this.attributes = attributes;
    }

    public void addRegisterListener(RegisterListener listener) {
        listeners.add(listener);
    }

    /**
     * The answer's byte 0 is the status, byte 1 the register's value.
     */
    public byte getValue() throws CommandException {
        if (value == null) {
            // The cast keeps only the low 8 bits of the address. If readConfigDefault throws,
            // value stays null, so the next call tries the tag again.
            value = protocol.readConfigDefault((byte) address)[1];
        }
        return value;
    }

    @Override
    public void reset() {
        // Only the cached value is cleared; address, attributes and listeners stay as they were.
        value = null;
    }
}
