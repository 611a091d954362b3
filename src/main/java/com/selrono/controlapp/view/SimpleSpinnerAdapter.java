/*
 * An ArrayAdapter of strings for a spinner that renders every row from simple_text_layout, using
 * an optional typeface. The closed view is centered, with a pixel text size and a transparent
 * background. Drop-down rows are indented by two spaces, and empty strings collapse to hidden
 * rows.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrono.controlapp.R;

import java.util.List;

public class SimpleSpinnerAdapter extends ArrayAdapter{
    List<String> mItemsList;
    Context mContext;
    Typeface mFont;
    /**
     * Measured in pixels, because getView applies it with COMPLEX_UNIT_PX. The constructor always
     * overwrites the default of 18.
     */
    float textSize = 18;

    public SimpleSpinnerAdapter(Context context, List<String> itemsList, Typeface font, float size) {
        super(context, R.layout.simple_text_layout, itemsList);
        this.mContext = context;
        this.mItemsList = itemsList;
        this.mFont = font;
        this.textSize = size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new view is inflated on every call and convertView is ignored, so no rows are
        // recycled.
        convertView = inflater.inflate(R.layout.simple_text_layout, parent, false);

        TextView mainTextView = convertView.findViewById(R.id.simpTextView);
        if(mFont != null)
            mainTextView.setTypeface(mFont);
        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setText(mItemsList.get(position));
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainTextView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        convertView = inflater.inflate(R.layout.simple_text_layout, parent, false);

        TextView mainTextView = convertView.findViewById(R.id.simpTextView);
        if(mFont != null)
            mainTextView.setTypeface(mFont);
        // The two leading spaces indent drop-down entries.
        mainTextView.setText( "  " + mItemsList.get(position));

        // Empty strings become hidden, zero-height rows. Each call also toggles the parent's
        // scroll bar, so the row bound last decides whether it shows.
        if(!mItemsList.get(position).equals("")) {
            convertView.setVisibility(View.VISIBLE);
            parent.setVerticalScrollBarEnabled(true);
        }
        else {
            convertView.setVisibility(View.GONE);
            mainTextView.setHeight(0);
            mainTextView.setVisibility(View.GONE);
            parent.setVerticalScrollBarEnabled(false);
        }

        return convertView;
    }

}
