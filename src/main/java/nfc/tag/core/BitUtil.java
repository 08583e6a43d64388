package nfc.tag.core;

/**
 * Byte conversions used on the wire.
 */
public class BitUtil {

    /**
     * Two lower-case hex digits a byte, without separators.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(int value) {
        return Integer.toHexString(value);
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Big-endian: index 0 holds the high byte.
     */
    public static byte[] toTwoBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int ceilDiv(int dividend, int divisor) {
        return (dividend + divisor - 1) / divisor;
    }

    /**
     * ISO 15693 sends the UID least significant byte first; tag objects hold it most significant
     * first.
     */
    public static byte[] toKeyBytes(byte[] uid) {
        return reverse(uid);
    }
}
