/*
 * Adapts paged media-library browse results to a RecyclerView shown as a list or a grid. The
 * adapter reads items from the list that MediaLibraryResults returns and registers itself as that
 * object's listener, so resets and appended pages become RecyclerView change notifications.
 * Binding a row more than half a page past the current offset advances the results offset and asks
 * the OnMediaItemClickedListener to load the next page. getItemViewType picks one of four layouts
 * per position. The ViewHolder caches that layout's subviews and binds text, artwork and the row
 * menu icon, and item and menu clicks go to the same listener.
 */
package com.selrono.controlapp.services.av.media;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.media.MediaItem;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.ArtworkListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.MediaActionListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.MediaGridLogoListItemView;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.media.MediaLibraryResults;
import com.selrono.elements.utillities.ThemeUtils;
import com.selrono.style.text.SavantFontTextView;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaLibraryAdapter extends SavantRecyclerAdapter<MediaLibraryAdapter.ViewHolder> implements INameableAdapter, MediaLibraryResults.OnMediaLibraryResultsChangeListener {
    /**
     * Page size handed to incrementOffset. Half of it, 25, sets how far past the current offset
     * binding must go before the next page is requested.
     */
    public static final int LIMIT = 50;
    /**
     * Exact, case-sensitive title matches that get the media-action grid layout in grid mode when
     * labels are off.
     */
    private static final Set<String> enabledTitles = new HashSet<String>() {
        {
            add("Playlists");
            add("Favorites");
            add("Recents");
            add("Search");
            add("Settings");
            add("My Music");
        }
    };
    /**
     * The view type selects both the layout inflated in onCreateViewHolder and the cast and
     * binding path in ViewHolder.
     */
    private static final int VIEW_TYPE_LOGO_ONLY_GRID = 1;
    private static final int VIEW_TYPE_MEDIA_ACTION_GRID = 2;
    private static final int VIEW_TYPE_ARTWORK_GRID = 3;
    private static final int VIEW_TYPE_MULTI_ICON_ROW = 4;
    private final List<MediaItem> mItems;
    private final boolean mIsGrid;
    private final MediaLibraryResults results;
    private OnMediaItemClickedListener mListener;
    private boolean mGridLabelsEnabled;

    /**
     * mItems is whatever results.getItems() returns here. Registering as the results' listener is
     * how the adapter learns that its contents have changed.
     */
    public MediaLibraryAdapter(MediaLibraryResults results, boolean isGrid) {
        this.results = results;
        mItems = results.getItems();
        mIsGrid = isGrid;
        results.setListener(this);
    }

    public void setGridLabelsEnabled(boolean gridLabelsEnabled) {
        mGridLabelsEnabled = gridLabelsEnabled;
    }

    @Override
    public void itemsReset() {
        notifyDataSetChanged();
    }

    @Override
    public void itemsAppended(int startPosition, int count) {
        // The item just before the appended block was the last row and was bound with its divider
        // hidden. It is rebound so it shows the divider before the new rows are inserted.
        notifyItemChanged(startPosition - 1);
        notifyItemRangeInserted(startPosition, count);
    }

    /**
     * Linear search by artwork URL that returns the first matching position, or -1.
     * TextUtils.equals counts two nulls as equal, so a null url matches the first item without
     * artwork.
     */
    public int indexOfArtwork(String url) {
        final int size = mItems.size();
        for (int i = 0; i < size; i++) {
            final MediaItem item = mItems.get(i);
            if (TextUtils.equals(item.artworkURL, url)) return i;
        }
        return -1;
    }

    @Override
    public Character getCharacterForElement(int element) {
        // The fast-scroll letter is the first character of the title as it stands, with any digit
        // shown as '#'; no leading articles are removed.
        final char c = mItems.get(element).title.charAt(0);
        final Character charForElement;
        if (Character.isDigit(c)) charForElement = '#';
        else charForElement = c;
        return charForElement;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This switch and the one in ViewHolder must stay in step, since the holder casts the
        // inflated root to the view class for that type.
        int resId = 0;
        switch (viewType) {
            case VIEW_TYPE_LOGO_ONLY_GRID:
                resId = R.layout.view_media_library_logo_grid_item;
                break;
            case VIEW_TYPE_MULTI_ICON_ROW:
                resId = R.layout.view_media_library_list_row;
                break;
            case VIEW_TYPE_MEDIA_ACTION_GRID:
                resId = R.layout.view_media_library_action_grid_item;
                break;
            case VIEW_TYPE_ARTWORK_GRID:
                resId = R.layout.view_media_library_grid_item;
                break;
        }
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Load the next page a bit before we reach the end, so the data is there as quickly as possible.
        if(position > (results.getOffset() + (LIMIT /2))){
            // With offset 0, binding position 26 triggers this (26 > 0 + 25). The listener
            // receives the parent item and the offset read after the increment. mListener must be
            // set before binding gets this far.
            results.incrementOffset(LIMIT);
            mListener.onPagination(results.getParent(),results.getOffset());
        }
        final MediaItem mediaItem = mItems.get(position);
        // Only the final position hides its divider; itemsAppended rebinds that row when more
        // items arrive.
        final boolean lastItem = position == mItems.size() - 1;
        viewHolder.bind(mediaItem, lastItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        // NO_POSITION means the holder has no current adapter position, so such clicks are
        // dropped.
        final int position = holder.getAdapterPosition();
        if (mListener != null && position != RecyclerView.NO_POSITION) mListener.onMediaItemClicked(mItems.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order. List mode always uses rows. In grid mode, enabled labels choose the
        // artwork grid. Otherwise a title in enabledTitles, or a control feature level of 9 or
        // more, chooses the action grid; anything else gets the logo-only grid. Example: grid,
        // labels off, title 'Jazz' and level 8 give 1, while the same with title 'Favorites' gives
        // 2.
        if (!mIsGrid) return VIEW_TYPE_MULTI_ICON_ROW;
        if (mGridLabelsEnabled) return VIEW_TYPE_ARTWORK_GRID;
        if (enabledTitles.contains(mItems.get(position).title)) return VIEW_TYPE_MEDIA_ACTION_GRID;
        if (Savant.control.getFeatureLevel() >= 9) return VIEW_TYPE_MEDIA_ACTION_GRID;
        return VIEW_TYPE_LOGO_ONLY_GRID;
    }

    public void setOnMediaItemClickedListener(OnMediaItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * onPagination carries the results' parent item and the new offset. onMediaItemMenuClicked
     * comes from the row's right-hand image.
     */
    public interface OnMediaItemClickedListener {
        void onMediaItemClicked(MediaItem item);
        void onMediaItemMenuClicked(MediaItem item);
        void onPagination(MediaItem parent, int offset);
    }

    /**
     * Subviews are looked up once per holder, based on its view type. Those a type does not use
     * stay null; for example, a logo-only holder has only artwork.
     */
    public class ViewHolder extends ClickHolder {
        private ImageView artwork;
        private SavantFontTextView title;
        private SavantFontTextView subtitle;
        private int viewType;

        public ViewHolder(View root, int viewType) {
            super(root);
            this.viewType = viewType;

            switch (viewType) {
                case VIEW_TYPE_LOGO_ONLY_GRID:
                    artwork = ((MediaGridLogoListItemView) root).getLogo();
                    break;

                case VIEW_TYPE_MEDIA_ACTION_GRID:
                    final MediaActionListItemView gridItem = (MediaActionListItemView) root;
                    artwork = gridItem.getIconImageView();
                    title = gridItem.getTitle();
                    break;
                case VIEW_TYPE_MULTI_ICON_ROW:
                    final MultiIconListItemView iconListItemView = (MultiIconListItemView) root;
                    iconListItemView.setLeftImageSizeRes(R.dimen.row08);
                    iconListItemView.getRightImage().setBackgroundResource(ThemeUtils.resolveResourceId(iconListItemView.getContext(), android.R.attr.selectableItemBackground));
                    // The position is read at click time rather than at creation, because the
                    // holder is recycled across items.
                    iconListItemView.getRightImage().setOnClickListener(view -> {
                        if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mListener.onMediaItemMenuClicked(mItems.get(getAdapterPosition()));
                        }
                    });
                    artwork = iconListItemView.getLeftImage();
                    title = iconListItemView.getTitleView();
                    subtitle = iconListItemView.getsubTitleView();
                    break;
                case VIEW_TYPE_ARTWORK_GRID:
                    final ArtworkListItemView iconOverlayGrid = (ArtworkListItemView) root;
                    artwork = iconOverlayGrid.getArtwork();
                    title = iconOverlayGrid.getTitle();
                    subtitle = iconOverlayGrid.getSubTitle();
                    // Grid labels follow mGridLabelsEnabled as it stood when the holder was
                    // created; bind does not change it.
                    iconOverlayGrid.setTextEnabled(mGridLabelsEnabled);
                    break;
            }
        }

        public void bind(MediaItem item, boolean hideDivider) {
            // Dispatches on the type fixed at creation; hideDivider matters only for list rows.
            switch (viewType) {
                case VIEW_TYPE_LOGO_ONLY_GRID:
                    bindArtworkItem(item);
                    break;
                case VIEW_TYPE_MEDIA_ACTION_GRID:
                    bindMediaActionItem(item);
                    break;
                case VIEW_TYPE_MULTI_ICON_ROW:
                    bindMultiIconRowItem(item, hideDivider);
                    break;
                case VIEW_TYPE_ARTWORK_GRID:
                    bindLegacyGridItem(item);
                    break;
            }
        }

        private void bindGridArtwork(MediaItem item) {
            TextUtils.equals(item.localIcon, "lmq_icon_sms_add_service");
            // A nonzero local icon resource wins over remote artwork; otherwise the artwork is
            // fetched at LMQ_THUMB size.
            final int localIconResource = MediaLibraryUtils.getLocalIconResource(item.localIcon);
            itemView.setVisibility(View.VISIBLE);
            if (localIconResource != 0) {
                artwork.setImageResource(localIconResource);
            } else {
                NowPlayingUtils.setArtworkImage(item, artwork, SavantImageManager.ImageSize.LMQ_THUMB);
            }
        }

        private void bindArtworkItem(MediaItem item) {
            bindGridArtwork(item);
        }

        private void bindMediaActionItem(MediaItem item) {
            bindGridArtwork(item);
            title.setText(item.title);
        }

        private void bindLegacyGridItem(MediaItem item) {
            bindText(item);
            bindGridArtwork(item);
        }

        private void bindMultiIconRowItem(MediaItem item, boolean hideDivider) {
            bindText(item);

            // Each row binding sets the background, divider, menu icon and artwork visibility
            // explicitly, since a recycled row keeps whatever the previous item left.
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.color01shade06));
            final MultiIconListItemView iconListItemView = (MultiIconListItemView) itemView;
            iconListItemView.setDividerEnabled(!hideDivider);
            // The right-hand menu image shows only for items with a submenu or for the current
            // item.
            iconListItemView.setRightImageEnabled(item.hasSubMenu() || item.isCurrentIndex());
            iconListItemView.setTextMarginsRes(R.dimen.column02);
            nowPlayingItem(iconListItemView.getRightImage(), item);
            // Artwork precedence is the local icon first. Next comes the default thumbnail when
            // one resolves, loading artworkURL with that thumbnail as fallback if a URL is
            // present. Then artworkURL alone is used, and otherwise the image is hidden.
            final int localIconResource = MediaLibraryUtils.getLocalIconResource(item.localIcon);
            if (localIconResource != 0) {
                artwork.setVisibility(View.VISIBLE);
                artwork.setImageResource(localIconResource);
            } else if(MediaLibraryUtils.getLocalIconResource(item.getDefaultThumbnailName()) != 0){
                artwork.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.artworkURL)) {
                    NowPlayingUtils.setArtworkImageWithFallback(item, artwork, SavantImageManager.ImageSize.LMQ_THUMB, MediaLibraryUtils.getLocalIconResource(item.getDefaultThumbnailName()));
                } else {
                    artwork.setImageResource(MediaLibraryUtils.getLocalIconResource(item.getDefaultThumbnailName()));
                }
            } else if (!TextUtils.isEmpty(item.artworkURL)) {
                artwork.setVisibility(View.VISIBLE);
                NowPlayingUtils.setArtworkImage(item, artwork, SavantImageManager.ImageSize.LMQ_THUMB);
            } else {
                artwork.setVisibility(View.GONE);
            }
        }

        private void bindText(MediaItem item) {
            // Titles are single-line except for text-field items, and the subtitle view is hidden
            // when the subtitle is null or empty.
            title.setText(item.title);
            title.setSingleLine(!item.isTextfield());
            subtitle.setText(item.subTitle);
            subtitle.setVisibility(TextUtils.isEmpty(item.subTitle) ? View.GONE : View.VISIBLE);
        }

        private void nowPlayingItem(ImageView image, MediaItem item) {
            // The current item gets the now-playing icon tinted color01shade01, and other items
            // get the menu icon tinted color01shade04. MULTIPLY blends the color with the
            // drawable's pixels.
            final int drawableId = item.isCurrentIndex() ? R.drawable.ic_nowplaying_menu_combined : R.drawable.ic_sonos_menu_48;
            final int colorId = item.isCurrentIndex() ? R.color.color01shade01 : R.color.color01shade04;
            image.setImageResource(drawableId);
            image.setColorFilter(image.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        }
    }
}
