/*
 * A card with a title, a vertical list of bullet rows and a bottom button. initialize runs the
 * superclass set-up, inflates card_bullet_point_list and looks up the views, and chained with*
 * calls fill them in afterwards. Each bullet row is inflated from listview_item_bullet_point,
 * given its text and appended to the bullet container. Nothing is ever removed, so repeated
 * withBulletPointList calls add to the list rather than replace it. The title and array-resource
 * overloads resolve their resources and hand off to the String-based overloads.
 */
package com.selrono.controlapp.view.cards.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.cards.AspectRatioCardView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

import java.util.List;

public class BulletPointListCardView extends AspectRatioCardView {

    private SavantFontTextView mTitle;
    private LinearLayout mBulletPointLayout;
    private SavantFontButton mBottomButton;

    public BulletPointListCardView(Context context) {
        super(context);
    }

    public BulletPointListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulletPointListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        // Superclass set-up runs first, before this card's layout is added as a child.
        super.initialize(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.card_bullet_point_list, this, true);

        mTitle = findViewById(R.id.title);
        mBottomButton = findViewById(R.id.bottom_button);
        mBulletPointLayout = findViewById(R.id.bullet_point_layout);
    }

    public BulletPointListCardView withTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public BulletPointListCardView withTitle(@StringRes int title) {
        return withTitle(getResources().getString(title));
    }

    /**
     * Replaces any earlier click listener on the bottom button. Passing null leaves the button
     * with no listener.
     */
    public BulletPointListCardView withBottomButton(String text, View.OnClickListener onClickListener) {
        mBottomButton.setText(text);
        mBottomButton.setOnClickListener(onClickListener);
        return this;
    }

    public BulletPointListCardView withBottomButton(@StringRes int text, View.OnClickListener onClickListener) {
        mBottomButton.setText(text);
        mBottomButton.setOnClickListener(onClickListener);
        return this;
    }

    public BulletPointListCardView withBulletPointList(List<String> bulletList) {
        for (String bulletText : bulletList) {
            // attachToRoot is false, so the container is used only to build layout params during
            // inflation. The row is added below, after its text has been set.
            LinearLayout bulletLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_bullet_point, mBulletPointLayout, false);
            SavantFontTextView text = bulletLayout.findViewById(R.id.text);
            text.setText(bulletText);
            // Full width and wrap-content height replace the params made during inflation. For
            // example, three strings give three stacked rows, each as wide as the container.
            bulletLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mBulletPointLayout.addView(bulletLayout);
        }
        return this;
    }

    /**
     * Same steps as the List overload, applied to an array. An empty array adds no rows.
     */
    public BulletPointListCardView withBulletPointList(String[] bulletList) {
        for (int i = 0; i < bulletList.length; i++) {
            String bulletText = bulletList[i];
            LinearLayout bulletLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_bullet_point, mBulletPointLayout, false);
            SavantFontTextView text = bulletLayout.findViewById(R.id.text);
            text.setText(bulletText);
            bulletLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mBulletPointLayout.addView(bulletLayout);
        }
        return this;
    }

    /**
     * Loads the string-array resource and appends one row per entry through the String[] overload.
     */
    public BulletPointListCardView withBulletPointList(@ArrayRes int bulletArray) {
        return withBulletPointList(getResources().getStringArray(bulletArray));
    }
}
