// Stand-in for a physical NFC tag: the part every simulated tag shares. It plays Android's tag
// service (INfcTag) for one tag and builds the android.nfc.Tag that the app is handed.
package nfc.stub;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * A tag whose memory lives in this object. The technology objects that the app gets from the Tag
 * (NfcV.get(tag) and the others) call connect, transceive, reconnect (on close), isPresent and
 * getMaxTransceiveLength here. This base class never answers a frame, which is what a plain NFC-B
 * or NFC-F tag does with the frames the app could send it; the subclasses answer from their
 * memory. Frames that get no answer end in a TagLostException, as on a phone.
 */
public class SimulatedTag extends INfcTag.Default {

    private static final int SERVICE_HANDLE = 1;
    private static final long COOKIE = 1;

    /** The tag service's code for a technology the tag does not have. */
    private static final int ERROR_NOT_SUPPORTED = -21;

    /** The UID as Tag.getId() gives it. */
    protected final byte[] id;

    private final int[] techs;

    /** Block or file data, depending on the kind of tag. */
    protected byte[] memory;

    private Tag tag;

    private int connectedTech = -1;

    private int lostCalls;

    protected SimulatedTag(byte[] id, int[] techs, int memorySize) {
        this.id = id.clone();
        this.techs = techs.clone();
        this.memory = new byte[memorySize];
    }

    // ********************************************************************************

    /** ISO 15693 tag (NfcV) of blockCount blocks of 4 bytes. */
    public static SimulatedVicinityTag vicinity(int blockCount) {
        return new SimulatedVicinityTag(blockCount);
    }

    /** Type 4 tag over NFC-A (IsoDep and NfcA) with an NDEF file of ndefSize bytes. */
    public static SimulatedType4Tag type4A(int ndefSize) {
        return new SimulatedType4Tag(new byte[] {0x02, 0x4A, 0x10, 0x20, 0x30, 0x40, 0x50},
                new int[] {TagTechnology.ISO_DEP, TagTechnology.NFC_A}, ndefSize);
    }

    /** Type 4 tag over NFC-B (IsoDep and NfcB) with an NDEF file of ndefSize bytes. */
    public static SimulatedType4Tag type4B(int ndefSize) {
        return new SimulatedType4Tag(new byte[] {0x4B, 0x10, 0x20, 0x30},
                new int[] {TagTechnology.ISO_DEP, TagTechnology.NFC_B}, ndefSize);
    }

    /** Type 2 tag (NfcA only) of blockCount blocks of 4 bytes. */
    public static SimulatedType2Tag type2(int blockCount) {
        return new SimulatedType2Tag(blockCount);
    }

    /** NFC-B tag without ISO-DEP (NfcB only). */
    public static SimulatedTag plainB() {
        return new SimulatedTag(new byte[] {0x0B, 0x10, 0x20, 0x30}, new int[] {TagTechnology.NFC_B}, 0);
    }

    /** NFC-F tag (NfcF only). */
    public static SimulatedTag plainF() {
        return new SimulatedTag(new byte[] {0x02, 0x0F, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60},
                new int[] {TagTechnology.NFC_F}, 0);
    }

    // ********************************************************************************

    /** The Tag to hand to the app; built on the first call, the same object afterwards. */
    public synchronized Tag getTag() {
        if (tag == null) {
            Bundle[] extras = new Bundle[techs.length];
            for (int i = 0; i < techs.length; i++) {
                extras[i] = extras(techs[i]);
            }
            tag = new Tag(id.clone(), techs, extras, SERVICE_HANDLE, COOKIE, this);
        }
        return tag;
    }

    /** The next calls transceive calls fail with TagLostException, as when the tag leaves the field. */
    public synchronized void loseFor(int calls) {
        lostCalls = calls;
    }

    /** The tag's memory: its blocks, or the NDEF file of a Type 4 tag. */
    public synchronized byte[] readMemory(int offset, int length) {
        return Arrays.copyOfRange(memory, offset, offset + length);
    }

    public synchronized void writeMemory(int offset, byte[] data) {
        System.arraycopy(data, 0, memory, offset, data.length);
    }

    // ********************************************************************************

    /**
     * The tag's answer to one frame, or null for no answer.
     */
    protected byte[] answer(byte[] frame) {
        return null;
    }

    /** Called when the tag is activated again: state kept between frames starts over. */
    protected void reset() {
    }

    /** The values a reader learns while activating the tag, which the tech classes read. */
    private Bundle extras(int tech) {
        boolean isoDep = hasTech(TagTechnology.ISO_DEP);
        Bundle extras = new Bundle();
        switch (tech) {
            case TagTechnology.NFC_A:
                extras.putShort(NfcA.EXTRA_SAK, (short) (isoDep ? 0x20 : 0x00));
                extras.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
                break;
            case TagTechnology.NFC_B:
                extras.putByteArray(NfcB.EXTRA_APPDATA, new byte[4]);
                extras.putByteArray(NfcB.EXTRA_PROTINFO, new byte[] {0x00, (byte) (isoDep ? 0x81 : 0x80), 0x70});
                break;
            case TagTechnology.ISO_DEP:
                if (hasTech(TagTechnology.NFC_A)) {
                    extras.putByteArray(IsoDep.EXTRA_HIST_BYTES, new byte[0]);
                } else {
                    extras.putByteArray(IsoDep.EXTRA_HI_LAYER_RESP, new byte[0]);
                }
                break;
            case TagTechnology.NFC_F:
                extras.putByteArray(NfcF.EXTRA_SC, new byte[] {0x12, (byte) 0xFC});
                extras.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
                break;
            case TagTechnology.NFC_V:
                extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0x00);
                extras.putByte(NfcV.EXTRA_DSFID, SimulatedVicinityTag.DSFID);
                break;
            default:
                break;
        }
        return extras;
    }

    private boolean hasTech(int tech) {
        for (int t : techs) {
            if (t == tech) {
                return true;
            }
        }
        return false;
    }

    // ********************************************************************************
    // INfcTag

    @Override
    public synchronized int connect(int serviceHandle, int technology) {
        if (!hasTech(technology)) {
            return ERROR_NOT_SUPPORTED;
        }
        connectedTech = technology;
        reset();
        return 0;
    }

    /** BasicTagTechnology.close() calls this. */
    @Override
    public synchronized int reconnect(int serviceHandle) {
        reset();
        return 0;
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        return true;
    }

    @Override
    public synchronized TransceiveResult transceive(int serviceHandle, byte[] data, boolean raw) {
        if (lostCalls > 0) {
            lostCalls--;
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        if (data.length > getMaxTransceiveLength(connectedTech)) {
            return new TransceiveResult(TransceiveResult.RESULT_EXCEEDED_LENGTH, null);
        }
        byte[] response = answer(data);
        if (response == null) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
    }

    /** Called with the technology, not the service handle. The sizes a phone reports. */
    @Override
    public int getMaxTransceiveLength(int technology) {
        switch (technology) {
            case TagTechnology.ISO_DEP:
                return 261;
            case TagTechnology.NFC_F:
                return 255;
            default:
                return 253;
        }
    }

    /** Tag.getTagService() checks the cookie on every call. */
    @Override
    public boolean isTagUpToDate(long cookie) {
        return cookie == COOKIE;
    }
}
