/*
 * Shared base for now-playing rows that show artwork, up to three room labels, a line of playing
 * info with a source line under it, a more icon and a metadata area. init inflates whatever layout
 * the subclass returns from getLayoutId and caches its views. The setters then fill those views
 * independently. showMetadataInfo switches the row between two colour schemes, and it does so only
 * when the metadata area actually changes visibility.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.style.text.SavantFontTextView;

import java.util.Collection;
import java.util.Iterator;

public abstract class BaseMetadataListItemView extends ListViewItem {

    private View mRoomsContainer;
    private View mMetadataContainer;
    private SavantFontTextView mRoom1;
    private SavantFontTextView mRoom2;
    private SavantFontTextView mRoom3;
    private SavantFontTextView mPlayingInfo;
    private SavantFontTextView mPlayingInfoSub;
    private ImageView mMoreIcon;
    private ImageView mArtwork;
    private View mDivider;

    public BaseMetadataListItemView(Context context) {
        super(context);
    }

    public BaseMetadataListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMetadataListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The layout comes from the subclass, and it must contain every id looked up below. A
        // missing id makes findViewById return null, so the first setTextAppearance or later
        // setter on that view throws.
        RelativeLayout.inflate(context, getLayoutId(), this);

        mMetadataContainer = findViewById(R.id.metaContainer);
        mRoomsContainer = findViewById(R.id.roomsContainer);

        mRoom1 = findViewById(R.id.tvRoom1);
        mRoom1.setTextAppearance(context, getTextAppearance());

        mRoom2 = findViewById(R.id.tvRoom2);
        mRoom2.setTextAppearance(context, getTextAppearance());

        mRoom3 = findViewById(R.id.tvRoom3);
        mRoom3.setTextAppearance(context, getTextAppearance());

        mPlayingInfo = findViewById(R.id.tvPlayingInfo);
        mPlayingInfo.setTextAppearance(context, getTextAppearance());

        mPlayingInfoSub = findViewById(R.id.tvPlayingInfoSub);
        mPlayingInfoSub.setTextAppearance(context, getTextAppearanceSmall());

        mMoreIcon = findViewById(R.id.ivMoreIcon);
        mArtwork = findViewById(R.id.artwork);
        mDivider = findViewById(com.selrono.controlapp.pro.R.id.divider);
    }

    /**
     * Package-private, so only subclasses in this package can supply the layout;
     * NowPlayingListItemView is one.
     */
    abstract int getLayoutId();

    /**
     * rooms must not be null. All three labels are hidden first, so a call with fewer rooms never
     * leaves stale names from an earlier call.
     */
    public void setRooms(Collection<String> rooms) {

        mRoom1.setVisibility(View.GONE);
        mRoom2.setVisibility(View.GONE);
        mRoom3.setVisibility(View.GONE);

        if (!rooms.isEmpty()) {
            Iterator<String> iterator = rooms.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                if (index == 0) {
                    mRoom1.setVisibility(View.VISIBLE);
                    mRoom1.setText(iterator.next());
                } else if (index == 1) {
                    mRoom2.setVisibility(View.VISIBLE);
                    mRoom2.setText(iterator.next());
                } else if (index == 2) {
                    mRoom3.setVisibility(View.VISIBLE);
                    // The third slot shows a name only when exactly three rooms exist. Otherwise
                    // it summarises the rest: with five rooms it shows the first two names, then
                    // plus_more formatted with 5 - 2 = 3.
                    if (index == rooms.size() - 1) {
                        mRoom3.setText(iterator.next());
                    } else {
                        mRoom3.setText(getResources().getString(R.string.plus_more, rooms.size() - 2));
                    }
                    // Stops after the third slot, so any rooms beyond it are never read from the
                    // iterator.
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Each branch is guarded by the current visibility, so repeated calls with the same flag do
     * nothing. The colours change only on a real switch between shown and hidden.
     */
    public void showMetadataInfo(boolean show) {
        if (show) {
            if (mMetadataContainer.getVisibility() == View.GONE) {
                mMetadataContainer.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);

                int color = getResources().getColor(R.color.color03shade01);
                mRoom1.setTextColor(color);
                mRoom2.setTextColor(color);
                mRoom3.setTextColor(color);
                mMoreIcon.setColorFilter(getResources().getColor(R.color.color03shade02));
                mRoomsContainer.setBackgroundColor(getResources().getColor(R.color.color03shade04));
                mMetadataContainer.setBackgroundColor(getResources().getColor(R.color.color01shade01));
            }
        } else {
            if (mMetadataContainer.getVisibility() == View.VISIBLE) {
                mMetadataContainer.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
                // The hide branch recolours the room labels, more icon and rooms background but
                // leaves the metadata container's own background as the show branch set it, since
                // the container is gone anyway.
                int color = getResources().getColor(R.color.color01shade01);
                mRoom1.setTextColor(color);
                mRoom2.setTextColor(color);
                mRoom3.setTextColor(color);
                mMoreIcon.setColorFilter(color);
                mRoomsContainer.setBackgroundColor(getResources().getColor(R.color.color01shade04));
            }
        }
    }

    public void setMoreIconEnabled(boolean enabled) {
        mMoreIcon.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setArtwork(KeyProviderItem item) {
        setArtwork(item, null);
    }

    public void setArtwork(KeyProviderItem item, Service service) {
        // The padding might get set by setArtwork with the resource, so expicitly reset
        mArtwork.setPadding(0, 0, 0, 0);
        // FIT_XY stretches the loaded image to the view's bounds, undoing the CENTER_INSIDE set by
        // the resource overload.
        mArtwork.setScaleType(ImageView.ScaleType.FIT_XY);
        NowPlayingUtils.setArtworkImage(item, mArtwork, SavantImageManager.ImageSize.LMQ_THUMB, service);
    }

    public void setArtwork(final int resId, final int backgroundResId) {
        // The same row01 pixel size is used as padding on all four sides, so a fixed icon sits
        // centred inside the artwork box over its background resource.
        final int imageSize = getResources().getDimensionPixelSize(R.dimen.row01);
        mArtwork.setPadding(imageSize, imageSize, imageSize, imageSize);
        mArtwork.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mArtwork.setBackgroundResource(backgroundResId);
        mArtwork.setImageResource(resId);
    }

    public void setNowPlayingInfo(String playingInfo, String sourceName) {
        // An empty or null playingInfo hides the main line and gives the source line the colour
        // used when it stands alone. Otherwise the source line takes the other colour, beneath the
        // main line.
        if (TextUtils.isEmpty(playingInfo)) {
            mPlayingInfo.setVisibility(View.GONE);
            mPlayingInfoSub.setTextColor(getResources().getColor(R.color.color03shade01));
        } else {
            mPlayingInfo.setText(playingInfo);
            // Seems ugly, but selected/marque is needed for scrolling
            mPlayingInfo.setSelected(true);
            mPlayingInfo.setVisibility(View.VISIBLE);
            mPlayingInfoSub.setTextColor(getResources().getColor(R.color.color03shade02));
        }

        if (TextUtils.isEmpty(sourceName)) {
            mPlayingInfoSub.setVisibility(View.GONE);
        } else {
            mPlayingInfoSub.setText(sourceName);
            // Selected is set here too so a long source name can scroll like the main line.
            mPlayingInfoSub.setSelected(true);
            mPlayingInfoSub.setVisibility(View.VISIBLE);
        }
    }

}
