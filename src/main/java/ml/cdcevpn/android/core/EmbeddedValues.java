/*
 * Offers one static initialize hook whose body is empty, so the Context passed in is ignored.
 */
package ml.cdcevpn.android.core;

import android.content.Context;

/**
 * Started once by CDCEApplication. The project's files hold no embedded values and read nothing
 * back from it, so there is nothing to set up yet.
 */
public class EmbeddedValues {

    public static void initialize(Context context) {
    }
}
