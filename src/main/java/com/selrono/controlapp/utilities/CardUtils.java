/*
 * Builds room cards and works out card sizes for card carousels. A room card shows the room's
 * saved image file when it exists, and otherwise the default room image. In portrait the card
 * width is the width passed in. In landscape the width is derived from the screen height at a 4 to
 * 5.5 width-to-height ratio. The margin is whatever screen width is left after one card and one
 * column gap.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.cards.BasicCardItem;
import com.selrono.core.data.room.Room;
import com.selrono.elements.utillities.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CardUtils {

    private static final int DEFAULT_OFF_SCREEN_PAGE_LIMIT = 3;

    public static List<BasicCardItem> createRoomCardItems(Context context, List<Room> rooms) {
        List<BasicCardItem> cards = new ArrayList<>();
        BasicCardItem.Builder cardBuilder;

        for (Room room : rooms) {
            cardBuilder = new BasicCardItem.Builder()
                    .id(room.id)
                    .title(room.name)
                    .primaryButton(context.getString(R.string.add_image))
                    .data(room);

            final File imageFile = Savant.images.getRoomImageFile(room);
            // A null or missing file falls back to the default image resource, so every card gets
            // an image.
            if (imageFile != null && imageFile.exists()) {
                cardBuilder.imageFile(imageFile);
            } else {
                cardBuilder.image(SavantUtils.getDefaultRoomImageRes());
            }

            cards.add(cardBuilder.build());
        }
        return cards;
    }

    public static int getDefaultCardMargins(Context context) {
        return getCardMargins(context, (int)context.getResources().getDimension(R.dimen.card_width_small));
    }

    public static int getDefaultCardWidth(Context context) {
        return getCardWidth(context, (int)context.getResources().getDimension(R.dimen.card_width_small));
    }

    public static int getCardMargins(Context context, int width) {
        int cardWidth = getCardWidth(context, width);
        int cardMargins = context.getResources().getDimensionPixelSize(R.dimen.column03);
        // Example: a screen 1080 px wide, a card 600 px wide and a column03 of 60 px give 420. A
        // narrow screen or a wide card can make the result negative.
        int marginWidth = ScreenUtils.getScreenSize(context).x - cardWidth - cardMargins;
        return marginWidth;
    }

    public static int getCardWidth(Context context, int width) {
        if (Control.isLandscape()) {
            float basicCardYMargin = context.getResources().getDimension(R.dimen.card_basic_relative_top_bottom);
            float cardHeight = ScreenUtils.getScreenSize(context).y - (basicCardYMargin * 2);
            // In landscape the width passed in is ignored. Example: a screen 1000 px tall with a
            // 50 px top and bottom margin gives a card height of 900 and a width of 4 × 900 / 5.5
            // ≈ 654 after truncation.
            width = (int) (4 * (cardHeight) / 5.5f);
        }
        return width;
    }

    public static int getDefaultOffScreenPageLimit() {
        return DEFAULT_OFF_SCREEN_PAGE_LIMIT;
    }
}
