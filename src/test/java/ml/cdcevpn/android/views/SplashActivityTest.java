/*
 * Covers the launcher splash. On launch the logo fades with an AlphaAnimation and the spinner
 * turns with a RotateAnimation, and no successor has started yet. After its delay the splash opens
 * StatusActivity, finishes and has cleared the spinner. A second test leaves early and waits past
 * the delay to show that no main screen follows.
 */
package ml.cdcevpn.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ml.cdcevpn.android.AppStart;
import ml.cdcevpn.android.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherBlinksAndSpinsThenOpensTheMainScreenAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.xLogo).getAnimation() instanceof AlphaAnimation);
        View spinner = splash.findViewById(R.id.rotateloading);
        assertTrue(spinner.getAnimation() instanceof RotateAnimation);
        // Nothing is started synchronously during launch; the main screen comes only after the
        // delay that nextStartedActivity waits for.
        assertNull(shadowOf(splash).getNextStartedActivity());

        assertEquals(StatusActivity.class.getName(), AppStart.nextStartedActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A null animation shows the spinner's rotation was cleared by the time the splash left.
        assertNull(spinner.getAnimation());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A back press and a full lifecycle run to destroy, as when the user leaves during the
        // splash.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // 5.5 s of real looper time passes the splash delay, so a start still scheduled would have
        // fired by now.
        AppStart.runFor(5500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
