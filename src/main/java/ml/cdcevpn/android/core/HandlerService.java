/*
 * A screenless activity: on creation it asks the system to start TunnelService, which reads the
 * stored ports itself, and then it finishes at once.
 */
package ml.cdcevpn.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened after a saved configuration: starts the tunnel again with the saved settings and closes.
 * It has no screen of its own.
 */
public class HandlerService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, TunnelService.class));
        finish();
    }
}
