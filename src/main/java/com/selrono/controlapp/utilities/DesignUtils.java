/*
 * Two styling helpers for Material views. One returns a long-duration Snackbar recoloured with the
 * app's background and text colours. The other applies a font type to every text label in a
 * TabLayout's tabs.
 */
package com.selrono.controlapp.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;

public final class DesignUtils {
    private DesignUtils() {}

    public static Snackbar getWhiteSnackBar(View view, String text) {
        // A null view or null text returns null without creating a snackbar, so callers must check
        // before calling show.
        if(view != null && text != null) {
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(view.getContext().getResources().getColor(R.color.color01shade01));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(view.getContext().getResources().getColor(R.color.color02shade01));
            return snackbar;
        }
        return null;
    }

    public static void setTabLayoutFont (TabLayout tabLayout, int typeface) {
        // Treats the TabLayout's first child as the container of tab views, each one a ViewGroup.
        // Only direct TextView children of each tab get the typeface; deeper nesting is not
        // searched.
        ViewGroup root = (ViewGroup) tabLayout.getChildAt(0);
        int rootCount = root.getChildCount();

        for (int i = 0; i < rootCount; i++) {
            ViewGroup child = (ViewGroup) root.getChildAt(i);
            int tabChildCount = child.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = child.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    SavantFont.setTypeFaceFromType(((TextView) tabViewChild), typeface);
                }
            }
        }
    }
}
