/*
 * The start test follows the real launch path: it resolves the manifest's launcher intent, waits
 * until the splash starts its successor, waits for one refresh of the main screen, and prints
 * every shown, non-empty TextView. main runs the class through JUnitCore, so it can run without a
 * build tool, exiting 0 on success and 1 otherwise. All waiting goes through waitUntil, which
 * drains the main looper while real time passes, so timer-based helpers cost wall-clock time.
 */
package ml.cdcevpn.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does: the manifest's launcher activity, then the
 * screen it opens, one refresh, and the screen's visible texts. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            // Stack traces go to stderr before System.exit ends the JVM, since nothing else would
            // report the failures.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity main = launch(nextStartedActivity(splash));
        tick(main);
        printTexts(main.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown requires the view and every ancestor to be visible, so texts inside GONE panels
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Creates, starts and shows the activity that the intent names. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Class.forName turns the intent's component name into a class. asSubclass throws
        // ClassCastException if the name is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the activity starts another one, and returns its intent. */
    public static Intent nextStartedActivity(Activity activity) {
        // A one-element array lets the lambda store the intent, because a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, most recent first, so each call consumes
        // one recorded start.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the activity's TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the main screen's next once-a-second refresh. */
    public static void tick(Activity main) {
        // The timer text is blanked first, so the condition can hold only after a refresh writes
        // it again.
        TextView timer = main.findViewById(R.id.xGetConnectionTime);
        timer.setText("");
        waitUntil(() -> timer.length() > 0);
    }

    /** Runs the main looper, in real time, for that many milliseconds. */
    public static void runFor(long millis) {
        // Spins waitUntil against the wall clock, so it waits at least that long even when the
        // looper empties sooner.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, in real time, until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is fixed on entry: ten seconds of wall time, however much work the looper
        // does.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The check runs only while the condition is false, so a condition already true passes
            // at once. A condition that never holds fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs every task now due on the main looper, including handler callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping 20 ms lets real time advance between idles, which limits the loop to
                // about 50 checks a second.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of continuing.
                throw new AssertionError(e);
            }
        }
    }
}
