/*
 * Shows a portrait tutorials screen as a row of cards with a dot indicator, one card per tutorial
 * topic, plus a support caption at the bottom. The activity only supplies transitions, background
 * and the card fragment; TutorialCardFragment builds the card list. A card's button press opens
 * TutorialDetailsActivity with that card's tutorial type, while tapping the caption opens the
 * support screen.
 */
package com.selrono.controlapp.settings.tutorials;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.cards.BasicCardFragment;
import com.selrono.controlapp.cards.BasicCardItem;
import com.selrono.controlapp.cards.CardActivity;
import com.selrono.controlapp.cards.CardFragment;
import com.selrono.controlapp.view.cards.BasicCardView;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends CardActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Chooses the slide-in and fade-out animations for opening this screen; it is called
        // first, before the base class sets up the screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_slow);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade-in and slide-out animations replace the default
        // exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    protected Fragment loadCardFragment() {
        return CardFragment.newInstance(this, TutorialCardFragment.class);
    }

    @Override
    protected int getActivityBackground() {
        return R.drawable.dark_gradient;
    }

    /**
     * Lists the tutorial topics as cards and handles both the card button and the support caption
     * taps, the latter through its OnClickListener role.
     */
    public static class TutorialCardFragment extends BasicCardFragment<BasicCardItem> implements View.OnClickListener{
        @Override
        protected boolean hasDotIndicator() {
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A FrameLayout lets the support caption sit on top of the card view instead of below
            // it in a linear flow.
            FrameLayout mainLayout = new FrameLayout(getActivity());
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Add card view
            mainLayout.addView(view);

            //Add support link
            SavantFontTextView supportLink = getSupportView();
            supportLink.setOnClickListener(this);
            mainLayout.addView(supportLink);
            return mainLayout;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Fills the card row once the view hierarchy exists.
            showCards(getCarouselItems());
        }

        @Override
        public void setupToolbar(final SavantToolbar toolbar) {
            toolbar.withSurTitle(R.string.tutorials);
        }

        @Override
        public void handleButton1Press(BasicCardItem item, BasicCardView view) {
            Bundle bundle = new Bundle();
            // Each card's tag holds a TutorialDetailsActivity type constant as text, so parsing
            // restores the int; for example, the remote card's tag "3" becomes 3 and the details
            // screen then loads the remote videos. The key must match
            // TutorialDetailsActivity.TUTORIAL_TYPE.
            bundle.putInt("tutorial_type", Integer.parseInt(item.tag));
            Intent intent = new Intent(getActivity(), TutorialDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Only the support caption registers this listener, so any click here opens the support
         * screen.
         */
        @Override
        public void onClick(View v) {
            //Open support activity
            AppUtils.openSupportScreen(getActivity());
        }

        /**
         * Constructs the support TextView
         * @return SavantFontTextView
         */
        private SavantFontTextView getSupportView() {
            // Wraps the text and pins it to the bottom of the FrameLayout, lifted by the row05
            // dimension.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.row05);
            SavantFontTextView textView = new SavantFontTextView(getActivity());
            textView.setText(R.string.support);
            textView.setTextAppearance(getActivity(), R.style.TextAppearance_Caption1);
            // Two columns of horizontal and one row of vertical padding enlarge the tap area
            // around the caption.
            textView.setPadding(DimenUtils.columns(getActivity(), 2.0F), DimenUtils.rows(getActivity(), 1.0F), DimenUtils.columns(getActivity(), 2.0F), DimenUtils.rows(getActivity(), 1.0F));
            textView.setLayoutParams(layoutParams);
            return textView;
        }

        /**
         * Creates card items
         */
        private List<BasicCardItem> getCarouselItems() {
            // Card order here is the on-screen order: remote, app navigation, scenes, lamp. Each
            // tag must parse as an int for handleButton1Press.
            List<BasicCardItem> items = new ArrayList<>();
            // Remote Tutorial
            BasicCardItem item = new BasicCardItem.Builder().tag(String.valueOf(TutorialDetailsActivity.TUTORIAL_REMOTE))
                    .image(R.drawable.tut_card_remote)
                    .primaryButton(getString(R.string.remote))
                    .build();
            items.add(item);
            //App Tutorial
            item = new BasicCardItem.Builder().tag(String.valueOf(TutorialDetailsActivity.TUTORIAL_APP))
                    .image(R.drawable.tut_card_nav)
                    .primaryButton(getString(R.string.app_navigation))
                    .build();
            items.add(item);
            //Scenes Tutorial
            item = new BasicCardItem.Builder().tag(String.valueOf(TutorialDetailsActivity.TUTORIAL_SCENES))
                    .image(R.drawable.tut_card_scenes)
                    .primaryButton(getString(R.string.scenes))
                    .build();
            items.add(item);
            //Lamp Tutorial
            item = new BasicCardItem.Builder().tag(String.valueOf(TutorialDetailsActivity.TUTORIAL_LAMP))
                    .image(R.drawable.tut_card_lamp)
                    .primaryButton(getString(R.string.lamp_control))
                    .build();
            items.add(item);
            return items;
        }
    }
}
