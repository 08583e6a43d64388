package nfc.stub;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowBasicTagTechnology: connect, close and isConnected run for real. */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnologyShadow {
}
