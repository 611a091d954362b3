/*
 * A RelativeLayout subclass whose constructors pass their arguments to RelativeLayout: the
 * one-argument form with null attributes and the two-argument form with a default style of 0.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SetPointWidget extends RelativeLayout {

    public SetPointWidget(Context context) {
        super(context, null);
    }

    public SetPointWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SetPointWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs){

    }
}
