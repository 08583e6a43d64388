package nfc.stub;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowIsoDep: IsoDep runs for real, through the tag's INfcTag. */
@Implements(IsoDep.class)
public class RealIsoDepShadow {
}
