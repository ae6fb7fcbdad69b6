package com.psiphon3.psiphonlibrary;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Stand-in for the tunnel library's helpers that the app calls: random setup, time display, the
 * VpnService check and the status log.
 */
public class Utils {
    private static SecureRandom s_secureRandom;

    public static synchronized void initializeSecureRandom() {
        if (s_secureRandom == null) {
            s_secureRandom = new SecureRandom();
            // Asking for bytes makes the generator seed itself now.
            s_secureRandom.nextBytes(new byte[16]);
        }
    }

    /** Milliseconds as "HH:MM:SS". */
    public static String elapsedTimeToDisplay(long elapsedTimeMillis) {
        long seconds = elapsedTimeMillis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static boolean hasVpnService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static class MyLog {
        public enum Sensitivity {
            NOT_SENSITIVE
        }

        /** Adds an entry to the status log: a string id and its format arguments. */
        public static void v(int stringResID, Sensitivity sensitivity, Object... formatArgs) {
            StatusList.addStatusEntry(stringResID, formatArgs);
        }
    }
}
