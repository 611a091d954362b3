/*
 * Supplies the cells of a paged PagerRecyclerView in which each service entry becomes a cell one
 * page-width divided by items-per-page wide. addAll pads the list with one shared placeholder
 * entry so that the batch fills whole pages. getItemViewType picks the cell kind per position:
 * placeholder by identity, otherwise extra-info or climate views when extra-info mode is on, else
 * the plain service view. Clicks on real cells go to the ServicesItemClickListener, and
 * onResume/onPause walk the attached children to resume or pause their animations, so the adapter
 * must be attached before those are called.
 */
package com.selrono.controlapp.services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.view.ServicePageClimateItemView;
import com.selrono.controlapp.view.ServicePageItemView;
import com.selrono.controlapp.view.ServicePagerItemExtraInfoView;
import com.selrono.core.data.room.Room;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.uielements.views.PagerRecyclerAdapter;
import com.selrono.uielements.views.PagerRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ServicesPagerAdapter extends PagerRecyclerAdapter<ServicesPagerAdapter.ServicesPagerViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * PLACEHOLDER marks padding cells that get no binding and no clicks.
     */
    private static final int SERVICE = 0;
    private static final int SERVICE_EXTRA_INFO = 1;
    private static final int SERVICE_CLIMATE = 2;
    private static final int PLACEHOLDER = 3;

    private ServicesItemClickListener mListener;

    /**
     * Set in onAttachedToRecyclerView, and the cast there means this adapter only works inside a
     * PagerRecyclerView; onResume and onPause read it.
     */
    private PagerRecyclerView recyclerView;
    private List<ServiceEntry> serviceEntries = new ArrayList<>();
    /**
     * Passed to the listener on long click; stays null until setRoom is called.
     */
    private Room mRoom;
    /**
     * When true, real entries use the extra-info or climate views instead of the plain service
     * view.
     */
    private boolean mExtraInfo;
    /**
     * A single sentinel instance: every padding slot holds this same object, and getItemViewType
     * finds placeholders by reference comparison, so a different but equal ServiceEntry counts as
     * a real service.
     */
    private ServiceEntry emptyEntry;

    public ServicesPagerAdapter(int pageSize, int itemsPerPage, boolean mExtraInfo) {
        super(pageSize, itemsPerPage);
        this.mExtraInfo = mExtraInfo;
        emptyEntry = new ServiceEntry();
    }

    /**
     * Passes MATCH_PARENT (-1) as the page size, so onCreateViewHolder takes the cell width from
     * the parent's measured width.
     */
    public ServicesPagerAdapter(int itemsPerPage, boolean mExtraInfo) {
        this(RecyclerView.LayoutParams.MATCH_PARENT, itemsPerPage, mExtraInfo);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = (PagerRecyclerView) recyclerView;
    }

    public void onResume() {
        super.onResume();
        // Only views currently attached as children are visited, so recycled or detached views are
        // not resumed.
        for (int x = 0; x < this.recyclerView.getChildCount(); x++) {
            View view = recyclerView.getChildAt(x);
            if (view instanceof ServiceItemView) {
                ((ServiceItemView) view).resumeAnimation();
            }
        }
    }

    public void onPause() {
        super.onPause();
        for (int x = 0; x < this.recyclerView.getChildCount(); x++) {
            View view = recyclerView.getChildAt(x);
            if (view instanceof ServiceItemView) {
                ((ServiceItemView) view).pauseAnimation();
            }
        }
    }

    public void setRoom(Room room) {
        this.mRoom = room;
    }

    /**
     * Add a list of ServiceEntries to list of items and add empty views if needed to fill page of items
     */
    public void addAll(List<ServiceEntry> services) {
        // A null list adds nothing, not even placeholders.
        if (services != null) {
            serviceEntries.addAll(services);

            // If page is not full create placeholder services
            int leftOver = services.size() % getItemsPerPage();
            if (services.size() == 0 || leftOver > 0) {
                int emptyPositions = getItemsPerPage() - services.size() % getItemsPerPage();
                for (int x = 0; x < emptyPositions; x++) {
                    serviceEntries.add(emptyEntry);
                }
            }
        }
    }

    /**
     * Returns the backing list itself, placeholders included, so changes made through it show in
     * the adapter.
     */
    public List<ServiceEntry> getItems() {
        return serviceEntries;
    }

    public void clear() {
        serviceEntries.clear();
    }

    /**
     * Counts placeholders too, so after addAll with an empty list this returns false.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void setListener(ServicesItemClickListener serviceItemClickListener) {
        mListener = serviceItemClickListener;
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // Do not send click event for placeholder entries
        if (getItemViewType(holder.getAdapterPosition()) != PLACEHOLDER) {
            // The position is read when the click happens, so it indexes the current list,
            // placeholders included.
            mListener.onServiceItemClicked(serviceEntries.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) {
        // Do not send click event for placeholder entries
        if (getItemViewType(holder.getAdapterPosition()) != PLACEHOLDER) {
            return mListener.onServiceItemLongClicked(serviceEntries.get(holder.getAdapterPosition()), holder.itemView, mRoom);
        }
        // Placeholder cells fall back to the superclass result.
        return super.onHolderLongClicked(holder);
    }


    @NonNull
    @Override
    public ServicesPagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        Context context = parent.getContext();
        // Float division, then truncation: with a page size of -1, a parent width of 1000 and 3
        // items per page, each cell is 333 px wide.
        int width = (int) ((float) (getPageSize() == -1 ? parent.getMeasuredWidth() : getPageSize()) / (float) getItemsPerPage());
        switch (viewType) {
            case SERVICE_EXTRA_INFO:
                view = new ServicePagerItemExtraInfoView(context);
                break;
            case SERVICE_CLIMATE:
                view = new ServicePageClimateItemView(context);
                break;
            case SERVICE:
                view = new ServicePageItemView(context);
                break;
            // Placeholders get a bare View, so their holder has no service view.
            default:
                view = new View(context);
                break;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return new ServicesPagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesPagerViewHolder holder, int position) {
        // no need to bind empty views
        if (getItemViewType(position) != PLACEHOLDER) {
            holder.setServiceEntry(serviceEntries.get(position));
            // The tag is the cell's column within its page; for example, position 6 with 4 per
            // page gets tag 2.
            holder.setTag(position % getItemsPerPage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Identity comparison with the shared sentinel, not equals.
        ServiceEntry entry = serviceEntries.get(position);
        if (entry == emptyEntry) {
            return PLACEHOLDER;
        }
        if (mExtraInfo) {
            // Climate is only checked in extra-info mode; an entry with no device gets the
            // extra-info view.
            if (entry.getSavantDevice() != null
                    && ServiceGrouping.isClimateService(entry.getSavantDevice().serviceID, true)) {
                return SERVICE_CLIMATE;
            }
            return SERVICE_EXTRA_INFO;
        }
        return SERVICE;
    }

    @Override
    public int getItemCount() {
        return serviceEntries.size();
    }

    /**
     * serviceView stays null when the item view is not a ServiceItemView, as with placeholders, so
     * setServiceEntry and setTag may only be called for real entries, which onBindViewHolder
     * ensures.
     */
    static class ServicesPagerViewHolder extends ClickHolder {

        private ServiceItemView serviceView;

        public ServicesPagerViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ServiceItemView) {
                serviceView =  (ServiceItemView) itemView;
            }
        }

        public void setServiceEntry(ServiceEntry serviceEntry) {
            serviceView.setServiceEntry(serviceEntry);
        }

        public void setTag(Object tag) {
            serviceView.setTag(tag);
        }
    }

    public interface ServicesItemClickListener {
        /**
         * Client implements this and gets called when a service collection item is selected
         */
        void onServiceItemClicked(ServiceEntry serviceEntry);

        /**
         * Client implements this and is called when a service collection item is long-selected
         */
        boolean onServiceItemLongClicked(ServiceEntry serviceEntry, View colorView, Room room);
    }
}
