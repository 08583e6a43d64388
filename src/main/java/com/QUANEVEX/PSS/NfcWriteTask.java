/*
 * Writes one byte to the shared tag, then reads back the sixteen bytes starting at the write's
 * address rounded down to a multiple of four. On success, it broadcasts them to this app as a JSON
 * array of hex rows. NfcPlugin runs it on its own thread. On a CommandException, nothing is
 * broadcast, so Flutter gets no event.
 */
package com.QUANEVEX.PSS;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.TagBase;

import java.util.HashMap;

import org.json.JSONArray;

class NfcWriteTask implements Runnable{
    TagBase tag;
    Context context;
    private HashMap params;
    JSONArray hexLines = new JSONArray();
    private int blockAddress;
    private int readLength;

    public NfcWriteTask(TagBase detectedTag,Context context,HashMap params){
        this.tag = detectedTag;
        this.context = context;
        this.params = params;
    }

    public void run() {
        byte[] response = null;
        try {
            // params must hold Integer values under "byteAddress" and "value". Only exceptions of
            // type CommandException are caught here.
            int addr =  (((Integer)params.get("byteAddress")).intValue());
            int val = (((Integer)params.get("value")).intValue());
            byte[] writeToPage = new byte[]{
                    (byte)val
            };

            // The payload is a single byte, so only the low eight bits of value are written.
            tag.write(addr, writeToPage);

            readLength = 4 *  4;
            // Rounds down to a multiple of four. For example, byteAddress 10 gives 10 / 4 = 2,
            // then times 4 = 8, so bytes 8 through 23 are read, which includes the byte just
            // written.
            blockAddress =((Integer)params.get("byteAddress")).intValue() / 4 * 4;
            response = tag.read(blockAddress, readLength);
        } catch (CommandException e) {
            response = null;

            Log.e("DEVK", e.getMessage() != null ? e.getMessage() : "Command failed");
        }
        if (response != null) {
            // Each row holds four bytes uppercased via BitUtil.toHex and separated by spaces. A
            // short last row pads each missing byte with two spaces, so 16 bytes give exactly four
            // full rows.
            for(int i = 0; i * 4 < response.length; i++ ) {
                int index = i*4;
                String result0 = (index) < response.length ? BitUtil.toHex(new byte[]{response[index]}).toUpperCase() : "  ";
                String result1 = (index+1) < response.length ? BitUtil.toHex(new byte[]{response[index+1]}).toUpperCase() : "  ";
                String result2 = (index+2) < response.length ? BitUtil.toHex(new byte[]{response[index+2]}).toUpperCase() : "  ";
                String result3 = (index+3) < response.length ? BitUtil.toHex(new byte[]{response[index+3]}).toUpperCase() : "  ";

                String hexFormat = String.format("%s %s %s %s",result0,result1,result2,result3);
                hexLines.put(hexFormat);
            }

            Intent intent = new Intent("ACTION_WRITE_SUCCESS");
            // Limits delivery to this app, which matches the not-exported receiver in NfcPlugin.
            intent.setPackage(context.getPackageName());
            intent.putExtra("newData",hexLines.toString());
            context.sendBroadcast(intent);
        }
    }

}
