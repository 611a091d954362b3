/*
 * Shows a row with a title and an image, inflated from its layout in init. Callers fill the image
 * through getImage and set the text through the two setTitle overloads.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class ImagePickerListItemView extends ListViewItem {

    private SavantFontTextView mTitle;
    private ImageView mImage;

    public ImagePickerListItemView(Context context) {
        super(context);
    }

    public ImagePickerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_image_picker, this);

        // The title takes the base class's text appearance. Its text stays empty until a setTitle
        // call.
        mTitle = findViewById(R.id.title);
        mTitle.setTextAppearance(context, getTextAppearance());
        mImage = findViewById(R.id.image);
    }

    public ImageView getImage() {
        return mImage;
    }

    public SavantFontTextView getTitle() {
        return mTitle;
    }

    /**
     * TextView.setText(int) treats the value as a string resource id, so a plain number that is
     * not a resource id fails at runtime.
     */
    public void setTitle(int title) {
        mTitle.setText(title);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
