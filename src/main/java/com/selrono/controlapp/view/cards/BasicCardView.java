/*
 * A card view that inflates one fixed layout and offers chained setters to fill in a title, image,
 * avatar, subject, message, button, link, camera button and spinner. initialize looks up every
 * child view once, and the setters and click handlers all work on those cached references. Each
 * setter returns the card so calls can be chained. Several setters show a child only when given
 * non-empty content and otherwise leave it as it was. Taps and long presses on the children become
 * ITEM_ codes that are passed to listeners, which may be null.
 */
package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;

import com.selrono.animations.HeightAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemLongPressedListener;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.controlapp.view.SpinningRefreshView;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView;
import com.selrono.core.data.user.SavantUser;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BasicCardView extends AspectRatioCardView implements View.OnClickListener, View.OnLongClickListener {
    private ImageView mCardImage;
    private RelativeLayout mBodyContainer;
    private SavantFontTextView mSubject;
    private SavantFontTextView mMessage;
    private SavantFontButton mButton;
    private SavantFontButton mLink;
    private ImageButton mCameraButton;

    private SmallEditableListItemView mTitle;
    /**
     * Kept apart from mTitle's own listener so callers can set or replace it at any time; the
     * forwarder installed in initialize reads it on each change.
     */
    private SmallEditableListItemView.OnEditableTextChangeListener mTitleTextListener;

    private SpinningRefreshView mSpinner;

    /**
     * Codes passed to the press and long-press listeners to say which child was used; ITEM_LINK is
     * sent for both a tap and a long press on the link.
     */
    public static final int ITEM_BUTTON = 0;
    public static final int ITEM_LINK = 1;
    public static final int ITEM_IMAGE = 2;

    /**
     * Values accepted by bodyHeight, which maps them to the row18, row24 and row34 dimension
     * resources.
     */
    public static final int SIZE_SHORT = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_TALL = 2;

    /**
     * Source retention means lint checks the allowed sizes, but nothing is kept or enforced at run
     * time.
     */
    @IntDef({SIZE_SHORT, SIZE_MEDIUM, SIZE_TALL })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BodyHeight {}

    private OnCardViewItemPressedListener<BasicCardView> mPressListener;
    private OnCardViewItemLongPressedListener<BasicCardView> mLongPressListener;

    /**
     * Notified with the card's image view rather than the card, so the listener can place a
     * picture straight into it.
     */
    private OnCameraButtonPressed mCameraButtonListener;

    public interface OnCameraButtonPressed {
        public void onCameraButtonPressed(ImageView cardView);
    }

    private ImageView mAvatar;

    public BasicCardView(Context context) {
        super(context);
    }

    public BasicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        // The layout must be attached to this card before any findViewById below, or those lookups
        // would return null.
        LayoutInflater.from(context).inflate(R.layout.card_basic_view, this, true);
        setCardBackgroundColor(getContext().getResources().getColor(R.color.color02shade01));
        mCardImage = findViewById(R.id.card_image);
        // Only the image answers long presses here. The button and link get their listeners later,
        // in withButton and withLink, so they stay inert until those are called.
        mCardImage.setOnLongClickListener(this);
        mAvatar = findViewById(R.id.avatar);
        mSpinner = findViewById(com.selrono.controlapp.pro.R.id.spinner);
        mBodyContainer = findViewById(R.id.body_container);
        mSubject = findViewById(R.id.subject);
        mMessage = findViewById(R.id.message);
        mButton = findViewById(com.selrono.controlapp.pro.R.id.button);
        mLink = findViewById(R.id.link1);
        // OR-ing in the underline flag keeps whatever paint flags the link already had.
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mCameraButton = findViewById(com.selrono.controlapp.pro.R.id.cameraButton);
        mCameraButton.setOnClickListener(this);

        mTitle = findViewById(R.id.title);
        // A fixed forwarder is installed once and drops changes while mTitleTextListener is null.
        mTitle.setListener(new SmallEditableListItemView.OnEditableTextChangeListener() {
            @Override
            public void onTextChange(SmallEditableListItemView view, String text) {
                if (mTitleTextListener != null) {
                    mTitleTextListener.onTextChange(view, text);
                }
            }
        });

        // Sets the default body height without animation; it relies on mBodyContainer having been
        // found above.
        bodyHeight(SIZE_SHORT, false);
    }

    /**
     * Only views given this listener reach here: the camera button always, and the button and link
     * only after withButton or withLink.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.button:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(this, ITEM_BUTTON);
                }
                break;

            case R.id.link1:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(this, ITEM_LINK);
                }
                break;

            case com.selrono.controlapp.pro.R.id.cameraButton:
                if (mCameraButtonListener != null) {
                    mCameraButtonListener.onCameraButtonPressed(mCardImage);
                }
                break;
        }
    }

    /**
     * Returns true for the image and link even when no listener is set, so the long press is
     * consumed; any other view returns false and leaves the event to the system.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.card_image:
                if (mLongPressListener != null) {
                    mLongPressListener.onCardViewLongPressed(this, ITEM_IMAGE);
                }
                return true;

            case R.id.link1:
                if (mLongPressListener != null) {
                    mLongPressListener.onCardViewLongPressed(this, ITEM_LINK);
                }
                return true;

            default:
                return false;
        }
    }

    public BasicCardView setPressListener(OnCardViewItemPressedListener<BasicCardView> listener) {
        mPressListener = listener;
        return this;
    }

    public BasicCardView setLongPressListener(OnCardViewItemLongPressedListener<BasicCardView> listener) {
        mLongPressListener = listener;
        return this;
    }

    public BasicCardView setTitleTextListener(SmallEditableListItemView.OnEditableTextChangeListener listener) {
        mTitleTextListener = listener;
        return this;
    }

    public BasicCardView setCameraButtonListener(OnCameraButtonPressed listener) {
        mCameraButtonListener = listener;
        return this;
    }

    /**
     * Shows the title as not editable.
     */
    public BasicCardView withTitle(String title) {
        withTitle(title, false);
        return this;
    }

    public BasicCardView withTitle(int title) {
        return withTitle(getResources().getString(title), false);
    }

    /**
     * An empty or null title leaves the title view as it was, so this cannot clear or hide it.
     */
    public BasicCardView withTitle(String title, boolean editable) {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
            mTitle.setTitleEditable(editable);
        }
        return this;
    }

    public BasicCardView withCamera(boolean enabled) {
        mCameraButton.setVisibility(enabled ? VISIBLE : GONE);
        return this;
    }

    /**
     * fit waits until the image view is measured and resizes to its bounds; centerCrop then fills
     * those bounds and crops the overflow.
     */
    public BasicCardView withImage(int drawableResId) {
        final RequestCreator creator = Picasso.get().load(drawableResId);
        creator.fit();
        creator.centerCrop();
        creator.into(mCardImage);
        return this;
    }

    /**
     * Falls back to the placeholder resource when the file is null or does not exist on disk.
     */
    public BasicCardView withImage(File imagePath, int placeHolder) {
        final RequestCreator creator;

        if (imagePath != null && imagePath.exists()) {
            creator = Picasso.get().load(imagePath);
        } else {
            creator = Picasso.get()
                    .load(placeHolder);
        }
        creator.fit();
        creator.centerCrop();
        creator.into(mCardImage);

        return this;
    }

    public BasicCardView withImage(String imageUrl, int placeHolder) {
        final RequestCreator creator;
        // The literal text null, in any letter case, is treated like a missing URL and shows the
        // placeholder.
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equalsIgnoreCase("null")) {
            creator = Picasso.get()
                    .load(placeHolder);
        } else {
            creator = Picasso.get().load(imageUrl);

            // When a token can be taken from the URL, Picasso caches the image under that token
            // instead of the full URL, so two URLs that yield the same token share one cache
            // entry.
            String imageToken = SavantUtils.getAWSImageToken(imageUrl);
            if (!TextUtils.isEmpty(imageToken)) {
                creator.stableKey(imageToken);
            }
        }
        creator.fit();
        creator.centerCrop();
        creator.into(mCardImage);
        return this;
    }

    public BasicCardView withAvatar(SavantUser user) {
        UserUtils.setLargeImage(mAvatar, user, true);
        return this;
    }

    /**
     * Any value other than the three sizes falls through the switch and leaves the height
     * unchanged.
     */
    public BasicCardView bodyHeight(@BodyHeight int size, boolean animate) {
        switch (size) {
            case SIZE_SHORT:
                bodyHeightCustom(R.dimen.row18, animate);
                break;

            case SIZE_MEDIUM:
                bodyHeightCustom(R.dimen.row24, animate);
                break;

            case SIZE_TALL:
                bodyHeightCustom(R.dimen.row34, animate);
                break;
        }
        return this;
    }

    /**
     * size is a dimension resource id, not pixels. An animated change starts from the container's
     * measured height, so on a card not yet laid out it starts at 0 and the body grows from
     * nothing over 400 ms.
     */
    public BasicCardView bodyHeightCustom(int size, boolean animate) {
        if (animate) {
            int endHeight = getResources().getDimensionPixelOffset(size);
            Animation animation = new HeightAnimation(mBodyContainer, mBodyContainer.getMeasuredHeight(), endHeight);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            mBodyContainer.startAnimation(animation);
        } else {
            // Writing the height into the existing layout params does not trigger layout by
            // itself, hence the requestLayout call.
            mBodyContainer.getLayoutParams().height = getResources().getDimensionPixelSize(size);
            requestLayout();
        }

        return this;
    }

    public BasicCardView withSubject(String subject, int topMargin) {
        if (!TextUtils.isEmpty(subject)) {
            mSubject.setVisibility(VISIBLE);
            mSubject.setText(subject);
            // The cast requires the subject's parent to be a RelativeLayout; topMargin is a
            // dimension resource id converted to whole pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSubject.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(topMargin);
            mSubject.setLayoutParams(params);
        }
        return this;
    }

    public BasicCardView withSubject(int subject, int topMargin) {
        // A non-positive id is taken as no subject and changes nothing.
        if (subject > 0) {
            withSubject(getResources().getString(subject), topMargin);
        }
        return this;
    }

    public BasicCardView withSubject(int subject, int style, int topMargin) {
        if (subject > 0) {
            withSubject(getResources().getString(subject), topMargin);
            // The style is applied after the text, and only when a subject id was given.
            mSubject.setTextAppearance(getContext(), style);
        }
        return this;
    }

    public BasicCardView withMessage(String message, int topMargin) {
        if (!TextUtils.isEmpty(message)) {
            mMessage.setVisibility(VISIBLE);
            mMessage.setText(message);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessage.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(topMargin);
            mMessage.setLayoutParams(params);
        }
        return this;
    }

    public BasicCardView withMessage(int message, int topMargin) {
        if (message > 0) {
            withMessage(getResources().getString(message), topMargin);
        }
        return this;
    }

    public SavantFontTextView getMessage() {
        return mMessage;
    }

    public BasicCardView withButton(String button, int topMargin) {
        if (!TextUtils.isEmpty(button)) {
            mButton.setVisibility(VISIBLE);
            mButton.setText(button);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButton.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(topMargin);
            mButton.setLayoutParams(params);
            // setOnClickListener also makes the button clickable again, so a buttonEnabled(false)
            // call must come after this one to take effect.
            mButton.setOnClickListener(this);
        }
        return this;
    }

    public BasicCardView withButton(int button, int topMargin) {
        return withButton(getResources().getString(button), topMargin);
    }

    public BasicCardView buttonEnabled(boolean isEnabled) {
        mButton.setClickable(isEnabled);
        // A disabled button is dimmed to 30 percent opacity and stops taking clicks.
        mButton.setAlpha(isEnabled ? 1.0f : 0.3f);
        return this;
    }

    public BasicCardView withLink(int link, int topMargin) {
        // A non-positive id leaves the link untouched and without listeners.
        if (link > 0) {
            mLink.setVisibility(VISIBLE);
            mLink.setText(getResources().getString(link));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLink.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(topMargin);
            mLink.setLayoutParams(params);
            mLink.setOnClickListener(this);
            mLink.setOnLongClickListener(this);
        }
        return this;
    }

    public SmallEditableListItemView getTitle() {
        return mTitle;
    }

    public SpinningRefreshView getSpinner() {
        return mSpinner;
    }

    /**
     * This method only ever starts the spinner and never stops it.
     */
    public BasicCardView spinnerDrawable(@DrawableRes int drawable, boolean spinning) {
        mSpinner.setVisibility(VISIBLE);
        mSpinner.setImageResource(drawable);
        if (spinning) {
            mSpinner.start();
        }
        return this;
    }

    public BasicCardView enableMultiLineTitle() {
        mTitle.enableMultiline();
        return this;
    }
}
