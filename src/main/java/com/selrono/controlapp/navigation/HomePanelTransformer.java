package com.selrono.controlapp.navigation;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selrono.controlapp.R;

/**
 * Page transformer for the home panel pager. For pages within one page of the center it either
 * <ol>
 *      <li>compensates the parallax effect by translating the page's room image along the X axis
 *      when the page has one, or</li>
 *
 *      <li>fades the page's alpha and translates the page along the X axis otherwise.</li>
 *  </ol>
 * Pages further away are made fully transparent.
 */
public class HomePanelTransformer implements ViewPager.PageTransformer {

    /**
     * pageWidth is divided by these ints using integer division. For example, a width of 1081
     * gives 540 for parallax and 216 for translation.
     */
    private static final int PARALLAX_FACTOR = 2;
    private static final int TRANSLATE_FACTOR = 5;

    @Override
    public void transformPage(View page, float position) {

        // These defaults apply to pages one page or more away: fully transparent, with no offset.
        float alpha = 0;
        float translationX = 0;

        ImageView imageView = null;
        // Get the ImageView off of the page in case we're in parallax scrolling mode as opposed to
        // just the alpha fade mode.  It throws a ClassCastException if not an ImageView, so just
        // keep it on null if so.
        try {
            imageView = page.findViewById(R.id.room_image);
        } catch (ClassCastException e) {
            imageView = null;
        }

        if (position <= -1.0f || position >= 1.0f) {
            alpha = 0;
        } else {
            int pageWidth = page.getWidth();
            if (imageView != null) {

                // In parallax mode the page stays opaque and unshifted while the image moves
                // against position. Position 0.5 on a 1000-pixel page gives an image offset of
                // -250.
                alpha = 1;

                // Compensate for parallax scrolling
                imageView.setTranslationX(-position * (pageWidth / PARALLAX_FACTOR));
            } else {
                alpha = 1 - Math.abs(position);
                // Shifts the page back toward the center by up to a fifth of its width. On a
                // 1000-pixel page, position -0.5 gives +100 and position 0.5 gives -100.
                translationX = Math.abs(position)
                        * ((position <= 0) ? pageWidth / TRANSLATE_FACTOR :
                                -(pageWidth / TRANSLATE_FACTOR));
            }
        }
        page.setAlpha(alpha);
        // This is set on every call, so a reused page drops any offset left from an earlier
        // position.
        page.setTranslationX(translationX);
    }

}
