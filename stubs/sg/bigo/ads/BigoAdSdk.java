/* Stand-in for the Bigo SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package sg.bigo.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public final class BigoAdSdk {
    private static final Map<ConsentOptions, Boolean> CONSENT = new EnumMap<>(ConsentOptions.class);

    private BigoAdSdk() {
    }

    public static synchronized void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        CONSENT.put(option, consent);
    }

    public static synchronized Boolean getUserConsent(ConsentOptions option) {
        return CONSENT.get(option);
    }
}
