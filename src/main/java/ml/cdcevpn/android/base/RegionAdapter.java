/*
 * A single static hook that accepts a Context and returns at once without touching it.
 */
package ml.cdcevpn.android.base;

import android.content.Context;

/**
 * Started once by CDCEApplication. The project's files hold no region data and read nothing back
 * from it, so there is nothing to set up yet.
 */
public class RegionAdapter {

    public static void initialize(Context context) {
    }
}
