/*
 * A plain AppCompatButton subclass with the three standard view constructors, each passing
 * straight to super. The two- and three-argument forms let layout XML inflate it with attributes
 * and a default style.
 */
package ml.cdcevpn.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: the start/stop, clear logs and save buttons.
 */
public class CdceMaterialButton extends AppCompatButton {

    public CdceMaterialButton(Context context) {
        super(context);
    }

    public CdceMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CdceMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
