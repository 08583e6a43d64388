package com.QUANEVEX.PSS.nfc;

import android.nfc.Tag;
import android.os.AsyncTask;

import app.file.Card;
import app.nfc.transport.NfcTag;
import app.stub.UnsupportedFile;
import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.TagBase;
import nfc.tag.core.type2.ReaderBackedFile;
import tag.memory.SizedTagBase;

/**
 * Opens the tapped tag off the main thread and hands the tag object for its type to the listener
 * on the main thread.
 */
public class TagDiscoveryTask extends AsyncTask<Tag, Void, TagBase> {

    public interface OnTagDiscoveredListener {
        void onTagDiscovered(TagBase tag, TagBase.FrameType frameType, CommandException error);
    }

    private OnTagDiscoveredListener listener;
    private TagBase.FrameType frameType;
    private CommandException error;

    public TagDiscoveryTask(OnTagDiscoveredListener listener) {
        this.listener = listener;
    }

    /**
     * A tag type with no channel, or with no tag object, gives no tag.
     */
    @Override
    protected TagBase doInBackground(Tag... tags) {
        NfcTag channel = NfcTag.createTag(tags[0]);
        if (channel == null) {
            return null;
        }
        frameType = channel.tagType;
        // NfcV reports the UID least significant byte first; tag objects hold it the other way.
        byte[] uid = tags[0].getId();
        try {
            switch (frameType) {
                case NFC_TAG_TYPE_V:
                    return new SizedTagBase(channel, BitUtil.reverse(uid));
                case NFC_TAG_TYPE_4A:
                case NFC_TAG_TYPE_4B:
                    return new Card(channel, uid);
                case NFC_TAG_TYPE_2:
                    return new ReaderBackedFile(channel, uid);
                case NFC_TAG_TYPE_B:
                    return new UnsupportedFile(channel, uid);
                default:
                    return null;
            }
        } catch (CommandException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TagBase tag) {
        listener.onTagDiscovered(tag, frameType, error);
    }
}
