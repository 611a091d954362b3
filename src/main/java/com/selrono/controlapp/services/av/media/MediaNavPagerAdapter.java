/*
 * Supplies one ViewPager page per node of a MediaLibraryPath; each page is a RecyclerView listing
 * that node's results through a MediaLibraryAdapter. instantiateItem builds a page the first time
 * its index is shown and caches the adapter and view by index, so later calls reattach the same
 * view. destroyItem only detaches a view and leaves the cache intact. getCurrentAdapter and
 * clearLastCachedPage both act on the highest cached index. Each adapter receives the click
 * listener when its page is built, so the listener must be set before pages are instantiated to
 * reach them.
 */
package com.selrono.controlapp.services.av.media;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;

import com.selrono.control.media.MediaItem;
import com.selrono.control.media.MediaUtils;
import com.selrono.controlapp.R;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.elements.media.MediaLibraryResults;
import com.selrono.itemDecoration.GridSpacingItemDecoration;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.List;

public class MediaNavPagerAdapter extends PagerAdapter {

    public interface OnMediaLibraryPagerErrorListener {
        void mediaLibraryPagerError();
    }

    private MediaLibraryPath mPath;
    private MediaLibraryAdapter.OnMediaItemClickedListener mListener;
    private OnMediaLibraryPagerErrorListener mErrorListener;

    /**
     * Keyed by page index. SparseArray keeps keys sorted ascending, so valueAt(size() - 1) is the
     * page with the largest index.
     */
    private SparseArray<Pair<MediaLibraryAdapter, View>> mPageCache;

    public MediaNavPagerAdapter(MediaLibraryPath path) {
        mPath = path;
        mPageCache = new SparseArray<>();
    }

    public void setOnMediaItemClickedListener(MediaLibraryAdapter.OnMediaItemClickedListener listener) {
        mListener = listener;
    }

    public void setOnErrorListener(OnMediaLibraryPagerErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Flattens every node's results into one new list, in the iteration order of the path's
     * results map.
     */
    public List<MediaItem> getAllItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaLibraryResults result : mPath.results.values()) {
            mediaItems.addAll(result.getItems());
        }

        return mediaItems;
    }

    /**
     * Returns the adapter of the highest-indexed cached page, or null before any page has been
     * built. A page whose results were null is never cached, so its adapter is never returned.
     */
    public MediaLibraryAdapter getCurrentAdapter() {
        if (mPageCache.size() != 0) {
            return mPageCache.valueAt(mPageCache.size() - 1).first;
        }
        return null;
    }

    /**
     * Dropping the highest cached page makes the next instantiateItem for that index inflate a
     * fresh page from the path's current results.
     */
    public void clearLastCachedPage() {
        if (mPageCache.size() != 0) {
            mPageCache.removeAt(mPageCache.size() - 1);
        }
    }

    @Override
    public int getCount() {
        return mPath.getCount();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup parent, int index) {
        // A cached page is reattached as is, keeping its existing adapter instead of building a
        // new one.
        final Pair<MediaLibraryAdapter, View> cachedPage = mPageCache.get(index);
        if (cachedPage != null && cachedPage.second != null) {
            parent.addView(cachedPage.second);
            return cachedPage.second;
        }

        final Context context = parent.getContext();
        final View page = LayoutInflater.from(context).inflate(R.layout.generic_relative_recycler_view, parent, false);
        final MediaLibraryResults results = mPath.getResultsForNode(index);

        if (results != null) {

            final boolean isGridView = MediaUtils.getDisplayTypeForResults(results.getItems()).equals("grid");
            // Labels depend on the path's last node, not on the node of this page, so every page
            // is built unlabeled while the last node's query is getRoot.
            final boolean showGridLabels = !"getRoot".equals(mPath.getLastNode().getQuery());

            final MediaLibraryAdapter adapter = new MediaLibraryAdapter(results, isGridView);
            adapter.setGridLabelsEnabled(showGridLabels);
            adapter.setOnMediaItemClickedListener(mListener);

            RecyclerView recyclerView = page.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Turning off change animations stops updated rows from cross-fading when the adapter
            // reports item changes.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.setHasFixedSize(true);
            if (isGridView) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, context.getResources().getInteger(R.integer.media_library_grid_columns)));

                // Unlabeled grids get only the small row005 item spacing. Labeled grids use row02
                // both as padding on every side and as item spacing.
                int edgeSize = R.dimen.row005;

                if (showGridLabels) {
                    edgeSize = R.dimen.row02;
                    int edgePadding = context.getResources().getDimensionPixelSize(edgeSize);
                    recyclerView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
                }
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(context, edgeSize));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
            recyclerView.setAdapter(adapter);

            // long lists get a fast scroller
            if (results.getItems().size() >= 100) {
                // The threshold is inclusive: 100 items get a scroller, 99 do not.
                MaterialScrollBar<DragScrollBar> fastScroller = new DragScrollBar(context, recyclerView, true);
                fastScroller.setHandleColorRes(R.color.color01shade01);

                MediaItem mediaItem = mPath.nodes.get(index);
                // The letter indicator depends on the node at this page's own index, unlike the
                // grid labels above.
                if (MediaLibraryUtils.SORTED_LISTS.contains(mediaItem.getQuery())) {
                    fastScroller.setIndicator(new AlphabetIndicator(context), true);
                    fastScroller.setTextColorRes(R.color.color02shade01);
                }
            }
            mPageCache.put(index, Pair.create(adapter, page));

        } else {
            // With no results the listener is told. The freshly inflated empty page is still added
            // and returned but not cached, so the next instantiation of this index tries again.
            if (mErrorListener != null) {
                mErrorListener.mediaLibraryPagerError();
            }
        }

        parent.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged. Cached views are then reattached rather than rebuilt.
        return POSITION_NONE;
    }
}
