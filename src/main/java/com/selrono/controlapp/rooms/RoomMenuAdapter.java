/*
 * RecyclerView adapter that lists RoomItems, loads each room's artwork with Picasso and, on full
 * panels, nests a paged strip of services inside each row. The row layout is chosen when a holder
 * is created: a simple layout on legacy panels or when the UI settings turn the services dock off,
 * otherwise a layout whose width is measured once after the first layout pass. That measured width
 * gates the services pager, so rows bound before measurement show no services until the
 * measurement triggers a full rebind. Room clicks report the row's Room through RoomMenuCallbacks,
 * and service taps go to the listener captured when each pager is created.
 */
package com.selrono.controlapp.rooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.HomeDataHelper;
import com.selrono.controlapp.services.ServicesPagerAdapter;
import com.selrono.controlapp.settings.devicesettings.DeviceModel;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.room.Room;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.effects.ColorFilterTransformation;
import com.selrono.effects.ReducedDepthTransformation;
import com.selrono.effects.XMLDrawableTransformation;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.uielements.views.PagerRecyclerIndicator;
import com.selrono.uielements.views.PagerRecyclerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoomMenuAdapter extends SavantRecyclerAdapter<RoomMenuAdapter.RoomViewHolder> {

    public interface RoomMenuCallbacks {
        void onRoomClicked(Room room);
    }

    private RoomMenuCallbacks mRoomCallbacks;
    private ServicesPagerAdapter.ServicesItemClickListener mServiceCallbacks;
    private HomeDataHelper mHomeData;
    /**
     * One-shot layout listener; it stays non-null after it fires, so only the first full-layout
     * view is ever measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = null;
    /**
     * Stays zero until the first full-layout row is measured; ServicesRoomViewHolder builds no
     * pager while it is zero.
     */
    private int itemWidth = 0;

    private List<RoomItem> mItems = new ArrayList<>();

    public void setHomeData(HomeDataHelper helper) {
        mHomeData = helper;
    }

    /**
     * Appends without notifying the RecyclerView; callers must call a notify method afterwards.
     */
    public void AddAll(List<RoomItem> items) {
        mItems.addAll(items);
    }

    public RoomItem getItem(int index) {
        return mItems.get(index);
    }

    public int indexOf(RoomItem item) {
        return mItems.indexOf(item);
    }

    public void clear() { mItems.clear(); }

    public void setRoomCallbacks(RoomMenuCallbacks callback) {
        mRoomCallbacks = callback;
    }
    public void setServiceCallbacks(ServicesPagerAdapter.ServicesItemClickListener callback) {
        mServiceCallbacks = callback;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops image update callbacks for every current item, each of which is an
        // ImageKeyProvider.
        Savant.images.unregisterImageUpdates(mItems);
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both conditions are checked each time a holder is created, so a settings change affects
        // only holders created after it.
        if (DeviceModel.isLegacyPanel() || !shouldShowServices()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_item_view_simple, parent, false);
            return new RoomViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_item_view, parent, false);
            if (listener == null) {
                // Measure the first item once to size the services pager
                listener = () -> {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    itemWidth = view.getMeasuredWidth();
                    notifyDataSetChanged();
                };
                view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }
            return new RoomMenuAdapter.ServicesRoomViewHolder(view);
        }
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        // getAdapterPosition returns a negative value (NO_POSITION) while the row is being removed
        // or is not yet laid out, and the click is dropped in that case.
        if ((mRoomCallbacks != null) && (holder.getAdapterPosition() >= 0)) {
            mRoomCallbacks.onRoomClicked(mItems.get(holder.getAdapterPosition()).room);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final RoomViewHolder holder, int position) {
        RoomItem item = mItems.get(position);
        holder.setItem(item);
        // Both steps read item.room, so every bound item needs a non-null room.
        setRoomImage(item.room, holder.imageView);
    }

    private void setRoomImage(Room room, ImageView imageView) {
        SavantImageManager.ImageSize imageSize =
                DeviceModel.isLegacyPanel() ? SavantImageManager.ImageSize.SMALL :
                        SavantImageManager.ImageSize.LARGE;
        // Asks the image manager for a local artwork file and waits up to 3 * 1000 = 3000 ms; a
        // null or missing file falls back to the default room image.
        SavantImageManager.RequestBuilder builder = Savant.images.requestFile(room);
        builder.size(imageSize);
        builder.transferTimeOut(3 * 1000);
        File roomArtwork = builder.send();

        Context context = imageView.getContext();

        RequestCreator requestCreator = (roomArtwork != null && roomArtwork.exists()) ?
                Picasso.get().load(roomArtwork) : Picasso.get().load(SavantUtils.getDefaultRoomImageRes());

        // fit waits until the ImageView has a size and centerCrop fills it; the placeholder shows
        // while loading and the error image shows if the load fails.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.default_no_image_artwork_small);
        requestCreator.error(SavantUtils.getDefaultRoomImageRes());

        // Picasso applies transformations in the order they are added. Legacy panels get a blur of
        // radius 10, then a color tint, then reduced depth; other panels get a gradient overlay.
        if (DeviceModel.isLegacyPanel()) {
            requestCreator.transform(new BlurTransformation(context, 10.f));
            requestCreator.transform(new ColorFilterTransformation(
                    context.getResources().getColor(R.color.color02shade03)));
            requestCreator.transform(new ReducedDepthTransformation());
        } else {
            requestCreator.transform(new XMLDrawableTransformation(
                    context, R.drawable.gradient_room_image_portrait
            ));
        }

        requestCreator.into(imageView);
    }

    private boolean shouldShowServices() {
        // Each missing level (no data, no settings or a null flag) falls through to the default
        // below.
        final SavantData data = Savant.control.getData();
        if (data != null) {
            final UIManifest.Settings uiManifestSettings = data.getUIManifestSettings();
            if (uiManifestSettings != null) {
                final Boolean shouldShowServices = uiManifestSettings.showDockInRoomsView;

                if (shouldShowServices != null) {
                    return shouldShowServices;
                }
            }
        }

        // Always return true, rather or not there is a settings, rather or not the settings had
        // this value. Require explicitly having it set to false to not show service shortcuts.
        return true;
    }

    class RoomViewHolder extends ClickHolder {

        protected ImageView imageView;
        protected TextView title;

        RoomViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.imageView = itemView.findViewById(R.id.room_image);
        }

        /**
         * The title comes from Room.toString rather than from the item's title field.
         */
        public void setItem(RoomItem item) {
            title.setText(item.room.toString());
        }
    }

    class ServicesRoomViewHolder extends RoomViewHolder {
        private PagerRecyclerView servicesRecycler;
        private PagerRecyclerIndicator indicator;
        private ServicesPagerAdapter adapter;

        public ServicesRoomViewHolder(View itemView) {
            super(itemView);
            servicesRecycler = itemView.findViewById(R.id.servicesRecycler);
            servicesRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            indicator = itemView.findViewById(R.id.indicator);
        }

        @Override
        public void setItem(RoomItem item) {
            super.setItem(item);
            // While itemWidth is still 0 the services strip is left empty; the full rebind started
            // by the layout listener fills it.
            if (itemWidth != 0) {
                if (servicesRecycler.getAdapter() != null) {
                    updateAdapter(item);
                } else {
                    // The pager adapter is created once per holder and reused on later binds, so
                    // only its contents change.
                    createAndSetAdapter();
                    updateAdapter(item);
                }
            }
        }

        private void createAndSetAdapter() {
            int columns = itemView.getContext().getResources()
                    .getInteger(R.integer.services_pager_grid_items_count);
            // Page width comes from the measured row width and the column count from the
            // services_pager_grid_items_count resource. mServiceCallbacks is read here, so a
            // listener set later does not reach pagers that already exist.
            adapter = new ServicesPagerAdapter(itemWidth, columns, false);
            adapter.setListener(mServiceCallbacks);
            servicesRecycler.setAdapter(adapter);
            indicator.setRecyclerView(servicesRecycler);
        }

        private void updateAdapter(RoomItem item) {
            // Requires setHomeData to have been called. The list is cleared and refilled with the
            // room's services on every bind, so a recycled holder drops the previous room's
            // entries.
            adapter.setRoom(item.room);
            adapter.clear();
            adapter.addAll(mHomeData.getServicesForRoom(item.room));
            adapter.notifyDataSetChanged();
        }

    }
}
