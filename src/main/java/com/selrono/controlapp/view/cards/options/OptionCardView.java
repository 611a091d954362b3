/*
 * Base card view for options. In initialize it inflates the layout given by getLayoutId into
 * itself and keeps references to the title, subtitle, image, two buttons and link. The fluent
 * with... setters then fill those views and make them visible. Subclasses change the card mainly
 * by overriding getLayoutId, which is called during construction. bindClick gives all clickable
 * children one listener, which tells them apart by the clicked view.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.cards.AspectRatioCardView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class OptionCardView extends AspectRatioCardView {

	/**
	 * Exposed so click listeners can compare the clicked view's id with the link id.
	 */
	public static final int LINK = R.id.link;

	private SavantFontTextView title;
	private SavantFontTextView subTitle;
	private ImageView image;
	private SavantFontTextView button1;
	private SavantFontTextView button2;
	private SavantFontButton link;

	public OptionCardView(Context context) {
		super(context);
	}

	public OptionCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptionCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initialize(Context context, AttributeSet attrs, int defStyle) {
		super.initialize(context, attrs, defStyle);

		// Skip inflation while a layout pass is in progress
		if (isInLayout()) {
			return;
		}

		int layout = getLayoutId();
		// attachToRoot is true, so the inflated children are added directly to this card.
		LayoutInflater.from(context).inflate(layout, this, true);
		title = findViewById(R.id.card_title);
		subTitle = findViewById(R.id.card_subtitle);
		image = findViewById(R.id.card_image);
		button1 = findViewById(R.id.card_button1);
		button2 = findViewById(R.id.card_button2);
		link = findViewById(R.id.link);
		// A layout may have no link view; when one is present, its text is underlined.
		if(link != null){
			link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	public OptionCardView withTitle(String text) {
		title.setVisibility(View.VISIBLE);
		// The text is parsed as HTML, so simple markup in an option title is rendered rather than
		// shown literally.
		title.setText(Html.fromHtml(text));
		return this;
	}

	public OptionCardView withTitle(int res) {
		return this.withTitle(this.getResources().getString(res));
	}

	public OptionCardView withSubTitle(String text) {
		subTitle.setVisibility(View.VISIBLE);
		subTitle.setText(Html.fromHtml(text));
		return this;
	}

	public OptionCardView withSubTitle(int res) {
		return this.withSubTitle(this.getResources().getString(res));
	}

	/**
	 * resourceId is a drawable resource, the same value that CardOption carries as its image.
	 */
	public OptionCardView withImage(int resourceId) {
		image.setVisibility(View.VISIBLE);
		image.setImageResource(resourceId);
		return this;
	}

	public OptionCardView withButton(String text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public OptionCardView withButton(int res) {
		return this.withButton(this.getResources().getString(res));
	}

	public OptionCardView withButton2(String text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Does nothing when the layout has no link view, whereas the other setters expect their view
	 * to exist.
	 */
	public OptionCardView withLink(String text){
		if(link != null) {
			link.setText(text);
			link.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public OptionCardView withButton2(int res) {
		return this.withButton2(this.getResources().getString(res));
	}

	public OptionCardView withTransparentBackground() {
		// Sets the card colour to color01shade04 and sets elevation to zero, which removes the
		// shadow.
		this.setCardBackgroundColor(this.getResources().getColor(R.color.color01shade04));
		this.setCardElevation(0f);
		return this;
	}

	/**
	 * The null checks let a layout omit either button or the link; the title, subtitle and image
	 * get no listener.
	 */
	public void bindClick(View.OnClickListener clickListener) {
		if (button1 != null) button1.setOnClickListener(clickListener);
		if (button2 != null) button2.setOnClickListener(clickListener);
		if(link != null) link.setOnClickListener(clickListener);
	}

	public int getLayoutId() {
		return R.layout.card_option_view;
	}

}
