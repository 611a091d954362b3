/*
 * CardOption with a title, subtitle and image but no button, which the adapter renders as an
 * InstructionCardView.
 */
package com.selrono.controlapp.view.cards.options;

import androidx.annotation.DrawableRes;

public class InstructionCardOption extends CardOption {

    public InstructionCardOption(String title, String subTitle, @DrawableRes int image) {
        super(title, subTitle, image, null);
    }
}
