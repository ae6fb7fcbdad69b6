/*
 * Checks that Robolectric builds the manifest's CDCEApplication and that its static ctx is that
 * same instance. It then round-trips int, string and boolean values through the static preference
 * helpers into the default shared preferences.
 */
package ml.cdcevpn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CDCEApplicationTest {

    @Test
    public void startsFromTheManifestAndItsHelpersUseTheDefaultPreferences() {
        CDCEApplication app = (CDCEApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CDCEApplication.ctx);
        CDCEApplication.setPrefInt("count", 3);
        assertEquals(3, CDCEApplication.getPrefInt(app, "count", 0));
        CDCEApplication.setPrefString("server", "proxy.example");
        assertEquals("proxy.example", app.getServerString("server", null));
        CDCEApplication.setPrefBool("flag", true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("flag", false));
        CDCEApplication.removePref("flag");
        // The default false would pass even if false were stored, so the next assertion checks
        // that the key itself is gone.
        assertFalse(CDCEApplication.getPrefsBool("flag", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("flag"));
    }
}
