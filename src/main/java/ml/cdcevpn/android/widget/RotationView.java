/*
 * Draws a static 270° stroked arc and spins the whole view with a RotateAnimation. start and stop
 * only attach or clear that animation, so onDraw never changes between frames. Only the (Context,
 * AttributeSet) constructor exists, so the view is meant to be inflated from layout XML.
 */
package ml.cdcevpn.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import ml.cdcevpn.android.R;

/**
 * The splash screen's loading spinner: an open arc that turns from start() until stop().
 */
public class RotationView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp converted to pixels, for example 12 px at density 3.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.cdce_accent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge. Insetting by the full stroke width keeps its
        // outer half inside the view bounds.
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweeps clockwise from 0° (three o'clock) to 270°, leaving a quarter gap. useCenter false
        // draws only the arc, without lines to the centre.
        canvas.drawArc(mOval, 0, 270, false, mPaint);
    }

    public void start() {
        // The pivot sits at 50% of the view's own width and height, so it turns about its centre.
        // It makes one turn every 1000 ms, repeated indefinitely at constant speed.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    public void stop() {
        clearAnimation();
    }
}
