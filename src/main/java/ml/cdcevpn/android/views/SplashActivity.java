/*
 * Shows a five-second splash screen: a blinking logo and a spinning RotationView run while an
 * AsyncTask sleeps off the UI thread. The task then stops the spinner, opens StatusActivity with a
 * fade and finishes the splash. The task is created with the activity and started once from
 * onCreate. onDestroy cancels it so no navigation happens after the splash is gone.
 */
package ml.cdcevpn.android.views;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ml.cdcevpn.android.R;
import ml.cdcevpn.android.widget.RotationView;

public class SplashActivity extends AppCompatActivity
{
    public Context ctx = this;
    private RotationView rotateLoading;
    /**
     * An AsyncTask can be executed only once, so each activity instance gets its own task, started
     * in onCreate.
     */
    private BackgroundTask backgroundTask = new BackgroundTask();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);

        // Translucent Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Applied only on Jelly Bean and later; it makes the status bar translucent over this
            // layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Set Content View
        setContentView(R.layout.cdce_intro);

        // Set Logo Animation
        final ImageView imageView = (ImageView) findViewById(R.id.xLogo);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fb_blink);
        imageView.startAnimation(myFadeInAnimation);

        // Set Loading Animation
        rotateLoading = (RotationView) findViewById(R.id.rotateloading);

        // Set Background Task
        backgroundTask.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the sleeping worker and keeps onPostExecute from running, so
        // StatusActivity is not launched after the splash is destroyed.
        backgroundTask.cancel(true);
        super.onDestroy();
    }

    private class BackgroundTask extends AsyncTask {
        Intent intent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The intent is built on the UI thread before the wait, so onPostExecute only has to
            // start it.
            intent = new Intent(getBaseContext(), StatusActivity.class);
            rotateLoading.start();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try{
                // Sleeps on the AsyncTask worker thread, so the UI and animations keep running.
                // 5000 ms gives a five-second splash. An interrupt only shortens the wait;
                // onPostExecute still runs unless onDestroy cancelled the task.
                Thread.sleep(SPLASH_TIME);

            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            rotateLoading.stop();
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // Finishing removes the splash from the back stack, so pressing Back in StatusActivity
            // does not return here.
            finish();
        }

    }

    // Splash Time
    private int SPLASH_TIME = 5000;
    protected boolean m_firstRun = true;


}
