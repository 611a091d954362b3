/*
 * Shows the current scenes as swipeable cards and keeps each card in step with the shared scene
 * state held in Savant. updateScenesList rebuilds the backing list, and onBindViewHolder fills
 * each card from it. The two @Subscribe handlers rebind only the cards whose countdown text or
 * scene image changed. Tapping a card reports the scene and plays a loading overlay. Swiping a
 * card open wires its edit, timer and delete options, closing or recycling it removes them, and
 * dragging a card reorders the list and sends the new id order back to the scene store.
 */
package com.selrono.controlapp.scenes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.scenes.SceneCountdownUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.controlapp.R;
import com.selrono.controlapp.adapters.SceneSwipeTouchHelper;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.settings.devicesettings.DeviceModel;
import com.selrono.controlapp.view.SlidingHolder;
import com.selrono.core.data.room.Room;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.effects.ReducedDepthTransformation;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.RoundTimerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mSceneItems is null until updateScenesList runs. getItemCount treats that as zero rows, but the
 * click, event, move and stop handlers read the list directly, so updateScenesList must run before
 * any of them.
 */
public class ScenesAdapter extends SavantRecyclerAdapter<ScenesAdapter.ViewHolder> implements
        SceneSwipeTouchHelper.OnSceneMovedListener {

    /**
     * Receives plain card taps, and is handed to each holder when that holder's options slide
     * open.
     */
    private OnSceneClickedListener mListener;

    private List<SceneItem> mSceneItems;
    private Context mContext;
    /**
     * Latest countdown text per scene id. Each SceneCountdownUpdateEvent replaces the whole map,
     * and onBindViewHolder reads it when showing an active countdown schedule.
     */
    private Map<String, String> mCountdownMap;

    public interface OnSceneClickedListener {
        void onSceneClicked(SceneItem sceneItem);
        void onSceneTimerClicked(SceneItem sceneItem);
        void onSceneEditClicked(SceneItem sceneItem);
        void onSceneDeleteClicked(SceneItem sceneItem);
    }

    public ScenesAdapter(Context context) {
        mContext = context;
        mCountdownMap = new HashMap<>();
    }

    /**
     * Always reports the long press as handled, without any action of its own.
     */
    @Override
    public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // NO_POSITION means the holder is no longer tied to a row, for example while it is being
        // removed, so there is no scene to report.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;

        // The loading overlay starts whether or not a listener is set.
        SceneItem sceneItem = mSceneItems.get(position);
        if (mListener != null)
            mListener.onSceneClicked(sceneItem);

        ((ViewHolder)holder).startLoadingAnimation();
    }

    public void setListener(OnSceneClickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();

        SavantImageManager images = Savant.images;
        // Stops image update tracking for the scenes currently listed.
        images.unregisterImageUpdates(mSceneItems);
    }

    /**
     * Selects the ordering used by updateScenesList. While false, the store's order is used
     * unchanged.
     */
    private boolean isRecentFirst = false;

    public void updateScenesList() {
        // A fresh list each time, so rows never mix old and new data.
        mSceneItems = new ArrayList<>();

        Room room = Savant.context.getRoom();
        List<SceneItem> scenes = Savant.scenes.getScenesList();

        if (isRecentFirst) {
            List<String> recentSceneHistoryOrder = Savant.scenes.getHistoryList();
            for (String id : recentSceneHistoryOrder) {
                SceneItem scene = Savant.scenes.getSceneById(id);
                // A null room means no filter; otherwise only scenes tagged with the room's name
                // are kept. Removing the scene from scenes keeps the second loop from adding it
                // twice.
                if (scene != null && (room == null || scene.tags.contains(room.name))) {
                    mSceneItems.add(scene);
                    scenes.remove(scene);
                }
            }

            // Remaining scenes follow in store order. Example: history [b, a] and scenes [a, b,
            // c], all tagged for the room, give [b, a, c].
            for (SceneItem scene : scenes) {
                if (room == null || scene.tags.contains(room.name))
                    mSceneItems.add(scene);
            }
        } else {
            // In this order no room filtering is applied.
            mSceneItems.addAll(scenes);
        }

        // The whole list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Subscribe
    public void onSceneCountdownUpdateEvent(SceneCountdownUpdateEvent event) {
        // The map is replaced, not merged. A null update leaves it empty.
        mCountdownMap.clear();
        if (event.update != null)
            mCountdownMap.putAll(event.update);
        int count = mSceneItems.size();

        for (int position = 0; position < count; position++) {
            String sceneId = mSceneItems.get(position).id;

            // Only rows that now have countdown text are rebound.
            if (mCountdownMap.get(sceneId) != null)
                notifyItemChanged(position);
        }
    }

    @Subscribe
    public void onSavantImageUpdateReceived(SavantImageEvent imageEvent) {
        if (imageEvent.imageType == SavantImageManager.ImageType.USER_SCENE || imageEvent.imageType == SavantImageManager.ImageType.GLOBAL_SCENE) {
            switch (imageEvent.eventType) {
                // Event types 0 and 1 are handled the same way; other event types are ignored.
                case 0:
                case 1:
                    int count = mSceneItems.size();
                    for (int position = 0; position < count; position++) {
                        // Stops at the first scene whose imageKey matches, so only that row is
                        // rebound.
                        if (mSceneItems.get(position).imageKey.equals(imageEvent.imageName)) {
                            notifyItemChanged(position);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scene_item_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SceneItem scene = mSceneItems.get(position);
        holder.mTitle.setText(mSceneItems.get(position).name);

        String rooms;
        int roomCount;

        // Three tags fill the rooms_count format string with 3. One tag and no tags each use a
        // fixed string.
        roomCount = mSceneItems.get(position).tags.size();

        //Show number of rooms informational text
        if (roomCount > 1) {
            rooms = String.format(mContext.getString(R.string.rooms_count), mSceneItems.get(position).tags.size());
        } else if (roomCount == 1) {
            rooms = mContext.getString(R.string.one_room);
        } else {
            rooms = mContext.getString(R.string.none);
        }

        holder.mNumRooms.setText(rooms);

        SavantImageManager images = Savant.images;
        // The request is for the scene's small image, and send supplies the file that Picasso
        // loads below.
        SavantImageManager.RequestBuilder builder = images.requestFile(mSceneItems.get(position));
        builder.transferTimeOut(3000);
        builder.size(SavantImageManager.ImageSize.SMALL);
        File file = builder.send();

        RequestCreator imageBuilder = Picasso.get().load(file);
        // The same artwork covers both loading and failure.
        imageBuilder.placeholder(R.drawable.default_no_image_artwork_small);
        imageBuilder.error(R.drawable.default_no_image_artwork_small);
        imageBuilder.fit();
        imageBuilder.centerCrop();

        // Every image is blurred. On legacy panels ReducedDepthTransformation is added after the
        // blur, and Picasso applies transformations in the order they were added.
        imageBuilder.transform(new BlurTransformation(mContext, 20));

        if (DeviceModel.isLegacyPanel()) {
            imageBuilder.transform(new ReducedDepthTransformation());
        }

        imageBuilder.into(holder.mImageView);

        //Show or hide the global scene indicator.
        if (scene != null && scene.isGlobal) {
            holder.mGlobalIndicatorFrame.setVisibility(View.VISIBLE);
        } else {
            holder.mGlobalIndicatorFrame.setVisibility(View.GONE);
        }

        //Show or hide the scheduling indicator and click listener.
        if (scene != null && scene.isScheduled) {
            // countdown is null when the last event had no entry for this scene; the text view
            // then shows nothing.
            String countdown = mCountdownMap.get(scene.id);
            holder.mScheduleIndicatorFrame.setVisibility(View.VISIBLE);
            SchedulingSettings schedule = scene.schedule;
            if (schedule != null) {
                //If the schedule is a countdown, show the countdown text, if not hide it.
                if (schedule.type.equals("countdown")) {
                    if (scene.isActive) {
                        holder.mCountdownText.setVisibility(View.VISIBLE);
                        holder.mCountdownText.setText(countdown);
                        holder.mScheduleIndicator.setImageResource(R.drawable.ic_scene_stopwatch_inverted_48);
                    } else {
                        holder.mCountdownText.setVisibility(View.GONE);
                        holder.mScheduleIndicator.setImageResource(R.drawable.ic_scene_stopwatch_48);
                    }
                } else {
                    holder.mCountdownText.setVisibility(View.GONE);
                    if (scene.isActive) {
                        holder.mScheduleIndicator.setImageResource(R.drawable.ic_scene_timer_inverted_48);
                    } else {
                        holder.mScheduleIndicator.setImageResource(R.drawable.ic_scene_timer_48);
                    }
                }
            } else {
                // Without schedule settings the timer icons are used, chosen by isActive alone.
                holder.mCountdownText.setVisibility(View.GONE);
                holder.mScheduleIndicator.setImageResource(scene.isActive ? R.drawable.ic_scene_timer_inverted_48 : R.drawable.ic_scene_timer_48);
            }
        }

        else {
            // Both views are hidden so that a recycled holder shows no stale schedule state.
            holder.mCountdownText.setVisibility(View.GONE);
            holder.mScheduleIndicatorFrame.setVisibility(View.GONE);
        }

        //Add Click Listener for Deactivating Schedules
        holder.mScheduleIndicatorFrame.setOnClickListener(new View.OnClickListener() {
            // setScene stores the bound scene and returns this, so creation and assignment fit in
            // one expression. Every bind installs a new listener, so a recycled holder acts on its
            // new scene.
            SceneItem mScene;

            public View.OnClickListener setScene(SceneItem scene) {
                mScene = scene;
                return this;
            }

            @Override
            public void onClick(View v) {
                // Toggles the schedule: an active scene's schedule is deactivated and an inactive
                // one's activated. Each action is logged to analytics first.
                if (mScene!=null) {
                    if (mScene.isActive) {
                        AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Deactivate Schedule", mScene);
                        Savant.scenes.deactivateSceneSchedule(mScene);
                    } else {
                        AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Activate Schedule", mScene);
                        Savant.scenes.activateSceneSchedule(mScene);
                    }
                }
            }
        }.setScene(scene));
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateScenesList has built the list.
        if (mSceneItems != null) {
            return mSceneItems.size();
        }
        return 0;
    }

    /**
     * Card holder whose sliding behaviour comes from SlidingHolder. It owns the loading overlay
     * and the swiped option buttons.
     */
    public class ViewHolder extends SlidingHolder {

        private final SavantFontTextView mTitle;
        private final SavantFontTextView mNumRooms;
        private final ImageView mImageView;
        private final ImageView mScheduleIndicator;
        private final FrameLayout mScheduleIndicatorFrame;
        private final FrameLayout mGlobalIndicatorFrame;
        private final SavantFontTextView mCountdownText;
        private final FrameLayout mLoading;
        private final RoundTimerView mLoadingAnimation;

        private final View mSceneEdit;
        private final View mSceneTimer;
        private final View mSceneDelete;
        /**
         * True from startLoadingAnimation until the fade-out ends, so repeated taps don't restart
         * the overlay.
         */
        boolean mIsAnimating;

        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mNumRooms = view.findViewById(R.id.num_room);
            mImageView = view.findViewById(R.id.scene_image);
            mScheduleIndicator =  view.findViewById(R.id.schedule_status);
            mScheduleIndicatorFrame = view.findViewById(R.id.schedule_status_frame);
            mGlobalIndicatorFrame = view.findViewById(R.id.global_status_frame);

            mNumRooms.setTextColor(mContext.getResources().getColor(R.color.color01shade03));

            mCountdownText = view.findViewById(R.id.countdown);
            mLoading = view.findViewById(R.id.loading);
            mLoadingAnimation = view.findViewById(R.id.loading_animation);
            mSceneEdit = view.findViewById(R.id.scene_edit_option);
            mSceneTimer = view.findViewById(R.id.scene_timer_option);
            mSceneDelete = view.findViewById(R.id.scene_delete_option);

            // slideOptions and holderView are the SlidingHolder fields for the hidden options and
            // the sliding card.
            slideOptions = view.findViewById(R.id.scene_swiped_options);
            holderView = view.findViewById(R.id.scene_item_layout);

            // Runs when the timer finishes. It fades the overlay out over 200 ms, then clears the
            // flag, resets the timer and hides the overlay so the next tap can start a new cycle.
            mLoadingAnimation.setListener(timer -> {
                mLoading.setAlpha(1f);
                mLoading.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mIsAnimating = false;
                                mLoadingAnimation.reset();
                                mLoading.setVisibility(View.GONE);
                            }
                        }).start();
            });
        }

        @Override
        public void open(boolean animate) {
            super.open(animate);

            // Options are wired only on open, to the scene at the holder's current position.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                SceneItem sceneItem = mSceneItems.get(getAdapterPosition());
                initClickListeners(mListener, sceneItem);
            }
        }

        @Override
        public void close(boolean animate) {
            // Listeners are dropped before closing, so a closed card's hidden options can't fire.
            clearClickListeners();
            super.close(animate);
        }

        void startLoadingAnimation() {
            if (mIsAnimating)
                return;

            mIsAnimating = true;
            // The overlay fades in over 200 ms after a 300 ms delay, then startTimer(1300) runs.
            // The timer listener set in the constructor ends the cycle.
            mLoading.setVisibility(View.VISIBLE);
            mLoading.setAlpha(0f);
            mLoading.animate()
                    .alpha(1f)
                    .setStartDelay(300)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mLoadingAnimation.startTimer(1300);
                        }
                    })
                    .start();
        }

        private void clearClickListeners() {
            mSceneEdit.setOnClickListener(null);
            mSceneTimer.setOnClickListener(null);
            mSceneDelete.setOnClickListener(null);
            // setOnClickListener(null) still leaves a view clickable, so clickable is turned off
            // explicitly.
            mSceneEdit.setClickable(false);
            mSceneTimer.setClickable(false);
            mSceneDelete.setClickable(false);
        }

        private void initClickListeners(OnSceneClickedListener listener, SceneItem scene) {
            // setOnClickListener makes each view clickable again, undoing clearClickListeners.
            // Each lambda holds the scene captured at open time.
            mSceneTimer.setOnClickListener(v -> listener.onSceneTimerClicked(scene));
            mSceneEdit.setOnClickListener(v -> listener.onSceneEditClicked(scene));
            mSceneDelete.setOnClickListener(v -> listener.onSceneDeleteClicked(scene));
        }
    }


    @Override
    public void onSceneMoved(int fromPosition, int toPosition) {
        // add uses the index after removal. Moving 0 to 2 in [a, b, c] gives [b, c] and then [b,
        // c, a].
        mSceneItems.add(toPosition, mSceneItems.remove(fromPosition));
        // The store receives the full id order, not just the moved pair.
        Savant.scenes.orderScenes(getSceneItemsIds());
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Closing without animation means a recycled card comes back closed, with its option
        // listeners cleared.
        holder.close(false);
    }

    private List<String> getSceneItemsIds() {
        // Ids in current display order.
        List<String> ids = new ArrayList<>();
        for(SceneItem sceneItem : mSceneItems) {
            ids.add(sceneItem.id);
        }
        return ids;
    }
}
