/*
 * Full now-playing row that adds transport buttons and a volume control, in a discrete or a
 * relative form, to the metadata row of its base class. Callers choose the volume form with
 * setDiscreteVolume or hide both with disableVolumeControl. setIsMuted then restyles whichever
 * form is visible. setTransportButtons rebuilds the button strip from a list of items and reports
 * presses to the listener set by setTransportButtonListener.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.selrono.controlapp.R;
import com.selrono.controlapp.dev.music.model.TransportAction;
import com.selrono.controlapp.nowplaying.NowPlayingTransportItem;
import com.selrono.elements.utillities.ThemeUtils;

import java.util.List;

public class NowPlayingListItemView extends BaseMetadataListItemView {

    private LinearLayout mTransportsContainer;
    private DiscreteControlListItemView mDiscreteVolume;
    private RelativeControlListItemView mRelativeVolume;
    private OnNowPlayingTransportClickedListener mListener;

    public NowPlayingListItemView(Context context) {
        super(context);
    }

    public NowPlayingListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Must run first, because the base init inflates the layout from getLayoutId and the three
        // views below exist only after that.
        super.init(context, attrs, defStyleAttr);

        mTransportsContainer = findViewById(R.id.transportsContainer);
        mDiscreteVolume = findViewById(R.id.discreteVolume);
        mRelativeVolume = findViewById(com.selrono.controlapp.pro.R.id.relativeVolume);
    }

    public void setTransportButtonListener(OnNowPlayingTransportClickedListener listener) {
        this.mListener = listener;
    }

    public void setRelativeEventListener(RelativeControlListItemView.EventListener listener) {
        mRelativeVolume.setEventListener(listener);
    }

    public void setDiscreteEventListener(DiscreteControlListItemView.EventListener listener) {
        mDiscreteVolume.setEventListener(listener);
    }

    public void setDiscreteProgress(int progress) {
        mDiscreteVolume.setProgress(progress);
    }

    public void setDiscreteProgressImmediate(int progress) {
        mDiscreteVolume.setProgressImmediate(progress);
    }

    public void disableVolumeControl() {
        mDiscreteVolume.setVisibility(GONE);
        mRelativeVolume.setVisibility(GONE);
    }

    public void setDiscreteVolume(boolean isDiscrete) {
        if(isDiscrete) {
            mDiscreteVolume.setVisibility(VISIBLE);
            mRelativeVolume.setVisibility(GONE);
        } else {
            mDiscreteVolume.setVisibility(GONE);
            mRelativeVolume.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only on the control that is currently visible, so call it after setDiscreteVolume;
     * after disableVolumeControl it does nothing. For the discrete control, unmuted volume 49
     * shows the low icon and 50 shows the normal one.
     */
    public void setIsMuted(boolean isMuted, int volume) {
        if(mDiscreteVolume.getVisibility() == VISIBLE) {
            if (isMuted) {
                mDiscreteVolume.setLeftIcon(R.drawable.ic_av_mute_48);
            } else {
                boolean lowVolume = volume < 50;
                mDiscreteVolume.setLeftIcon(lowVolume ? R.drawable.ic_volume_low_48 : R.drawable.ic_volume_48);
            }
            mDiscreteVolume.setIconColorRes(!isMuted ? R.color.color01shade01 : R.color.color04shade01);

            // Zero makes setProgressBarTint clear the tint, so only a muted bar is tinted.
            int colorRes = isMuted ? R.color.color01shade04 : 0;
            mDiscreteVolume.setProgressBarTint(colorRes);
        }
        else if(mRelativeVolume.getVisibility() == VISIBLE) {
            // The relative control has no low-volume icon; it switches only between mute and
            // normal.
            mRelativeVolume.setIconColorRes(!isMuted ? R.color.color01shade01 : R.color.color04shade01);
            mRelativeVolume.setLeftIcon(isMuted ? R.drawable.ic_av_mute_48 : R.drawable.ic_volume_48);
        }
    }

    public void setTransportButtons(final List<NowPlayingTransportItem> transportItems) {
        // Old buttons are removed first, so each call rebuilds the strip from scratch rather than
        // appending.
        mTransportsContainer.removeAllViews();
        if (!transportItems.isEmpty()) {
            // Show the container only if at least one item has a request or a state
            boolean hasVisible = false;
            for (NowPlayingTransportItem item : transportItems) {
                // An item counts as visible when requestOn is non-empty or stateType is non-null.
                // The container is hidden if none qualifies, though buttons are still added to it
                // below.
                if ((item.requestOn != null && !item.requestOn.equals("")) || item.stateType != null) {
                    hasVisible = true;
                    break;
                }
            }
            mTransportsContainer.setVisibility(hasVisible ? View.VISIBLE : View.GONE);
        } else {
            mTransportsContainer.setVisibility(View.GONE);
        }

        for (final NowPlayingTransportItem item : transportItems) {
            ImageButton button = new ImageButton(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Items with a state type pick their icon from status. A tint is applied only when
            // both tint resources are positive, and mutate keeps the colour filter from reaching
            // other users of the same drawable.
            if (!TextUtils.isEmpty(item.stateType)) {
                button.setImageResource(item.status ? item.iconOn : item.iconOff);
                if(item.tintOn > 0 && item.tintOff > 0)
                    button.getDrawable().mutate().setColorFilter(item.status ? getResources().getColor(item.tintOn) : getResources().getColor(item.tintOff), item.tintMode);
            } else {
                button.setImageResource(item.iconOn);
            }
            button.setBackgroundResource(ThemeUtils.resolveResourceId(getContext(), R.attr.actionBarItemBackground));
            button.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onTransportButtonClicked(item);
                }
            });

            // The button is disabled only when its state type equals one of the four disabled
            // transport keys; every other item stays enabled.
            button.setEnabled(!(item.stateType != null && (item.stateType.equals(TransportAction.NEXT_DISABLED.getKey()) || item.stateType.equals(TransportAction.PREVIOUS_DISABLED.getKey()) || item.stateType.equals(TransportAction.SHUFFLE_DISABLED.getKey()) || item.stateType.equals(TransportAction.REPEAT_DISABLED.getKey()))));
            // Zero width with weight 1 gives each button an equal share of the strip's width: four
            // buttons each get a quarter.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            mTransportsContainer.addView(button, layoutParams);
        }
    }

    public interface OnNowPlayingTransportClickedListener {

        void onTransportButtonClicked(NowPlayingTransportItem model);
    }

    @Override
    int getLayoutId() {
        return R.layout.listview_item_now_playing_row;
    }

}
