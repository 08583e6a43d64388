package tag.register;

import nfc.tag.core.CommandException;
import nfc.tag.core.Register;

public class RegisterInitializer {

    /**
     * Loads the register's value from the tag, so later reads come from its cache.
     */
    public static void initialize(Register register) throws CommandException {
        register.getValue();
    }
}
