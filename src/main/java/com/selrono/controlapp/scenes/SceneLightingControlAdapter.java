/*
 * Backs a RecyclerView that edits the lights of one room while a scene is built. Each
 * LightEntityItem in mItems gets one of three holders: an on/off switch row for non-dimmers, a
 * swipeable slider row with color, whites and warm-glow option icons for dimmers, or a
 * daylight-following row for daylight-capable dimmers while daylight mode is set. Holder listeners
 * write percentage and showSlider back into the shared items and recompute mRoomItem.status
 * through atLeastOneActive. setCreateLightServiceItem is the only place mRoomItem is assigned, so
 * it has to run before any click or toggle reaches those status updates. Picker results come back
 * through updateSelectedItem, which stores the color, builds a service request and redraws the
 * list.
 */
package com.selrono.controlapp.scenes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CreateLightingServiceItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.view.SlidingHolder;
import com.selrono.controlapp.view.listitems.SliderSelectableListItemView;
import com.selrono.controlapp.view.listitems.scenes.SceneLightingSliderSelectableListItemView;
import com.selrono.controlapp.view.listitems.scenes.ScenesRadioGroupSelectableListItemView;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.lang.annotation.Retention;
import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.model.environmental.lighting.ColorUpdate;
import savant.savantmvp.model.environmental.lighting.ColorUtilsKt;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.lang.annotation.RetentionPolicy.SOURCE;

public class SceneLightingControlAdapter extends SavantRecyclerAdapter<ClickHolder> {
    /**
     * Items in display order; getItems hands out this same list, so writes made by the holders are
     * seen by callers without copying.
     */
    private List<LightEntityItem> mItems = new ArrayList<>();
    /**
     * Room whose status flag is kept equal to atLeastOneActive after clicks and toggles; the
     * daylight holder also forces it to true.
     */
    private RoomItem mRoomItem;
    /**
     * Screen width in pixels, refreshed each time a holder is created and passed to
     * moveSlideOptions on every slider bind.
     */
    private float slideOptionsWidth = 0f;
    /**
     * These three flags are shared by all slider holders; toggleSlider and clearOptionsListeners
     * overwrite them for whichever item they handled last.
     */
    private boolean showColorControlIcon = false;
    private boolean showWhitesControlIcon = false;
    private boolean showWarmGlowControlIcon = false;
    /**
     * When true, daylight-capable dimmers bind as the daylight row instead of the slider;
     * setDayLightSelected does not notify, so the list keeps old view types until it is refreshed.
     */
    private boolean isDaylightSelected = false;

    /**
     * May stay null, in which case taps on the option icons do nothing.
     */
    private OnColorControlClickedListener listener;
    public static final String LIGHT_ENTITY = "light_entity";

    public interface OnColorControlClickedListener {
        void goToTrueImageLoadFragment(LightEntityItem lightEntityItem, int position);

        void goToWhitePickerFragment(LightEntityItem lightEntityItem, int position);

        void goToWarmGlowPickerFragment(LightEntityItem lightEntityItem, int position);
    }

    private static final int TYPE_SWITCH_VIEW_HOLDER = 0;
    private static final int TYPE_SLIDER_VIEW_HOLDER = 1;
    private static final int TYPE_DAYLIGHT_PLUS_VIEW_HOLDER = 2;

    @IntDef({TYPE_SWITCH_VIEW_HOLDER, TYPE_SLIDER_VIEW_HOLDER, TYPE_DAYLIGHT_PLUS_VIEW_HOLDER})
    @Retention(SOURCE)
    public @interface ViewHolderType {
    }

    public void clear() {
        mItems.clear();
    }

    public void add(LightEntityItem item) {
        mItems.add(item);
    }

    /**
     * Appends the entities mapped to id to any items already held, so clear first to avoid
     * duplicates. The room is found with indexOf on a RoomItem built from id, so the match depends
     * on RoomItem equality; with no match an earlier mRoomItem is kept, and the bare RoomItem(id)
     * is used only when none exists.
     */
    public void setCreateLightServiceItem(@NonNull CreateLightingServiceItem item, @NonNull String id) {
        List<LightEntityItem> lightEntityItems = item.mRoomToEntities.get(id);
        if (lightEntityItems != null) {
            mItems.addAll(lightEntityItems);
        }

        RoomItem requestedRoom = new RoomItem(id);
        int roomItemIndex = item.mRooms.indexOf(requestedRoom);
        if (roomItemIndex != -1) {
            mRoomItem = item.mRooms.get(roomItemIndex);
        }

        if (mRoomItem == null) {
            mRoomItem = requestedRoom;
        }
    }

    /**
     * Returns true at the first item whose slider is shown or that is chosen for daylight; an
     * empty list gives false.
     */
    private boolean atLeastOneActive() {
        boolean res = false;
        for (LightEntityItem item : mItems) {
            if (item.showSlider || item.isSelectedAsDayLight) {
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public int getItemViewType(int position) {
        LightEntityItem item = mItems.get(position);

        // Non-dimmers always get the switch row, whatever the daylight setting.
        if (!item.isDimmer()) {
            return TYPE_SWITCH_VIEW_HOLDER;
        } else {

            // if entity is present and is daylight capable show the daylight following view holder
            if (item.entity != null && item.entity.daylightCapable && isDaylightSelected) {
                return TYPE_DAYLIGHT_PLUS_VIEW_HOLDER;
            }

            return TYPE_SLIDER_VIEW_HOLDER;
        }
    }

    @NonNull
    @Override
    public ClickHolder onCreateViewHolder(@NonNull ViewGroup parent, @ViewHolderType int viewType) {
        // The width read below is overwritten on every holder creation and feeds moveSlideOptions
        // in onBindViewHolder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        //get display metrics width for setting up slide options (off | on - color | whites)
        if (parent.getContext() != null)
            slideOptionsWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;

        switch (viewType) {
            case TYPE_SWITCH_VIEW_HOLDER:
                ScenesRadioGroupSelectableListItemView row =
                        (ScenesRadioGroupSelectableListItemView) inflater.inflate(R.layout.view_scene_radio_group_control_item,
                                parent,
                                false);
                return new SwitchViewHolder(row, row);
            case TYPE_SLIDER_VIEW_HOLDER:
                SceneLightingSliderSelectableListItemView sliderRow =
                        (SceneLightingSliderSelectableListItemView) inflater.inflate(R.layout.listview_item_scene_lighting_control,
                                parent,
                                false);
                // The slider holder's click target is the selectable top part of the row, not the
                // whole row.
                return new SliderViewHolder(sliderRow, sliderRow.getLightingSelectableTop());
            case TYPE_DAYLIGHT_PLUS_VIEW_HOLDER:
                View slideItemView = inflater.inflate(R.layout.scene_daylight_list_item, parent, false);
                return new SceneDayLightViewHolder(slideItemView);
            default:
                throw new IllegalArgumentException("Unknown viewType '" + viewType + "' provided.");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ClickHolder holder, int position) {
        LightEntityItem item = mItems.get(position);
        boolean isSmartBulb = item.isSmartBulb();
        boolean isDimmerTanix = item.is0To10Dual();
        // Smart bulbs and full-color DMX count as color lights, dual 0-10V and whites-only DMX as
        // whites lights; either turns on the extra options in setSliderMode.
        boolean isColorTanix = isSmartBulb || (item.isDMX() && !item.isDMXTunableWhitesOnly());
        boolean isWhitesTanix = isDimmerTanix || item.isDMXTunableWhitesOnly();
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SWITCH_VIEW_HOLDER) {
            SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            viewHolder.row.setItemTitle(item.entity.label);
            viewHolder.row.setChecked(item.showSlider);
            viewHolder.row.setSliderMode(item.showSlider, false);
            viewHolder.row.setCheckNotClickable();
            // Any percentage above zero shows the switch on; zero or a negative value shows it
            // off.
            viewHolder.row.setCompoundButtonOn(item.percentage <= 0 ? false : true);
        } else if (viewType == TYPE_DAYLIGHT_PLUS_VIEW_HOLDER) {
            SceneDayLightViewHolder viewHolder = (SceneDayLightViewHolder) holder;
            viewHolder.bind(item.entity.label);
        } else {
            final SliderViewHolder svh = (SliderViewHolder) holder;
            svh.row.setProgress(item.percentage);
            svh.row.setItemTitle(item.entity.label);
            svh.row.setChecked(item.showSlider);
            svh.row.setCheckNotClickable();
            svh.row.setSliderMode(item.showSlider, false, isColorTanix || isWhitesTanix);
            // Closing on bind resets a recycled holder that was left swiped open for another item.
            svh.bind();
            svh.moveSlideOptions(slideOptionsWidth);

            //reset color filter
            if (svh.row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                // Cleared first so a recycled icon does not keep an earlier item's tint when this
                // item has no color.
                svh.row.getLightingSelectableTop().getSlidingLayerHolderIcon().clearColorFilter();
            }

            if (mItems.get(position).color != null) {
                ColorUpdate color = mItems.get(position).color;
                // Brightness comes from the percentage, not from the stored color's value: hue
                // 120, saturation 1 and 50 percent give HSV value 0.5, a half-bright green
                // multiplied over the icon.
                float mergedValue = mItems.get(position).percentage / 100f;
                int hsvColor = Color.HSVToColor(new float[]{color.getH(), color.getS(), mergedValue});

                //the holder icon may be absent
                if (svh.row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                    svh.row.getLightingSelectableTop().getSlidingLayerHolderIcon()
                            .setColorFilter(hsvColor, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        LightEntityItem entity = mItems.get(holder.getAdapterPosition());
        boolean isDMXTanix = entity.isDMX() && !entity.isDMXTunableWhitesOnly();
        boolean shouldShowExtraOptions = entity.isSmartBulb() || isDMXTanix;
        // Flipped before the status recompute so the room status reflects the new state.
        entity.showSlider = !entity.showSlider;
        mRoomItem.status = atLeastOneActive();
        if (getItemViewType(holder.getAdapterPosition()) == TYPE_SWITCH_VIEW_HOLDER) {
            ((SwitchViewHolder) holder).toggleSlider(entity);
        } else if (getItemViewType(holder.getAdapterPosition()) == TYPE_DAYLIGHT_PLUS_VIEW_HOLDER) {
            // Daylight rows are forced on instead of toggled, overriding the flip above.
            entity.isSelectedAsDayLight = true;
            entity.showSlider = true;
        } else {
            ((SliderViewHolder) holder).toggleSlider(entity, shouldShowExtraOptions);
        }
    }

    public void setDayLightSelected(boolean isSelected) {
        this.isDaylightSelected = isSelected;
    }

    public void toggleDayLightModeSelected(boolean isApplied) {
        for (LightEntityItem item : mItems) {
            // Only daylight-capable entities change; all others keep their showSlider and daylight
            // flag.
            if (item.entity != null && item.entity.daylightCapable) {
                item.isSelectedAsDayLight = isApplied;
                item.showSlider = isApplied;
            }
        }
        // Rebinds every row so the new slider states and view types are drawn.
        notifyDataSetChanged();

        // handle if room item is not yet associated with checked status
        if (mRoomItem != null) {
            mRoomItem.status = atLeastOneActive();
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<LightEntityItem> getItems() {
        return mItems;
    }

    public void setOnColorControlClickedListener(OnColorControlClickedListener colorControlClickedListener) {
        listener = colorControlClickedListener;
    }

    /**
     * Swipeable dimmer row: while closed, the holder icon opens the options and the slider and
     * button listeners are live; while open, the icon closes them and the option icons are
     * clickable. open and close swap these listener sets so only one set is active at a time.
     */
    public class SliderViewHolder extends SlidingHolder {

        public SceneLightingSliderSelectableListItemView row;

        public SliderViewHolder(SceneLightingSliderSelectableListItemView row, View slider) {
            super(row);
            this.row = row;
            holderView = row.findViewById(R.id.holderView);
            slideOptions = this.row.findViewById(R.id.swiped_options);
            this.row.setLeftText(R.string.off);
            this.row.setRightText(R.string.high);

            initClickListeners();
            // close also runs initClickListeners after clearing option listeners, so a new holder
            // starts in the closed listener state.
            close(false);
        }

        /**
         * Is called by the adapter on bind view holder. Closes the slide options immediately.
         */
        public void bind() {
            close(false);
        }


        /**
         * For a whites-only DMX light: color false, whites true, warm glow false, so only the
         * whites icon shows. The color icon follows extraOptions (smart bulb or full-color DMX)
         * and warm glow shows only for full-color DMX; all three hide when the slider is off.
         */
        public void toggleSlider(LightEntityItem entity, boolean extraOptions) {
            showColorControlIcon = entity.isSmartBulb() || (entity.isDMX() && !entity.isDMXTunableWhitesOnly());
            showWhitesControlIcon = entity.is0To10Dual() || entity.isDMXTunableWhitesOnly();
            showWarmGlowControlIcon = entity.isDMX() && !entity.isDMXTunableWhitesOnly();

            row.setSliderMode(entity.showSlider, true, showColorControlIcon || showWhitesControlIcon || showWarmGlowControlIcon);
            row.setChecked(entity.showSlider);

            int extraOptionsVis = (extraOptions) ? VISIBLE : GONE;
            int whitesTanixVis = (!showWhitesControlIcon && !showColorControlIcon) ? GONE : VISIBLE;
            int warmGlowVis = (showWarmGlowControlIcon) ? VISIBLE : GONE;

            if (entity.showSlider) {
                // The tag carries the entity on the color icon itself.
                row.getColorControlIcon().setTag(entity);
                row.getColorControlIcon().setVisibility(extraOptionsVis);
                row.getWhitesControlIcon().setVisibility(whitesTanixVis);
                row.getWarmGlowControlIcon().setVisibility(warmGlowVis);
            } else {
                row.getColorControlIcon().setVisibility(GONE);
                row.getWhitesControlIcon().setVisibility(GONE);
                row.getWarmGlowControlIcon().setVisibility(GONE);
            }

            // The holder icon is marked selected by open, so a selected icon means the options are
            // open and are closed here without animation.
            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null &&
                    row.getLightingSelectableTop().getSlidingLayerHolderIcon().isSelected()) {
                close(false);
            }
        }

        /**
         * Prepares the slide options then call super.open
         *
         * @param immediate flag to determine whether or not to animate the opening of the
         *                  slide options or not.
         */
        @Override
        public void open(boolean immediate) {
            // The slider and button listeners are removed while open, so the row's progress and
            // button events are not written back until close restores them.
            super.open(immediate);
            clearListeners();
            initOptionsClickListeners();

            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                row.getLightingSelectableTop().getSlidingLayerHolderIcon().setSelected(true);
            }
        }

        /**
         * Prepares the view, then call the super close
         *
         * @param immediate flag to determine whether to animate the closing of the slide options
         */
        @Override
        public void close(boolean immediate) {
            // Option listeners are removed and closed-state listeners restored before the
            // superclass runs its close.
            clearOptionsListeners();
            initClickListeners();

            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                row.getLightingSelectableTop().getSlidingLayerHolderIcon().setSelected(false);
            }

            super.close(immediate);
        }

        private void initClickListeners() {
            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                row.getLightingSelectableTop().getSlidingLayerHolderIcon().setOnClickListener(
                        v -> open(true)
                );
            }

            row.setListeners(new SliderSelectableListItemView.EventListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags write back; the setProgress done in onBindViewHolder
                        // reports fromUser false and leaves the item alone.
                        mItems.get(getAdapterPosition()).percentage = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    row.setSliderMode(isChecked, true, false);
                    mRoomItem.status = atLeastOneActive();
                }
            });
        }

        private void initOptionsClickListeners() {
            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                row.getLightingSelectableTop().getSlidingLayerHolderIcon().setOnClickListener(
                        v -> close(true)
                );
            }

            row.getColorControlIcon().setOnClickListener(v -> {
                if (listener != null) {
                    final LightEntityItem lightEntityItem = mItems.get(getAdapterPosition());
                    // 0-10V lights open the white picker even from the color icon; all others open
                    // the true-image loader.
                    if (lightEntityItem.is0To10V()) {
                        listener.goToWhitePickerFragment(lightEntityItem, getAdapterPosition());
                    } else {
                        listener.goToTrueImageLoadFragment(lightEntityItem, getAdapterPosition());
                    }
                }
            });

            row.getWhitesControlIcon().setOnClickListener(v -> {
                if (listener != null) {
                    final LightEntityItem lightEntityItem = mItems.get(getAdapterPosition());
                    listener.goToWhitePickerFragment(lightEntityItem, getAdapterPosition());
                }
            });

            row.getWarmGlowControlIcon().setOnClickListener(v -> {
                if (listener != null) {
                    final LightEntityItem lightEntityItem = mItems.get(getAdapterPosition());
                    listener.goToWarmGlowPickerFragment(lightEntityItem, getAdapterPosition());
                }
            });
        }

        private void clearListeners() {
            row.setListeners(null);
        }

        /**
         * Undoes the option click handlers installed by open.
         */
        private void clearOptionsListeners() {
            if (row.getLightingSelectableTop().getSlidingLayerHolderIcon() != null) {
                row.getLightingSelectableTop().getSlidingLayerHolderIcon().setOnClickListener(null);
                // While the row is checked, the option icons are shown again with the toggleSlider
                // rules, except that the whites icon also shows for color lights; nothing is
                // hidden here.
                if (row.getLightingSelectableTop().isChecked()) {
                    LightEntityItem item = mItems.get(getAdapterPosition());
                    showColorControlIcon = (item.isDMX() && !item.isDMXTunableWhitesOnly()) || item.isSmartBulb();
                    showWhitesControlIcon = item.is0To10Dual() || item.isDMXTunableWhitesOnly();
                    showWarmGlowControlIcon = item.isDMX() && !item.isDMXTunableWhitesOnly();

                    if (showColorControlIcon) {
                        row.getColorControlIcon().setVisibility(VISIBLE);
                    }
                    if (showWhitesControlIcon || showColorControlIcon) {
                        row.getWhitesControlIcon().setVisibility(VISIBLE);
                    }
                    if (showWarmGlowControlIcon) {
                        row.getWarmGlowControlIcon().setVisibility(VISIBLE);
                    }
                }
            }

            // Runs whether or not the holder icon exists, so the option icons never keep handlers
            // once closed.
            row.getColorControlIcon().setOnClickListener(null);
            row.getWhitesControlIcon().setOnClickListener(null);
            row.getWarmGlowControlIcon().setOnClickListener(null);
        }
    }

    public class SwitchViewHolder extends ClickHolder {

        public ScenesRadioGroupSelectableListItemView row;

        public SwitchViewHolder(ScenesRadioGroupSelectableListItemView row, View listener) {
            super(row, listener);
            this.row = row;

            this.row.setLeftText(R.string.off);
            this.row.setRightText(R.string.on);

            this.row.setListeners(new ScenesRadioGroupSelectableListItemView.EventListener() {

                @Override
                public void onButtonToggled(int progress) {
                    // Maps the toggle to a percentage: progress 1 gives 1 (on), any other value
                    // gives 0 (off).
                    int percentage = progress == 1 ? 1 : 0;
                    mItems.get(getAdapterPosition()).percentage = percentage;
                    mRoomItem.status = atLeastOneActive();
                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    row.setSliderMode(isChecked, true);
                    mRoomItem.status = atLeastOneActive();
                }
            });
        }

        public void toggleSlider(LightEntityItem item) {
            // Animated switch to the item's current slider state, called after onHolderClicked
            // flipped showSlider.
            row.setSliderMode(item.showSlider, true);
            row.setChecked(item.showSlider);
        }
    }

    /**
     * Daylight-following row; it has no controls of its own.
     */
    public class SceneDayLightViewHolder extends ClickHolder {
        TextView titleTextView;
        TextView bottomTextView;
        ImageView daylightImageView;

        public SceneDayLightViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.lightNameTextView);
            bottomTextView = itemView.findViewById(R.id.dayLightFollowingTextView);
            daylightImageView = itemView.findViewById(R.id.dayLightIndicator);
        }

        public void bind(String title) {
            titleTextView.setText(title);
            bottomTextView.setVisibility(View.VISIBLE);
            // Binding any daylight row marks the room active, whatever the other items hold.
            mRoomItem.status = true;
        }
    }

    /**
     * Called with a picker result for the item at adapterPosition. mergedValue becomes the
     * percentage and brightness becomes previousBrightness, both rounded to 0 to 100: 0.456 gives
     * 46.
     */
    public void updateSelectedItem(ColorUpdate update, float mergedValue, float brightness, int adapterPosition, String mTrueImageCurve) {
        final LightEntityItem selectedLightEntityItem = mItems.get(adapterPosition);

        // RGBW values from hue, saturation and mergedValue, read as indexes 0 to 3 below; the DMX
        // flag is passed on to the conversion.
        List<Integer> colorData = ColorUtilsKt.convertHSVToRGBW(update.getH(), update.getS(), mergedValue, selectedLightEntityItem.isDMX());

        int kelvin;
        // Kelvin from the update is kept only from 2200 to 6000 inclusive; a value of 0 or 6500 is
        // replaced by one derived from the update's RGBW.
        if (2200 <= update.getKelvin() && update.getKelvin() <= 6000) {
            kelvin = update.getKelvin();
        } else {
            kelvin = ColorUtilsKt.rgbwToKelvin(update.getR(), update.getG(), update.getB(), update.getW());
        }

        // Keeps the update's HSV, fade and RGBW but stores the kelvin chosen above.
        selectedLightEntityItem.color = new ColorUpdate(update.getH(), update.getS(), update.getV(), update.getFade(),
                update.getR(), update.getG(), update.getB(), update.getW(), kelvin, false);
        selectedLightEntityItem.previousBrightness = Math.round(brightness * 100.0f);
        selectedLightEntityItem.currentCurve = mTrueImageCurve;
        selectedLightEntityItem.percentage = Math.round(mergedValue * 100.0f);

        // Event 7 is built with the new percentage; the branches below add values by light type.
        SavantMessages.ServiceRequest request = selectedLightEntityItem.entity.requestForEvent(7, selectedLightEntityItem.percentage);
        // 0-10V lights get only kelvin, DMX gets RGBW with kelvin and curve, and every other light
        // gets RGBW only.
        if (selectedLightEntityItem.is0To10V()) {
            // kelvin value
            selectedLightEntityItem.entity.addKelvinValue(request, kelvin);
        } else if (selectedLightEntityItem.isDMX()) {
            selectedLightEntityItem.entity.addColorWithKelvin(
                    request,
                    colorData.get(0),
                    colorData.get(1),
                    colorData.get(2),
                    colorData.get(3),
                    kelvin,
                    mTrueImageCurve
            );
        } else {
            selectedLightEntityItem.entity.addColor(
                    request,
                    colorData.get(0),
                    colorData.get(1),
                    colorData.get(2),
                    colorData.get(3)
            );
        }

        // The same object is already at this index, so the list contents do not change here.
        mItems.set(adapterPosition, selectedLightEntityItem);

        //refresh list with the update to the adapter, changing the color of the selectable
        notifyDataSetChanged();
    }
}
