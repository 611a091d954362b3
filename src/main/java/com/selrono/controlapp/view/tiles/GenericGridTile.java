/*
 * A grid tile that inflates a layout with an icon, a main label and a subtitle, and lets callers
 * fill or hide each part. Visibility follows content: empty text or a non-positive icon resource
 * hides the matching view, so the tile shrinks to what it shows. Two flags, set before layout,
 * change behaviour: the square flag makes measuring reuse the width spec for the height, and the
 * AV-number flag keeps the space of an empty subtitle.
 */
package com.selrono.controlapp.view.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class GenericGridTile extends LinearLayout {
    private SavantFontTextView mainText;
    private SavantFontTextView subText;
    private ImageView icon;

    private boolean isSquareTile;
    private boolean isAvNumberGridTile;

    public GenericGridTile(Context context) {
        this(context, null);
    }

    public GenericGridTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericGridTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor chains here. The lookups expect the generic_grid_tile layout to define
     * these three ids; findViewById leaves a field null for any id it cannot find.
     */
    public void init(Context context) {
        inflate(context, R.layout.generic_grid_tile, this);
        icon = findViewById(R.id.genericGridImageView);
        mainText = findViewById(R.id.genericGridMainTextView);
        subText = findViewById(R.id.genericGridSubTextView);
    }

    public void setIsAvNumberGridTile(boolean isAvNumberGridTile) {
        this.isAvNumberGridTile = isAvNumberGridTile;
    }

    public void setSquare(boolean isSquareTile) {
        this.isSquareTile = isSquareTile;
    }

    /**
     * Edits the tile's current layout params in place, so the tile must already have params, as it
     * does once it has been added to a parent.
     */
    public void setHeight(int height) {
        getLayoutParams().height = height;
    }

    public ImageView getImageView() {
        return icon;
    }

    public SavantFontTextView getTextView() {
        return mainText;
    }

    public void setTextLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            mainText.setVisibility(View.GONE);
        } else {
            mainText.setText(label);
            mainText.setVisibility(View.VISIBLE);
        }
    }
    public void setSubText(String text) {
        if (TextUtils.isEmpty(text)) {

            // AV-number tiles use INVISIBLE so an empty subtitle still takes up its space; other
            // tiles use GONE and the layout closes the gap.
            subText.setVisibility(isAvNumberGridTile? View.INVISIBLE : View.GONE);
        } else {
            subText.setVisibility(View.VISIBLE);
            subText.setText(text);
        }
    }
    public void setTextSize(@DimenRes int size) {
        // Resolves the dimension to whole pixels and passes it with the PX unit, so the text view
        // does no further density scaling.
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
    }

    public void setTextLabelResource(int labelRes) {
        mainText.setText(getResources().getString(labelRes));
    }

    public void setIconImage(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconImageResource(@DrawableRes int iconRes) {
        // Zero or any other non-positive id hides the icon and loads nothing; a positive id sets
        // the image and makes the icon visible again.
        if (iconRes > 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice constrains the height exactly like the width, e.g. an
        // EXACTLY 200 px width spec gives a 200 by 200 px tile.
        if (isSquareTile) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
