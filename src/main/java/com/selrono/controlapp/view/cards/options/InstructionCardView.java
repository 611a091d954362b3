/*
 * Option card that differs from OptionCardView only in its layout. Overriding getLayoutId makes
 * the base initialize inflate card_instruction_view and look up the same child ids in it. Any id
 * that layout lacks leaves the matching field null.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

public class InstructionCardView extends OptionCardView {

    public InstructionCardView(Context context) {
        super(context);
    }

    public InstructionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstructionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_instruction_view;
    }
}
