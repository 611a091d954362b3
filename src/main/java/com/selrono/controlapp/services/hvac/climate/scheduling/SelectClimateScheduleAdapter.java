/*
 * Shows a list of climate schedules in a RecyclerView. Each row has the schedule name, a date
 * line, up to three set point lines, an activation switch and a delete option that slides out. The
 * adapter keeps its own copy of the models, which addAll replaces as a whole. A row tap goes first
 * to the weakly held ScheduleAdapterCallback and then to the OnScheduleClickedListener. A switch
 * change reports the schedule name and the new state. A delete click passes the model and position
 * to the listener, and deleteSchedule then sends the HVAC delete request and removes the row.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACRequests;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.SlidingHolder;
import com.selrono.controlapp.view.listitems.ClimateScheduleListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.elements.adapters.ItemTouchHelperListener;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.utillities.ClimateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectClimateScheduleAdapter extends SavantRecyclerAdapter<SelectClimateScheduleAdapter.SchedulePickerViewHolder> implements ItemTouchHelperListener {

    /**
     * holderView and slideOptions are inherited fields that the constructor fills in. The delete
     * option has a click listener only while the row is open.
     */
    public class SchedulePickerViewHolder extends SlidingHolder
                                          implements SelectableListItemView.OnStateChangedListener {

        ClimateScheduleListItemView climateHolderView;

        @Override
        public void open(boolean animate) {
            super.open(animate);
            // The model, the position and the current OnScheduleClickedListener are captured when
            // the row opens, so a later delete click reports the position the row had at that
            // moment.
            SavantScheduleModel item = mItems.get(getAdapterPosition());
            initClickListeners(mScheduleClickedListener, item, getAdapterPosition());
        }

        @Override
        public void close(boolean animate) {
            // The listener is removed before the row closes so that the hidden delete option
            // cannot fire while closed.
            clearClickListeners();
            super.close(animate);
        }

        public SchedulePickerViewHolder(View itemView) {
            super(itemView);
            holderView = itemView.findViewById(R.id.schedule_item_layout);
            climateHolderView = (ClimateScheduleListItemView)holderView;
            slideOptions = itemView.findViewById(R.id.schedule_delete_option);
            climateHolderView.getSelectableTop().setOnButtonChangedListener(this);
        }

        @Override
        public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
            // The callback is held weakly, so both checks are needed. Once it has been collected,
            // switch changes are dropped without notice.
            if (mListener != null && mListener.get() != null) {
                // The position is read when the switch changes, not when the row was bound.
                mListener.get().onScheduleActivationChange(mItems.get(getAdapterPosition()).getSchedule().getScheduleName(), isChecked);
            }
        }

        private void clearClickListeners(){
            slideOptions.setOnClickListener(null);
        }

        private void initClickListeners(OnScheduleClickedListener listener, SavantScheduleModel model, int adapterPosition){
            slideOptions.setOnClickListener(v->{
                listener.onScheduleDeleteClicked(model, adapterPosition);
            });
        }

        /**
         * Rows 1 to 3 show up to three set points. With five set points, rows 1 and 2 show the
         * first two, and row 3 shows the "and more" text with 3 (5 - 2). When the set point list
         * is null, rows 1 to 3 are cleared.
         */
        public void bind(int position) {
            SavantScheduleModel savant = mItems.get(position);
            climateHolderView.setItemTitle(savant.getSchedule().getScheduleName());
            // Holding is applied only when the model reports it. The false case leaves the view as
            // it was.
            if(savant.isHolding()) {
                climateHolderView.setHolding();
            }

            climateHolderView.getSelectableTop().setChecked(savant.getSchedule().active);
            // Row 0 always gets the date text that ClimateUtils formats from the schedule.
            climateHolderView.setRowData(0, ClimateUtils.formatDateRepresentation(savant.getSchedule(), holderView.getContext()));

            List<SavantSchedule.SetPoint> setPoints = savant.tempSetPoints;
            if(setPoints != null){
                if(setPoints.size() > 0) {
                    climateHolderView.setRowData(1, savant.tempSetPoints.get(0).toString());
                } else {
                    climateHolderView.setRowData(1, null);
                }
                if(setPoints.size() > 1) {
                    climateHolderView.setRowData(2, savant.tempSetPoints.get(1).toString());
                } else {
                    climateHolderView.setRowData(2, null);
                }
                if(setPoints.size() == 3) {
                    climateHolderView.setRowData(3, savant.tempSetPoints.get(2).toString());
                } else if (setPoints.size() > 3){
                    // With four set points this gives 2, so row 3 shows the and-more text with 2
                    // after the first two points.
                    int moreTemps = savant.tempSetPoints.size() - 2;
                    climateHolderView.setRowData(3, holderView.getResources().getString(R.string.and_more, moreTemps));
                } else {
                    climateHolderView.setRowData(3, null);
                }
            } else {
                climateHolderView.setRowData(1, null);
                climateHolderView.setRowData(2, null);
                climateHolderView.setRowData(3, null);
            }
            // Only the last row has no divider. With four items, the row at position 3 has none.
            climateHolderView.setDividerEnabled(position != mItems.size() - 1);
            // A bound or recycled row is reset to closed without animation, which also clears its
            // delete listener.
            close(false);
        }
    }

    /**
     * Held strongly by the adapter. The fragment sets itself here.
     */
    public interface OnScheduleClickedListener {
        void onScheduleClicked(SavantScheduleModel model);
        void onScheduleDeleteClicked(SavantScheduleModel model, int position);
    }


    /**
     * Held through a WeakReference, so the adapter does not keep its receiver alive.
     */
    public interface ScheduleAdapterCallback {
        void onScheduleSelected(String scheduleName);
        void onScheduleActivationChange(String scheduleName, boolean isActive);
    }

    /**
     * The adapter's own list. getItems hands out this same list, not a copy.
     */
    private ArrayList<SavantScheduleModel> mItems;
    private WeakReference<ScheduleAdapterCallback> mListener;
    private OnScheduleClickedListener mScheduleClickedListener;
    /**
     * Non-null only between attach and detach. deleteSchedule does nothing while it is null.
     */
    private RecyclerView mRecyler;

    public SelectClimateScheduleAdapter(ArrayList<SavantScheduleModel> schedules) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        mItems = new ArrayList<>(schedules);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyler = null;
    }

    @Override
    public SchedulePickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choose_schedule_row, parent, false);
        return new SchedulePickerViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SchedulePickerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder viewHolder) {
        // The strong listener is reached only when the weak callback is still alive. With no
        // callback, a tap does nothing.
        if (mListener != null && mListener.get() != null) {
            int position = viewHolder.getAdapterPosition();
            // NO_POSITION is skipped, which happens for a holder whose item is being removed or
            // changed.
            if (position != RecyclerView.NO_POSITION) {
                mListener.get().onScheduleSelected(mItems.get(position).getSchedule().getScheduleName());
                if(mScheduleClickedListener != null){
                    mScheduleClickedListener.onScheduleClicked(mItems.get(position));
                }
            }
        }
    }


    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Replaces the items rather than appending, then redraws every row.
     */
    public void addAll(ArrayList<SavantScheduleModel> schedules){
        mItems.clear();
        mItems.addAll(schedules);
        notifyDataSetChanged();
    }

    public List<SavantScheduleModel> getItems(){
        return mItems;
    }

    public int indexOf(SavantScheduleModel scheduleModel){
        // Matching follows the model's equals.
        return mItems.indexOf(scheduleModel);
    }

    public void setListener(ScheduleAdapterCallback listener) {
        mListener = new WeakReference<>(listener);
    }

    public void setScheduleClickedListener(OnScheduleClickedListener listener){
        mScheduleClickedListener = listener;
    }


    /**
     * The request is sent by schedule name before the row is removed locally. pos must be a valid
     * index in mItems.
     */
    public void deleteSchedule(int pos){
        if(mRecyler != null){
            SavantScheduleModel model = mItems.get(pos);
            Savant.control.sendMessage(HVACRequests.deleteScheduleRequest(model.getSchedule().getScheduleName()));
            mItems.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
