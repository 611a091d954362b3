/*
 * Option card that inflates card_confirm_options_view in place of the default layout and
 * underlines its first button's text. It also returns false from the aspectRatioEnabled hook.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class ConfirmOptionsCardView extends OptionCardView {

	public ConfirmOptionsCardView(Context context) {
		super(context);
	}
	
	public ConfirmOptionsCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ConfirmOptionsCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        // super.initialize has already inflated the layout from getLayoutId, so card_button1 from
        // the confirm layout can be found here.
        SavantFontTextView button1 = findViewById(R.id.card_button1);
		button1.setPaintFlags(button1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Override
	public int getLayoutId() {
		// Called from the base initialize during construction, so the override takes effect before
		// any child lookup.
		return R.layout.card_confirm_options_view;
	}

	@Override
	public boolean aspectRatioEnabled() {
		return false;
	}

}
