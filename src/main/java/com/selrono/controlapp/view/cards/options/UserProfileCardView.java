/*
 * Option card that has no behaviour of its own. The three constructors only forward their
 * arguments to OptionCardView, and getLayoutId returns the user-profile card layout. A different
 * profile screen comes from a different layout resource, not from code here.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

/**
 * Displays a user's profile options
 */

public class UserProfileCardView extends OptionCardView {

    public UserProfileCardView(Context context) {
        super(context);
    }

    public UserProfileCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserProfileCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_user_profile_view;
    }
}
