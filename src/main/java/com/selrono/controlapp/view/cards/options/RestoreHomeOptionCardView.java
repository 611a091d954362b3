/*
 * Option card that differs from OptionCardView only in the layout resource that getLayoutId
 * returns, here the home-restore card layout. All three constructors pass their arguments straight
 * to the parent, which does the rest of the setup.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

public class RestoreHomeOptionCardView extends OptionCardView {

    public RestoreHomeOptionCardView(Context context) {
        super(context);
    }

    public RestoreHomeOptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestoreHomeOptionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_home_restore_option_view;
    }

}
