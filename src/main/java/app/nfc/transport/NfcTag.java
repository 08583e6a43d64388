/*
 * Classifies an Android Tag into a FrameType and builds the matching channel session for it, while
 * the base class supplies shared state and neutral answers that subclasses override. createTag
 * calls detectTagType, creates a channel for the supported types, stamps tagType on it and passes
 * it to TagOpener.open. retryCount, mode and records are shared with subclasses and read by their
 * transceive.
 */
package app.nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Looper;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase.FrameType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NfcTag implements Session {

    protected Tag tag;
    protected int retryCount  = 0;
    protected ReaderMode mode = ReaderMode.NORMAL;
    /**
     * Commands captured by subclasses in RECORD and EVAL_RECORD modes; each instance starts with
     * an empty list.
     */
    protected List<byte[]> records;
    /**
     * Set by createTag after construction; it stays null for instances built directly.
     */
    public FrameType tagType;

    public NfcTag(Tag tag) {
        this.tag = tag;
        records = new ArrayList<byte[]>();
    }

    /**
     * Checks the NDEF type string first, then IsoDep support, then the raw tech list. NfcA is
     * tested before NfcB, so a tag listing both gets the NfcA variant.
     */
    public static FrameType detectTagType(Tag tag){

        FrameType type = FrameType.NFC_TAG_TYPE_UNKNOWN;
        List <String> techList = Arrays.asList(tag.getTechList());
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            // These strings are the Ndef type constants. For example, a type4 tag whose tech list
            // has NfcB but not NfcA yields NFC_TAG_TYPE_4B, and one with neither stays UNKNOWN.
            if (ndef.getType().equals("org.nfcforum.ndef.type1")) {
                type = FrameType.NFC_TAG_TYPE_1;
            } else if (ndef.getType().equals("org.nfcforum.ndef.type2")) {
                type = FrameType.NFC_TAG_TYPE_2;
            } else if (ndef.getType().equals("org.nfcforum.ndef.type3")) {
                type = FrameType.NFC_TAG_TYPE_3;
            } else if (ndef.getType().equals("org.nfcforum.ndef.type4")) {
                if (techList.contains(NfcA.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_4A;
                } else if (techList.contains(NfcB.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_4B;
                }
            } else if (techList.contains(NfcV.class.getName())) {
                type = FrameType.NFC_TAG_TYPE_V;
            }
        }else{
            if (IsoDep.get(tag) != null) {
                if (techList.contains(NfcA.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_4A;
                } else if (techList.contains(NfcB.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_4B;
                }
            } else {
                // A plain NfcA tag with neither NDEF nor IsoDep counts as type 2, which createTag
                // serves with NfcARetryChannel.
                if (techList.contains(NfcA.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_2;
                } else if (techList.contains(NfcB.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_B;
                } else if (techList.contains(NfcF.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_F;
                } else if (techList.contains(NfcV.class.getName())) {
                    type = FrameType.NFC_TAG_TYPE_V;
                }
            }
        }
        return type;
    }

    public static NfcTag createTag(Tag tag){
        NfcTag nfctag = null;
        FrameType type  = detectTagType(tag);
        // Types 1, 3, F and any type not listed get no channel, so createTag returns null for them
        // and opens nothing.
        switch (type){
            case NFC_TAG_TYPE_B:
                nfctag = new NfcBChannel(tag);
                break;
            case NFC_TAG_TYPE_F:
                break;
            case NFC_TAG_TYPE_V:
                nfctag = new NfcVChannel(tag);
                break;
            case NFC_TAG_TYPE_A:
                nfctag = new NfcAChannel(tag);
                break;
            case NFC_TAG_TYPE_1:
                break;
            case NFC_TAG_TYPE_2:
                nfctag = new NfcARetryChannel(tag);
                break;
            case NFC_TAG_TYPE_3:
                break;
            case NFC_TAG_TYPE_4A:
            case NFC_TAG_TYPE_4B:
                nfctag = new IsoDepChannel(tag);
                break;
            default:
                break;
        }
        // tagType is assigned here rather than in constructors, so getPayloadLength sees the
        // detected type only for tags built through createTag.
        if(nfctag != null) {
            nfctag.tagType = type;
            TagOpener.open(nfctag);
        }
        return nfctag;
    }

    public Tag getTag(){return this.tag;}

    /**
     * The base implementation sends nothing and returns null.
     */
    @Override
    public byte[] transceive(Object source, String cmdName, byte[] txBuffer) throws CommandException {
        return null;
    }

    @Override
    public FrameType getFrameType(byte [] buffer) {
        return detectTagType(this.tag);
    }

    @Override
    public byte readStatus(byte [] buffer){
        return (byte) 0x00;
    }

    @Override
    public ReaderMode getMode(){
        return this.mode;
    }
    @Override
    public byte getResponseCode(byte [] buffer){
        return (byte) 0x00;
    }

    @Override
    public int getMaxTransceiveLength() {
        return 0;
    }

    @Override
    public int getMaxResponseLength() {
        return 0;
    }

    @Override
    public byte getPayloadLength(byte[] buffer) {
        // Type 2 reports a payload length of 0; every other type, including a null tagType,
        // reports 32.
        if(this.tagType == FrameType.NFC_TAG_TYPE_2) return 0;
        return 32;
    }

    public boolean isMainThread() {
        // True when called on the UI thread; NfcARetryChannel uses it to refuse tag commands there
        // outside SILENT mode.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
