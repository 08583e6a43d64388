/*
 * Enumerates four ISO 14443-A frame variants: type 4A standard, standard, 7-bit short and no-CRC.
 */
package nfc.commands;

public enum Iso14443aFrameType {
    ISO14443A_TYPE4A_STANDARD_FRAME,

    ISO14443A_STANDARD_FRAME,

    ISO14443A_7BIT_SHORT_FRAME,

    ISO14443A_NOCRC_FRAME
}
