/*
 * A full-screen message page configured only through its argument Bundle, which Builder fills
 * under the EXTRA_* keys. onCreateView inflates fragment_generic_setup, and onViewCreated then
 * sets up, in order, the blurred background, the toolbar, the content, the footer buttons and the
 * link. The content is either a help card or centered text. Toolbar taps and button taps go to the
 * host activity cast to Navigable, calling previous or next. Subclasses override onPositiveAction,
 * onNegativeAction, onLinkAction and isBackPressSupported to change that behaviour. Builder and
 * its inner Card share one Bundle and one fragment, so card extras and page extras end up in the
 * same arguments.
 */
package com.selrono.controlapp.view.cards.message;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MessagingFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    public static final String TAG = MessagingFragment.class.getSimpleName();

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
     * Hyperlink.
     */
    public static final String EXTRA_LINK = "link";

    /**
     * Layout resource ID for custom content.
     */
    public static final String EXTRA_CUSTOM_CONTENT_LAYOUT = "layout_custom_layout";

    /**
     * Resource ID for a full, blurred background image.
     */
    public static final String EXTRA_BACKGROUND_RESOURCE = "background";

    /**
     * Resource ID for the image in the middle of the pane.
     */
    public static final String EXTRA_CENTERED_IMAGE = "centered_image";

    /**
     * Centered title text.
     */
    public static final String EXTRA_CENTERED_TITLE = "centered_title";

    /**
     * Centered subtitle text.
     */
    public static final String EXTRA_CENTERED_SUBTITLE = "centered_subtitle";

    /**
     * Help card title.
     */
    public static final String EXTRA_CARD_TITLE = "card_title";

    /**
     * Help card image resource ID.
     */
    public static final String EXTRA_CARD_IMAGE = "card_image";

    /**
     * Help card message.
     */
    public static final String EXTRA_CARD_MSG = "card_msg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every step reads getArguments(), so arguments must already be attached, as Builder.build
        // does, before the view is created.
        setupBackground(view);
        setupHeader(view);
        setupContent(view);
        setupFooter(view);
        setupLink(view);
    }

    private void setupLink(View view) {
        // getString returns null when no link was set, and the null then goes to setText below.
        String linkString = getArguments().getString(EXTRA_LINK);
        SavantFontTextView link = view.findViewById(R.id.link);

        // Layouts without a link view skip this whole step.
        if (link != null) {
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setText(linkString);

            // TextUtils.isEmpty treats null and "" alike, so a page without a link hides the view
            // completely.
            if (TextUtils.isEmpty(linkString)) {
                link.setVisibility(View.GONE);
            } else {
                link.setVisibility(View.VISIBLE);
            }

            // The listener is attached even when the link is hidden. Subclasses react to taps
            // through onLinkAction.
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLinkAction();
                }
            });
        }
    }

    private void setupBackground(View view) {
        // getInt returns 0 when the key is absent, and the check below treats that as having no
        // background.
        int backgroundResource = getArguments().getInt(EXTRA_BACKGROUND_RESOURCE);

        // Background image isn't required.
        if (backgroundResource <= 0) return;

        RequestCreator creator = Picasso.get().load(backgroundResource);
        // The image is scaled to 512x512 and then blurred with radius 10, so the blur works on a
        // bitmap of fixed size whatever the source size.
        creator.resize(512, 512);
        creator.transform(new BlurTransformation(getActivity(), 10));
        creator.into((ImageView) view.findViewById(R.id.background));
    }

    private void setupHeader(View view) {
        SavantToolbar toolbar = view.findViewById(R.id.header);
        toolbar.withTitle(getArguments().getString(EXTRA_TITLE));

        // The back arrow appears only when isBackPressSupported returns true. It is true here, but
        // subclasses can return false; the local fragment in MessagingActivity asks its activity
        // instead.
        if (isBackPressSupported()) {
            toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        }

        // Every toolbar tap goes to onToolbarItemClicked, whichever button was pressed.
        toolbar.setListener(this);
    }

    private void setupContent(View view) {
        FrameLayout content = view.findViewById(R.id.content_viewgroup);
        int cardImage = getArguments().getInt(EXTRA_CARD_IMAGE);
        // Both extras read 0 when not set.
        int contentLayout = getArguments().getInt(EXTRA_CUSTOM_CONTENT_LAYOUT);

        // A nonzero card image with no positive custom layout shows the help card. Anything else
        // shows text content. For example, a card image with custom layout 0 shows the card, while
        // any positive custom layout wins over the card.
        if (cardImage != 0 && contentLayout <= 0) {
            // First check if the card should be shown, then populate its values.
            HelpCardView helpCard = view.findViewById(R.id.card);
            helpCard.setVisibility(View.VISIBLE);
            // The title size is the body dimension in pixels, which matches the pixel unit that
            // HelpCardView.withTitle(String, int) expects.
            helpCard.withImage(getArguments().getInt(EXTRA_CARD_IMAGE))
                    .withTitle(getArguments().getString(EXTRA_CARD_TITLE), getResources().getDimensionPixelSize(R.dimen.body))
                    .withMessage(getArguments().getString(EXTRA_CARD_MSG));
        } else {
            // Holds whichever view supplies the centered title and subtitle: the default
            // text_content view or the inflated custom layout.
            View favoriteEmpty;
            if (contentLayout > 0) {
                // Remove the default content and inflate the custom content
                content.removeView(content.findViewById(R.id.text_content));
                // The FrameLayout is passed as parent only for layout params, and the view is
                // attached explicitly by addView below.
                favoriteEmpty = LayoutInflater.from(getActivity()).inflate(contentLayout, content, false);
                content.addView(favoriteEmpty);
            } else {
                favoriteEmpty = content.findViewById(R.id.text_content);
            }
            favoriteEmpty.setVisibility(View.VISIBLE);

            // A custom layout may lack the title or subtitle id, and these null checks skip
            // whichever field is absent.
            TextView centerTitle = favoriteEmpty.findViewById(R.id.title);
            if (centerTitle != null) {
                centerTitle.setText(getArguments().getString(EXTRA_CENTERED_TITLE));
            }

            TextView centerSubtitle = favoriteEmpty.findViewById(R.id.subtitle);
            if (centerSubtitle != null) {
                centerSubtitle.setText(getArguments().getString(EXTRA_CENTERED_SUBTITLE));
            }

            // Looked up in the whole page view rather than the content view, and shown only when a
            // nonzero centered image extra is given.
            ImageView centerImage = view.findViewById(R.id.center_image);
            int centeredImage = getArguments().getInt(EXTRA_CENTERED_IMAGE);
            if (centerImage != null && centeredImage != 0) {
                centerImage.setImageResource(centeredImage);
                centerImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupFooter(View view) {
        Button positive = (SavantFontButton) view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        Button negative = (SavantFontButton) view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);

        String center = getArguments().getString(EXTRA_NAV_CENTERED);
        String left = getArguments().getString(EXTRA_NAV_LEFT);
        String right = getArguments().getString(EXTRA_NAV_RIGHT);

        // The centered label wins: when it is set, left and right are ignored and only the
        // positive button gets text. Left and right apply only when both are non-empty. For
        // example, left set and right missing leaves both buttons with their layout text and the
        // negative button with its layout visibility.
        if (!TextUtils.isEmpty(center)) {
            positive.setText(center);
        } else if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            negative.setVisibility(View.VISIBLE);
            negative.setText(left);
            positive.setText(right);
        }

        // Listeners are attached whatever the labels, so taps on either button always reach
        // onClick.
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
     * The default positive action moves the host flow forward with a null argument. Subclasses
     * override it to do something else.
     */
    public void onPositiveAction() {
        ((Navigable) getActivity()).next(null);
    }

    public void onNegativeAction() {
        ((Navigable) getActivity()).previous();
    }

    /**
     * setupHeader reads this to decide whether to show the back arrow.
     */
    public boolean isBackPressSupported() {
        return true;
    }

    /**
     * Empty by default, so a link tap does nothing unless a subclass overrides this method.
     */
    public void onLinkAction() {

    }

    /**
     * Collects extras into one Bundle and attaches it to the fragment in build(). The
     * string-resource overloads resolve their text at once through ctx, while image and layout ids
     * are stored as ints.
     */
    public static class Builder {
        private MessagingFragment fragment;
        private Bundle args;
        private Context ctx;
        /**
         * Set by card(). The Card writes to this Builder's args and finishes this Builder's
         * fragment.
         */
        private Card card;

        public Builder(Context ctx) {
            this.fragment = new MessagingFragment();
            this.args = new Bundle();
            this.ctx = ctx;
        }

        /**
         * Pass a specific Class extending {@link MessagingFragment} to instantiate instead of {@link MessagingFragment}
         */
        public Builder(Context ctx, Class<? extends MessagingFragment> fragment) {
            this.ctx = ctx;
            this.args = new Bundle();
            // Fragment.instantiate creates the subclass by class name through its public no-arg
            // constructor and attaches args while the bundle is still empty. build() attaches the
            // same Bundle object again once it has been filled.
            this.fragment = (MessagingFragment) Fragment.instantiate(ctx, fragment.getName(), args);
        }

        public Builder title(@StringRes int titleResource) {
            args.putString(EXTRA_TITLE, ctx.getString(titleResource));
            return this;
        }

        public Builder title(String title) {
            args.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder centeredTitle(@StringRes int titleResource) {
            args.putString(EXTRA_CENTERED_TITLE, ctx.getString(titleResource));
            return this;
        }

        public Builder centeredTitle(String title) {
            args.putString(EXTRA_CENTERED_TITLE, title);
            return this;
        }

        public Builder centeredSubTitle(@StringRes int titleResource) {
            args.putString(EXTRA_CENTERED_SUBTITLE, ctx.getString(titleResource));
            return this;
        }

        public Builder centeredSubTitle(String title) {
            args.putString(EXTRA_CENTERED_SUBTITLE, title);
            return this;
        }

        public Builder centeredImage(@DrawableRes int resourceId) {
            args.putInt(EXTRA_CENTERED_IMAGE, resourceId);
            return this;
        }

        public Builder link(@StringRes int linkResource) {
            args.putString(EXTRA_LINK, ctx.getString(linkResource));
            return this;
        }

        public Builder customContent(@LayoutRes int layout) {
            args.putInt(EXTRA_CUSTOM_CONTENT_LAYOUT, layout);
            return this;
        }

        /**
         * Returns a Card tied to this Builder. Its setters write card extras into the shared args,
         * and its build() finishes the same fragment, so the chain does not need to return to the
         * Builder.
         */
        public Card card() {
            return card = new Card();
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
         * Calling build() on the Builder or on its Card returns the same fragment instance with
         * the same Bundle.
         */
        public MessagingFragment build() {
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * An inner, non-static class, so it can reach its Builder's ctx, args and fragment.
         */
        public class Card {
            public Card title(@StringRes int title) {
                // The resource-id overloads resolve text through the Builder's ctx and delegate to
                // the String setters.
                return title(ctx.getString(title));
            }

            public Card title(String title) {
                args.putString(EXTRA_CARD_TITLE, title);
                return this;
            }

            public Card image(@DrawableRes int resId) {
                args.putInt(EXTRA_CARD_IMAGE, resId);
                return this;
            }

            public Card message(@StringRes int msg) {
                return message(ctx.getString(msg));
            }

            public Card message(String msg) {
                args.putString(EXTRA_CARD_MSG, msg);
                return this;
            }

            public MessagingFragment build() {
                fragment.setArguments(args);
                return fragment;
            }
        }
    }
}
