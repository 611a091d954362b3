/*
 * Option card that shows a title and message. Its only behaviour is to return the title-message
 * card layout from getLayoutId. Each constructor forwards its arguments unchanged to
 * OptionCardView.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

public class TitleMessageCardView extends OptionCardView {

    public TitleMessageCardView(Context context) {
        super(context);
    }

    public TitleMessageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleMessageCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_title_message_view;
    }
}
