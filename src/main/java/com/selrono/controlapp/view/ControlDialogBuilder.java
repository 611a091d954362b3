package com.selrono.controlapp.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.uielements.dialog.QustomDialogBuilder;

/**
 * A {@link QustomDialogBuilder} in the app's colors: a light card with dark text, or a dark card
 * with light text.
 */
public class ControlDialogBuilder extends QustomDialogBuilder {

    public enum DialogColorScheme {
        LIGHT,
        DARK
    }

    public ControlDialogBuilder(Context context, DialogColorScheme colorScheme) {
        super(context);

        boolean light = colorScheme == DialogColorScheme.LIGHT;
        int background = ContextCompat.getColor(context, light ? R.color.white_100 : R.color.color02shade01);
        int text = ContextCompat.getColor(context, light ? R.color.color02shade01 : R.color.white_100);

        mDialogView.setBackgroundColor(background);
        setTitleColor(text);
        setMessageTextColor(text);
        setDividerColor(ContextCompat.getColor(context, light ? R.color.black_20 : R.color.white_15));
    }
}
