package adrt;

import android.content.Context;

/**
 * Stand-in for the on-device IDE's log hook, which hands the app's log to that IDE. The IDE is a
 * host program that is not here, so the hook does nothing.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
