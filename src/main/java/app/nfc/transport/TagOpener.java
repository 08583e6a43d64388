/*
 * Casts a session to NfcTag and builds a TagOpener around it, reading its tag.
 */
package app.nfc.transport;

import nfc.tag.core.Session;

public class TagOpener {
      
    public TagOpener(NfcTag nfcTag){
        nfcTag.getTag();
    }
    
    public static TagOpener open(Session session){
        NfcTag nfcTag = (NfcTag)session;
        return new TagOpener(nfcTag);
    }

}
