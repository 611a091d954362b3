/*
 * A result page built like MessagingFragment but with fewer options. Its Builder fills a Bundle
 * with a toolbar title, a centered title, footer labels and a background, and build() attaches
 * that Bundle. onViewCreated runs the background, header, content and footer set-up in order. Each
 * step reads getArguments() and finds views through getView(), which already returns the inflated
 * view when onViewCreated runs. Toolbar taps and negative taps call previous(), and positive taps
 * call next(null), on the host activity cast to Navigable.
 */
package com.selrono.controlapp.view.cards.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ResultFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    public static final String TAG = ResultFragment.class.getSimpleName();

    /**
     * Top toolbar title.
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * Left nav button title. Used for Negative actions.
     */
    public static final String EXTRA_NAV_LEFT = "nav_left";

    /**
     * Right nav button title. Used for Positive actions.
     */
    public static final String EXTRA_NAV_RIGHT = "nav_right";

    /**
     * Centered nav button title. If this is present, the 'left' and 'right' buttons will be ignored.
     */
    public static final String EXTRA_NAV_CENTERED = "nav_centered";

    /**
     * Resource ID for a full, blurred background image.
     */
    public static final String EXTRA_BACKGROUND_RESOURCE = "background";

    /**
     * Centered title text.
     */
    public static final String EXTRA_CENTERED_TITLE = "centered_title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupBackground();
        setupHeader();
        setupContent();
        setupFooter();
    }

    private void setupBackground() {
        // A zero background extra is skipped, as in MessagingFragment. The background extra is
        // loaded as given, at 512x512 with blur radius 10.
        int backgroundResource = getArguments().getInt(EXTRA_BACKGROUND_RESOURCE);
        if (backgroundResource == 0) {
            return;
        }
        RequestCreator creator = Picasso.get().load(backgroundResource);
        creator.resize(512, 512);
        creator.transform(new BlurTransformation(getActivity(), 10));
        creator.into((ImageView) getView().findViewById(R.id.background));
    }

    private void setupHeader() {
        SavantToolbar toolbar = getView().findViewById(R.id.header);
        toolbar.withTitle(getArguments().getString(EXTRA_TITLE));
        // The back arrow is always shown here; no isBackPressSupported check is made.
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.setListener(this);
    }

    private void setupContent() {
        TextView centerTitle = getView().findViewById(R.id.centered_title);
        // A missing centered title extra gives null, which setText shows as empty text. There is
        // no null check on the view, so fragment_result must contain centered_title.
        centerTitle.setText(getArguments().getString(EXTRA_CENTERED_TITLE));
    }

    private void setupFooter() {
        Button positive = (SavantFontButton) getView().findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        Button negative = (SavantFontButton) getView().findViewById(com.selrono.controlapp.pro.R.id.negative_button);

        String center = getArguments().getString(EXTRA_NAV_CENTERED);
        String left = getArguments().getString(EXTRA_NAV_LEFT);
        String right = getArguments().getString(EXTRA_NAV_RIGHT);

        // Same label rule as MessagingFragment: the centered label wins, and left and right apply
        // only when both are non-empty.
        if (!TextUtils.isEmpty(center)) {
            positive.setText(center);
        } else if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            negative.setVisibility(View.VISIBLE);
            negative.setText(left);
            positive.setText(right);
        }

        // Listeners are attached whatever the labels.
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
    }

    @Override
    public void onToolbarItemClicked(View clickedView, SavantToolbar.ButtonType buttonType) {
        ((Navigable) getActivity()).previous();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.selrono.controlapp.pro.R.id.negative_button:
                onNegativeAction();
                break;
            case com.selrono.controlapp.pro.R.id.positive_button:
                onPositiveAction();
                break;
        }
    }

    /**
     * The default positive action moves the host flow forward. Subclasses override this method to
     * change it.
     */
    public void onPositiveAction() {
        ((Navigable) getActivity()).next(null);
    }

    public void onNegativeAction() {
        ((Navigable) getActivity()).previous();
    }

    /**
     * Offers no card, link, image or custom-content options, and takes text only as string
     * resources.
     */
    public static class Builder {
        private ResultFragment fragment;
        private Bundle args;
        private Context ctx;

        public Builder(Context ctx) {
            this.fragment = new ResultFragment();
            this.args = new Bundle();
            this.ctx = ctx;
        }

        /**
         * Pass a specific Class extending {@link ResultFragment} to instantiate instead of {@link ResultFragment}
         */
        public Builder(Context ctx, Class<? extends ResultFragment> fragment) {
            this.ctx = ctx;
            this.args = new Bundle();
            // Creates the given subclass by name through its no-arg constructor. The args attached
            // here are the same Bundle object that build() attaches again once it has been filled.
            this.fragment = (ResultFragment) Fragment.instantiate(ctx, fragment.getName(), args);
        }

        public Builder title(@StringRes int titleResource) {
            args.putString(EXTRA_TITLE, ctx.getString(titleResource));
            return this;
        }

        public Builder centeredTitle(@StringRes int titleResource) {
            args.putString(EXTRA_CENTERED_TITLE, ctx.getString(titleResource));
            return this;
        }

        public Builder navLeft(@StringRes int stringId) {
            args.putString(EXTRA_NAV_LEFT, ctx.getString(stringId));
            return this;
        }

        public Builder navCentered(@StringRes int stringId) {
            args.putString(EXTRA_NAV_CENTERED, ctx.getString(stringId));
            return this;
        }

        public Builder navRight(@StringRes int stringId) {
            args.putString(EXTRA_NAV_RIGHT, ctx.getString(stringId));
            return this;
        }

        public Builder background(@DrawableRes int resourceId) {
            this.args.putInt(EXTRA_BACKGROUND_RESOURCE, resourceId);
            return this;
        }

        /**
         * Returns the same instance each time, so calling it twice yields one fragment.
         */
        public ResultFragment build() {
            fragment.setArguments(args);
            return fragment;
        }

    }
}
