/*
 * Drives a full-screen editor for one climate schedule: the cards in a pager and the points on a
 * horizontal timeline both show the same time-ordered set points for either temperature or
 * humidity, and saving sends the whole schedule as one request. The data model arrives as an
 * intent extra, and a master card list (mItems) is built from it once and then filtered by the
 * current kind. Card arrow presses, card closes, new-card requests and tab switches all change
 * that list and then rebuild the pager and redraw the timeline from it. A slide-up panel hosts the
 * name and days fragment, and closing it can swap in that fragment's edited model, which rebuilds
 * everything from the new set points.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.control.messaging.hvac.HVACRequests;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.cards.ScheduleCardItem;
import com.selrono.controlapp.cards.ScheduleCardView;
import com.selrono.controlapp.home.HomeGradientImageHelper;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.SetPointGroupModel;
import com.selrono.controlapp.widgets.hvac.scheduling.ScheduleTimeline;
import com.selrono.core.connection.SavantMessages;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Acts as the listener for toolbar clicks, card presses, plain button clicks, timeline point taps,
 * pager page changes and the fields fragment's close callbacks, so all editing events meet here.
 */
public class ScheduleEditorActivity extends ControlActivity implements SavantToolbar.OnToolbarItemClickedListener, SchedulerPageAdapter.SpecificCardAdapterListener, View.OnClickListener, ScheduleTimeline.SchedulePointCallback, ViewPager.OnPageChangeListener, ScheduleFieldsFragment.CloseCallback {

    /**
     * Panel that holds the fields fragment; its EXPANDED or COLLAPSED state decides what back and
     * the toolbar's left item do.
     */
    private SlidingUpPanelLayout mSlideLayout;
    protected SchedulerPageAdapter mAdapter;
    private SavantViewPager mViewPager;
    private HorizontalScrollView mScrollView;
    /**
     * False shows temperature cards and true shows humidity cards; buildCardItems filters on it,
     * so it must be set before any rebuild.
     */
    private boolean isHumidityMode;
    private ScheduleTimeline mTimeline;

    /**
     * Set by onEditFieldsPositiveCall just before onBackPressed, which reads it to choose whether
     * closing the panel applies the fragment's edits.
     */
    private boolean mModeUpdate;

    /**
     * Working copy of the schedule being edited; closeEditFields may replace it with the fields
     * fragment's model, and onCreate expects it as a parcelable extra.
     */
    private HVACSchedulerDataModel mDataModel;
    private SavantToolbar mToolbar;
    private SavantFontButton mTempButton;
    private SavantFontButton mHumidButton;
    /**
     * Supplies the allowed minimum and maximum for temperature and humidity, plus the gap buffer
     * used when arrows move dual set points.
     */
    private HVACBoundsModel mSPBoundsModel;
    /**
     * Fragment currently shown in the slide-up panel; null while the panel is collapsed through
     * closeEditFields.
     */
    private ScheduleFieldsFragment currentFieldsFragment;
    private View mLeftIndicator;
    private View mRightIndicator;
    /**
     * Master list of every card of both kinds; null means the next buildCardItems call rebuilds it
     * from the data model's set point lists.
     */
    private ArrayList<ScheduleCardItem> mItems;

    /**
     * Checked and cleared in onBackPressed to finish a new schedule outright instead of only
     * closing the panel.
     */
    private boolean backPressedFromNegative;
    /**
     * Formats each card's next-change label in 12-hour form, so 18:30 prints as 6:30 PM.
     */
    private DateTimeFormatter format;

    /**
     * Builds the screen from the intent's data model: toolbar, gradient background, tabs, pager of
     * cards, timeline, and for a new schedule an open fields panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_editor);
        getWindow().setWindowAnimations(R.style.WindowSlideInOutBottom);

        // Must be set before buildCardItems runs below, because building cards calls
        // applyNextDates, which prints times with this formatter.
        format = DateTimeFormat.forPattern("h:mm a");

        mToolbar = findViewById(R.id.tool_bar);
        mToolbar.withSurTitle(R.string.climate_schedule);
        mToolbar.setListener(this);
        mToolbar.getRightIcon().setColorFilter(ContextCompat.getColor(this, R.color.color03shade02));

        mSlideLayout = findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        ImageView backgroundImage = findViewById(com.selrono.controlapp.pro.R.id.background_image);
        int[] colors = {
                ContextCompat.getColor(this, R.color.grey00Overlay),
                ContextCompat.getColor(this, R.color.grey90Overlay),
        };
        float[] positions = {0, 1};
        Shader shader = new LinearGradient(0, 0, 1, 1, colors, positions, Shader.TileMode.CLAMP);
        // A two-stop gradient between the two overlay colours at positions 0 and 1, clamped at the
        // ends, drawn onto the background image.
        new HomeGradientImageHelper(shader, true).setImageTarget(backgroundImage, true);

        mDataModel = getIntent().getParcelableExtra("HVACSchedulerDataModel");

        // Runs before anything reads the entity, because the bounds, tabs, card modes and timeline
        // all take values from it.
        mDataModel.correctEntity();

        mSPBoundsModel = mDataModel.getBoundsModel();
        mTempButton = findViewById(R.id.temp_button);
        mLeftIndicator = findViewById(R.id.left_indicator);
        mTempButton.setOnClickListener(this);
        mHumidButton = findViewById(R.id.humid_button);
        mRightIndicator = findViewById(R.id.right_indicator);
        mHumidButton.setOnClickListener(this);

        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new SchedulerPageAdapter();
        mAdapter.setListener(this);
        // The first call fills mItems from the model and returns only temperature cards, since
        // isHumidityMode starts out false.
        ArrayList<ScheduleCardItem> items = buildCardItems();

        mAdapter.addAll(items, true);
        mViewPager.setAdapter(mAdapter);
        // Keeps three pages either side alive so neighbouring cards keep their state while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);
        // Side padding and page margin depend on tablet and orientation; with clipToPadding off,
        // neighbouring cards show in the padding on each side.
        if (Control.isTablet()) {
            if (Control.isLandscape()) {
                mViewPager.setPadding(getResources().getDimensionPixelOffset(R.dimen.column12), 0, getResources().getDimensionPixelOffset(R.dimen.column12), 0);
                mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.column02));
            } else {
                mViewPager.setPadding(getResources().getDimensionPixelOffset(R.dimen.column03), 0, getResources().getDimensionPixelOffset(R.dimen.column03), 0);
                mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.column01));
            }
        } else {
            mViewPager.setPadding(getResources().getDimensionPixelOffset(R.dimen.column02), 0, getResources().getDimensionPixelOffset(R.dimen.column02), 0);
            mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.column01));
        }
        mViewPager.setClipToPadding(false);
        mViewPager.addOnPageChangeListener(this);

        View pinnedView = findViewById(R.id.pinned_view);
        SavantFontButton acceptButton = pinnedView.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setAllCaps(true);
        acceptButton.setText(getString(R.string.save));
        acceptButton.setOnClickListener(this);

        SavantFontButton rejectButton = pinnedView.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        rejectButton.setVisibility(View.VISIBLE);
        rejectButton.setText(getString(R.string.cancel));
        rejectButton.setOnClickListener(this);
        // Hides a tab whose kind has no set points on the entity.
        updateTabs();

        mScrollView = findViewById(R.id.scroll_view);
        // The timeline starts on the temperature range with the first point selected, matching the
        // pager, which opens on temperature cards at index 0.
        mTimeline = new ScheduleTimeline(this, mDataModel.getEntity(), isHumidityMode);
        mTimeline.setId(android.R.id.content);
        mTimeline.setCallback(this);
        // Calls buildCardItems again rather than reusing items; both lists hold the same card
        // objects from mItems, so edits made through either one are seen by the other.
        mTimeline.setItems((int) mSPBoundsModel.temperatureMinPoint, (int) mSPBoundsModel.temperatureMaxPoint, false, mDataModel.getMode(), buildCardItems(), 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mScrollView.addView(mTimeline, params);

        // A new schedule opens straight into the fields panel with a default name, the fragment in
        // its non-edit form, and the toolbar switched to a back arrow and settings title.
        if (mDataModel.isNewSchedule()) {
            mDataModel.setNewName(getString(R.string.climate_schedule_new));
            currentFieldsFragment = ScheduleFieldsFragment.newInstance(mDataModel, false);
            // The fragment gets a weak reference back to this activity as its close callback.
            currentFieldsFragment.setCloseCallback(new WeakReference<ScheduleFieldsFragment.CloseCallback>(this));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_anchor, currentFieldsFragment).commit();
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            mToolbar.withLeftIcon(R.drawable.ic_left_48, true);
            mToolbar.getLeftText().setVisibility(View.GONE);
            mToolbar.getRightIcon().setVisibility(View.GONE);
            mToolbar.withSurTitle(R.string.schedule);
            mToolbar.withTitle(R.string.settings);
        } else {
            mToolbar.withTitle(mDataModel.getName());
        }
    }

    /**
     * Check which tabs to show based on Entity variables
     */
    private void updateTabs() {
        // Each tab is visible only when the entity reports more than zero set points of that kind;
        // a count of zero hides it.
        if (mDataModel.getEntity().tempSPCount > 0) {
            findViewById(R.id.left_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.left_tab).setVisibility(View.GONE);
        }

        if (mDataModel.getEntity().humiditySPCount > 0) {
            findViewById(R.id.right_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.right_tab).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the cards of the current kind, sorted by the card type's natural ordering, with
     * next-change labels filled in. Humidity cards are the layout types whose enum ordinal is at
     * or after MODE_HUMIDITY. The returned list is new each call, but its cards are the same
     * objects held in mItems, so changing a returned card changes the master list too.
     */
    public ArrayList<ScheduleCardItem> buildCardItems() {
        ArrayList<ScheduleCardItem> cardItems = new ArrayList<>();
        // Building from the model happens only when mItems is null: on first use and after
        // closeEditFields clears it. Otherwise cards added or closed in mItems are kept.
        if (mItems == null) {
            for (int i = 0; i < mDataModel.getTemperatureSetPoints().size(); i++) {
                ScheduleCardItem item = new ScheduleCardItem();
                // Every temperature card gets the same layout type, taken from the schedule's
                // single mode and the service type.
                item.layoutMode = generateMode(mDataModel, false);
                item.mSetPoints = mDataModel.getTemperatureSetPoints().get(i);
                cardItems.add(item);
            }

            for (int i = 0; i < mDataModel.getHumiditySetPoints().size(); i++) {
                ScheduleCardItem item = new ScheduleCardItem();
                item.layoutMode = generateMode(mDataModel, true);
                item.mSetPoints = mDataModel.getHumiditySetPoints().get(i);
                cardItems.add(item);
            }
            // Copies the list, so removals from the master list do not affect the list returned on
            // this first call.
            mItems = new ArrayList<>(cardItems);
        }
        ArrayList<ScheduleCardItem> validCardItems = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            // Keeps a card only when its humidity-ness equals the current mode, e.g. a MODE_COOL
            // card shows only while isHumidityMode is false.
            if ((mItems.get(i).layoutMode.ordinal() >= HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY.ordinal()) == isHumidityMode) {
                validCardItems.add(mItems.get(i));
            }
        }
        Collections.sort(validCardItems);
        // Labels are computed on the filtered, sorted list, so each card points to the next card
        // of the same kind.
        applyNextDates(validCardItems);
        return validCardItems;
    }

    /**
     * Chooses how a card is laid out. For temperature the model's mode selects auto (0), heat (1)
     * or cool (2), using the single set point variant when the service is a single set point
     * climate service; any other mode value falls back to MODE_AUTO. For humidity the entity's
     * humidity set point count decides: 2 gives the dual layout, 1 gives dehumidify, humidify or
     * plain humidity by the entity's flags, and any other count gives MODE_HUMIDITY.
     */
    public HVACSchedulerDataModel.CardLayoutType generateMode(HVACSchedulerDataModel model, boolean isHumidity) {
        if (!isHumidity) {
            if (ServiceGrouping.isSingleSetPointClimateService(model.getEntity().service.serviceID)) {
                switch (model.getMode()) {
                    case 0: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_AUTO_SINGLESET;
                    }
                    case 1: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_HEAT_SINGLESET;
                    }
                    case 2: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_COOL_SINGLESET;
                    }
                }
            } else {
                switch (model.getMode()) {
                    case 0: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_AUTO;
                    }
                    case 1: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_HEAT;
                    }
                    case 2: {
                        return HVACSchedulerDataModel.CardLayoutType.MODE_COOL;
                    }
                }
            }
            return HVACSchedulerDataModel.CardLayoutType.MODE_AUTO;
        } else {
            if (model.getEntity().humiditySPCount == 2) {
                return HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY;
            } else if (model.getEntity().humiditySPCount == 1 && mDataModel.getEntity().hasDehumidify) {
                return HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_DEHUMIDIFY;
            } else if (model.getEntity().humiditySPCount == 1 && mDataModel.getEntity().hasHumidify) {
                return HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDIFY;
            } else if (model.getEntity().humiditySPCount == 1) {
                return HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDITY;
            } else {
                return HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY;
            }
        }
    }

    /**
     * When the panel is expanded, back closes it, keeping the fragment's edits only if mModeUpdate
     * is set; when it is collapsed, back leaves the screen. With no panel, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mSlideLayout != null) {
            if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (mDataModel.isNewSchedule() && backPressedFromNegative) {
                    backPressedFromNegative = false;
                    finish();
                } else if (mModeUpdate) {
                    closeEditFields(true);
                } else {
                    closeEditFields(false);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Collapses the fields panel and restores the toolbar. With updateMode it takes the fragment's
     * edited model, corrects set points if the mode changed, and rebuilds every card and the
     * timeline from that model. It needs currentFieldsFragment to be set, as it is by whatever
     * expanded the panel, and clears it at the end.
     */
    private void closeEditFields(boolean updateMode) {
        mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mToolbar.withLeftText(R.string.edit, true);
        mToolbar.getRightIcon().setVisibility(View.VISIBLE);
        mToolbar.withSurTitle(R.string.climate_schedule);

        if (updateMode) {
            // Save new set points
            int currentMode = mDataModel.getMode();
            // Reads the mode before replacing the model so the old and new modes can be compared.
            mDataModel = currentFieldsFragment.getDataModel();
            int newMode = mDataModel.getMode();
            if (currentMode != newMode) {
                // Only a mode change calls the correction, which receives the bounds and both mode
                // numbers.
                HVACSchedulerDataModel.correctSetPointsOnModeChange(mSPBoundsModel, mDataModel, currentMode, newMode);
            }

            // Update toolbar title
            if (mDataModel.getNewName() != null) {
                // An empty new name falls back to the stored name, so the title is never blank
                // because of a cleared field.
                if (!mDataModel.getNewName().isEmpty()) {
                    mToolbar.withTitle(mDataModel.getNewName());
                } else {
                    mToolbar.withTitle(mDataModel.getName());
                }
            } else {
                mToolbar.withTitle(mDataModel.getName());
            }

            // Clearing the master list makes buildCardItems rebuild every card from the new model,
            // so cards added or closed before this point are replaced by the model's own set point
            // lists.
            mItems = null;
            updateTabs();
            mAdapter.clear();
            mAdapter.addAll(buildCardItems(), true);
            mTimeline.removeAllViewsInLayout();
            mTimeline.requestLayout();
            // The timeline range follows the visible kind, and selection stays on the pager's
            // current index instead of jumping back to the first card.
            mTimeline.setItems(isHumidityMode ? (int) mSPBoundsModel.humidityMinPoint : (int) mSPBoundsModel.temperatureMinPoint, isHumidityMode ? (int) mSPBoundsModel.humidityMaxPoint : (int) mSPBoundsModel.temperatureMaxPoint, isHumidityMode, mDataModel.getMode(), buildCardItems(), mViewPager.getCurrentItem());
            mTimeline.setUpChildren();
        }
        // Runs in both cases, so the panel's fragment is removed whether or not its edits were
        // applied.
        getSupportFragmentManager().beginTransaction().remove(currentFieldsFragment).commit();
        currentFieldsFragment = null;
    }

    /**
     * The left item toggles the fields panel (or leaves when it is already open); the right item
     * adds a new card of the visible kind.
     */
    @Override
    public void onToolbarItemClicked(View iconPressed, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                // Edit schedule name/repeating days
                if (mSlideLayout != null) {
                    if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        // Opens the fields fragment in its edit form on the current model, and
                        // hides the toolbar items that would conflict while it is open.
                        currentFieldsFragment = ScheduleFieldsFragment.newInstance(mDataModel, true);
                        currentFieldsFragment.setCloseCallback(new WeakReference<ScheduleFieldsFragment.CloseCallback>(this));
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment_anchor, currentFieldsFragment).commit();
                        mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        mToolbar.getLeftText().setVisibility(View.GONE);
                        mToolbar.getRightIcon().setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
                break;
            case RIGHT:
                LocalTime nextTime;
                if (!mAdapter.isEmpty()) {
                    // The new card's time is three hours after the last card with the minutes set
                    // to zero; for example a last card at 21:45 gives 00:00, because LocalTime
                    // wraps past midnight.
                    ScheduleCardItem scheduleCardItem = mAdapter.getItem(mAdapter.getCount() - 1);
                    nextTime = scheduleCardItem.mSetPoints.time.plusHours(3).withMinuteOfHour(0);
                    // Walks cards from the first one and adds 15 minutes each time the candidate
                    // equals that card's time, stopping at the first card that differs. So with
                    // cards at 06:00 and 06:15 and a candidate of 06:00, it becomes 06:30.
                    for (int i = 0; i < mAdapter.getCount() && nextTime.getHourOfDay() == mAdapter.getItem(i).mSetPoints.time.getHourOfDay() && nextTime.getMinuteOfHour() == mAdapter.getItem(i).mSetPoints.time.getMinuteOfHour(); i++) {
                        nextTime = nextTime.plusMinutes(15);
                    }
                } else {
                    nextTime = ClimateUtils.getCorrectLocalTime();
                }

                SetPointGroupModel model;
                if (!mAdapter.isEmpty()) {
                    // With cards present, the new card copies the set points of the card in view
                    // and gets only the new time.
                    ScheduleCardItem item = mAdapter.getItem(mViewPager.getCurrentItem());
                    model = new SetPointGroupModel(item.mSetPoints, nextTime);
                } else {
                    float[] points;
                    if (!isHumidityMode) {
                        // With no cards, the starting values come from the bounds model's valid
                        // points, read as lower at index 0, upper at 1 and desired at 2.
                        points = mSPBoundsModel.getValidPoints(false);
                    } else {
                        points = mSPBoundsModel.getValidPoints(true);
                    }
                    float lower = points[0];
                    float upper = points[1];
                    float desired = points[2];
                    // For a climate service not using the humidity-only layout, the card starts
                    // from the lower and upper values; otherwise both bounds are 0 and only the
                    // desired point is set.
                    if (ServiceGrouping.isClimateService(mDataModel.getEntity().service.serviceID, false) && generateMode(mDataModel, isHumidityMode) != HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDITY) {
                        model = new SetPointGroupModel(lower, upper, nextTime, isHumidityMode);
                    } else {
                        model = new SetPointGroupModel(0, 0, nextTime, isHumidityMode);
                        model.desiredPoint = desired;
                    }
                }
                ScheduleCardItem item = ScheduleCardItem.newCard(model, generateMode(mDataModel, isHumidityMode));
                // Adding to the master list keeps the card through later rebuilds; the adapter is
                // then refilled and sorted so the card lands in time order.
                mItems.add(item);
                mAdapter.clear();
                mAdapter.addAll(buildCardItems(), false);
                sort();
                break;
        }
    }

    /**
     * Changing a time only marks the card; the list is resorted later, when the card's time button
     * is pressed again.
     */
    @Override
    public void onCardItemTimeChanged(ScheduleCardItem item, LocalTime newTime) {
        item.mSetPoints.time = newTime;
        item.needsSort = true;
    }

    /**
     * Applies one press on a card. An arrow press tries each matching layout type in turn, changes
     * one value by exactly 1 if the range allows, updates the card view and breaks; a press that
     * hits a limit changes nothing. Moves that change a drawn value redraw the timeline at the
     * end. The time button toggles date selection and sorts if a time changed, and close removes
     * the card everywhere.
     */
    @Override
    public void onCardItemPressed(ScheduleCardItem item, CardView view, int id) {
        boolean needsTimelineRefresh = false;
        // The same temperature buffer is the minimum gap used for both temperature and humidity
        // dual set points below.
        int buffer = mSPBoundsModel.temperaturePointBuffer;
        float tempUpper = mSPBoundsModel.temperatureMaxPoint;
        float humiUpper = mSPBoundsModel.humidityMaxPoint;
        float tempLower = mSPBoundsModel.temperatureMinPoint;
        float humiLower = mSPBoundsModel.humidityMinPoint;

        // The id is taken as an index into the card's press enum, so it must be in range for that
        // enum.
        switch (ScheduleCardView.CardPresses.values()[id]) {
            case RIGHT_ARROW_UP:
                // HUMIDITY Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY) && (item.mSetPoints.upperBound < humiUpper)) {
                    item.mSetPoints.upperBound++;
                    ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                // TEMPERATURE Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO) && (item.mSetPoints.upperBound < tempUpper)) {
                    item.mSetPoints.upperBound++;
                    ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_COOL) && (item.mSetPoints.upperBound < tempUpper)) {
                    item.mSetPoints.upperBound++;
                    ((ScheduleCardView) view).withCoolMode(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_COOL_SINGLESET) && (item.mSetPoints.desiredPoint < tempUpper)) {
                    item.mSetPoints.desiredPoint++;
                    ((ScheduleCardView) view).withSingleSetPointTempCool(item.mSetPoints);
                    break;
                }
                // Dehumidify
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_DEHUMIDIFY) && (item.mSetPoints.upperBound < humiUpper)) {
                    item.mSetPoints.upperBound++;
                    ((ScheduleCardView) view).withDehumidifyOnly(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                break;
            case RIGHT_ARROW_DOWN:
                // HUMIDITY Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY)) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (lowSP >= humiLower)) {
                        item.mSetPoints.upperBound--;
                        ((ScheduleCardView) view).withDualSetPointHumid(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (lowSP > humiLower) {
                        item.mSetPoints.upperBound--;
                        item.mSetPoints.lowerBound--;
                        ((ScheduleCardView) view).withDualSetPointHumid(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                // TEMPERATURE Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO)) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (lowSP >= tempLower)) {
                        item.mSetPoints.upperBound--;
                        ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (lowSP > tempLower) {
                        item.mSetPoints.upperBound--;
                        item.mSetPoints.lowerBound--;
                        ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_COOL) && (item.mSetPoints.upperBound > tempLower)) {
                    item.mSetPoints.upperBound--;
                    ((ScheduleCardView) view).withCoolMode(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_COOL_SINGLESET) && (item.mSetPoints.desiredPoint > tempLower)) {
                    item.mSetPoints.desiredPoint--;
                    ((ScheduleCardView) view).withSingleSetPointTempCool(item.mSetPoints);
                    break;
                }
                // Dehumidify
                if (item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_DEHUMIDIFY) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (lowSP >= humiLower)) {
                        item.mSetPoints.upperBound--;
                        ((ScheduleCardView) view).withDehumidifyOnly(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (lowSP > humiLower) {
                        item.mSetPoints.upperBound--;
                        item.mSetPoints.lowerBound--;
                        ((ScheduleCardView) view).withDehumidifyOnly(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                break;
            case LEFT_ARROW_UP:
                // TEMPERATURE Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO)) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (highSP <= tempUpper)) {
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (highSP < tempUpper) {
                        item.mSetPoints.upperBound++;
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HEAT) && (item.mSetPoints.lowerBound < tempUpper)) {
                    item.mSetPoints.lowerBound++;
                    ((ScheduleCardView) view).withHeatMode(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HEAT_SINGLESET) && (item.mSetPoints.desiredPoint < tempUpper)) {
                    item.mSetPoints.desiredPoint++;
                    ((ScheduleCardView) view).withSingleSetPointTempHeat(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO_SINGLESET) && (item.mSetPoints.desiredPoint < tempUpper)) {
                    item.mSetPoints.desiredPoint++;
                    ((ScheduleCardView) view).withSingleSetPointTempAuto(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                // HUMIDITY Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY)) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (highSP <= humiUpper)) {
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withDualSetPointHumid(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (highSP < humiUpper) {
                        item.mSetPoints.upperBound++;
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withDualSetPointHumid(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDITY) && (item.mSetPoints.desiredPoint < humiUpper)) {
                    item.mSetPoints.desiredPoint++;
                    ((ScheduleCardView) view).withHumidityOnly(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                // Humidify
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDIFY)) {
                    float lowSP = item.mSetPoints.lowerBound;
                    float highSP = item.mSetPoints.upperBound;
                    if (((highSP - lowSP) > buffer) && (highSP <= humiUpper)) {
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withHumidifyOnly(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    } else if (highSP < humiUpper) {
                        item.mSetPoints.upperBound++;
                        item.mSetPoints.lowerBound++;
                        ((ScheduleCardView) view).withHumidifyOnly(item.mSetPoints);
                        needsTimelineRefresh = true;
                        break;
                    }
                }
                break;
            case LEFT_ARROW_DOWN:
                // TEMPERATURE Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO) && (tempLower < item.mSetPoints.lowerBound)) {
                    item.mSetPoints.lowerBound--;
                    ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HEAT) && (tempLower < item.mSetPoints.lowerBound)) {
                    item.mSetPoints.lowerBound--;
                    ((ScheduleCardView) view).withHeatMode(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HEAT_SINGLESET) && (item.mSetPoints.desiredPoint > tempLower)) {
                    item.mSetPoints.desiredPoint--;
                    ((ScheduleCardView) view).withSingleSetPointTempHeat(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_AUTO_SINGLESET) && (item.mSetPoints.desiredPoint > tempLower)) {
                    item.mSetPoints.desiredPoint--;
                    ((ScheduleCardView) view).withSingleSetPointTempAuto(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                // HUMIDITY Mode
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY) && (humiLower < item.mSetPoints.lowerBound)) {
                    item.mSetPoints.lowerBound--;
                    ((ScheduleCardView) view).withDualSetPointTemp(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDITY) && (humiLower < item.mSetPoints.desiredPoint)) {
                    item.mSetPoints.desiredPoint--;
                    ((ScheduleCardView) view).withHumidityOnly(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                // Humidify
                if ((item.layoutMode == HVACSchedulerDataModel.CardLayoutType.MODE_HUMIDITY_HUMIDIFY) && (humiLower < item.mSetPoints.lowerBound)) {
                    item.mSetPoints.lowerBound--;
                    ((ScheduleCardView) view).withHumidifyOnly(item.mSetPoints);
                    needsTimelineRefresh = true;
                    break;
                }
                break;
            case RIGHT_BUTTON_TIME:
                // Each press flips the card between its start-date and end-date selection views,
                // based on the card's current flag.
                if (!item.selectDate) {
                    ((ScheduleCardView) view).withDateSelection(item.mSetPoints.time);
                } else {
                    ((ScheduleCardView) view).withEndDateSelection(item.mSetPoints.time);
                }
                item.selectDate = !item.selectDate;
                // This is where a time change made through onCardItemTimeChanged gets applied to
                // the card order.
                if (item.needsSort) {
                    sort();
                }
                break;
            case CLOSE_CARD:
                // Removes the card from the master list first, so the rebuild that follows leaves
                // it out.
                mItems.remove(item);
                mAdapter.getItems().clear();
                mAdapter.addAll(buildCardItems(), false);
                sort();
                break;
        }
        // Each press that sets the flag rebuilds the timeline from the adapter's cards and then
        // selects the point for the page in view.
        if (needsTimelineRefresh) {
            mTimeline.removeAllViewsInLayout();
            mTimeline.refreshItems(mAdapter.getItems());
            mTimeline.setUpChildren();
            mTimeline.setCurrentSelected(mViewPager.getCurrentItem());
        }
    }

    /**
     * Save gathers the model and the cards of both kinds into one schedule object, sends it as a
     * single request and closes. Cancel just closes. The two tab buttons switch the visible kind
     * and rebuild the cards and timeline, but only when the kind actually changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.positive_button:
                // Clear out name field if it is empty or unchanged
                if (mDataModel.getNewName() != null) {
                    // An empty name, or one equal to the stored name, is cleared so the schedule
                    // is saved under its current name without a rename.
                    if (mDataModel.getNewName().isEmpty()) {
                        mDataModel.setNewName(null);
                    } else if (mDataModel.getNewName().equals(mDataModel.getName())) {
                        mDataModel.setNewName(null);
                    }
                }
                // Save Schedules to Control
                SavantSchedule savantSchedule = new SavantSchedule(mSPBoundsModel);
                // A rename of an existing schedule also sends the old name; a new schedule sends
                // only its new name.
                if (mDataModel.getNewName() != null) {
                    savantSchedule.setScheduleName(mDataModel.getNewName());
                    if (!mDataModel.isNewSchedule()) {
                        savantSchedule.setOldScheduleName(mDataModel.getName());
                    }
                } else {
                    savantSchedule.setScheduleName(mDataModel.getName());
                }

                // An all-year schedule sends only the flag; otherwise start and end dates are
                // converted to timestamps.
                if (mDataModel.getDaySchedule().isAllYear()) {
                    savantSchedule.allYear = mDataModel.getDaySchedule().isAllYear();
                } else {
                    savantSchedule.setStartDate(ClimateUtils.dateToTimeStamp(mDataModel.getDaySchedule().getStartDate()));
                    savantSchedule.setEndDate(ClimateUtils.dateToTimeStamp(mDataModel.getDaySchedule().getEndDate()));
                }

                // Days go into a sorted set and zones into a hash set, so duplicates collapse and
                // days are sent in order.
                savantSchedule.days = new TreeSet<>(mDataModel.getDaySchedule().getSelectedDays());
                savantSchedule.zones = new HashSet<>(mDataModel.getSelectedZones());
                // Mode 1 is heat, mode 2 is cool, and any other value, including 0, is saved as
                // Auto.
                if (mDataModel.getMode() == 1) {
                    savantSchedule.hvacMode = "Heat";
                } else if (mDataModel.getMode() == 2) {
                    savantSchedule.hvacMode = "Cool";
                } else {
                    savantSchedule.hvacMode = "Auto";
                }

                // Set point times are sent in 24-hour form with seconds, so 6:30 PM becomes
                // 18:30:00.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss");

                // Flips the mode flag so buildCardItems returns the humidity cards; it is set back
                // to false before the temperature pass below.
                isHumidityMode = true;
                List<ScheduleCardItem> items = buildCardItems();
                // The entity's humidity set point type decides which values each humidity card
                // sends; the unused bound is sent as 0.
                SetPointGroupModel.SetPointType type = SetPointGroupModel.getSetPointTypeFromHVACEntity(mDataModel.getEntity(), true);
                if (items != null) {
                    savantSchedule.humiditySetPoints = new ArrayList<>();
                    for (ScheduleCardItem item : items) {
                        switch (type) {
                            case DUAL_SETPOINTS:
                                savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), item.mSetPoints.lowerBound, item.mSetPoints.upperBound);
                                break;
                            case ONLY_LOWER:
                                savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedLowerBound(), 0);
                                break;
                            case ONLY_UPPER:
                                savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), 0, item.mSetPoints.getRoundedUpperBound());
                                break;
                            case ONLY_DESIRED:
                                // For a single desired value the card's desired point is sent if
                                // present, otherwise its lower bound, otherwise its upper bound.
                                if (item.mSetPoints.desiredPoint != null) {
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedDesiredPoint());
                                } else if (item.mSetPoints.lowerBound != null) {
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedLowerBound());
                                } else {
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.HUMIDITY, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedUpperBound());
                                }
                                break;
                        }
                    }
                }

                isHumidityMode = false;
                items = buildCardItems();
                if (items != null) {
                    savantSchedule.temperatureSetPoints = new ArrayList<>();
                    // Temperature cards send values by service type and mode: a dual set point
                    // service sends both bounds in auto (0), only the upper in cool (2) and only
                    // the lower in heat (1); any other mode adds no point. A single set point
                    // service always sends the rounded desired point.
                    for (ScheduleCardItem item : items) {
                        // Single Set Point Service Check
                        if (!ServiceGrouping.isSingleSetPointClimateService(mDataModel.getEntity().service.serviceID)) {
                            // Dual Set Points
                            switch (mDataModel.getMode()) {
                                case 0:
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.TEMPERATURE, formatter.print(item.mSetPoints.time), item.mSetPoints.lowerBound, item.mSetPoints.upperBound);
                                    break;
                                case 2:
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.TEMPERATURE, formatter.print(item.mSetPoints.time), 0, item.mSetPoints.getRoundedUpperBound());
                                    break;
                                case 1:
                                    savantSchedule.addSetPoint(SavantSchedule.SetPointType.TEMPERATURE, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedLowerBound(), 0);
                                    break;
                            }
                        } else {
                            // Single Set Point
                            savantSchedule.addSetPoint(SavantSchedule.SetPointType.TEMPERATURE, formatter.print(item.mSetPoints.time), item.mSetPoints.getRoundedDesiredPoint());
                        }
                    }
                }
                // Active state and UID come from the model, and the request is sent on the shared
                // control connection before the screen finishes.
                savantSchedule.active = mDataModel.getActive();
                savantSchedule.setUID(mDataModel.getUID());
                SavantMessages.DISRequest request = HVACRequests.saveSchedulePropertiesRequest(savantSchedule);
                Savant.control.sendMessage(request);
                finish();
                break;
            case com.selrono.controlapp.pro.R.id.negative_button:
                finish();
                break;
            // Switching to temperature rebuilds the adapter and timeline on the temperature range
            // with the first point selected, then swaps the tab colours and indicators.
            case R.id.temp_button:
                if (isHumidityMode) {
                    isHumidityMode = false;
                    mAdapter.clear();
                    mAdapter.addAll(buildCardItems(), true);
                    mTimeline.removeAllViewsInLayout();
                    mTimeline.requestLayout();
                    mTimeline.setItems((int) mSPBoundsModel.temperatureMinPoint, (int) mSPBoundsModel.temperatureMaxPoint, isHumidityMode, mDataModel.getMode(), buildCardItems(), 0);
                    mTimeline.setUpChildren();
                    mTempButton.setTextColor(ContextCompat.getColor(this, R.color.color01shade01));
                    mHumidButton.setTextColor(ContextCompat.getColor(this, R.color.color03shade02));
                    mRightIndicator.setVisibility(View.INVISIBLE);
                    mLeftIndicator.setVisibility(View.VISIBLE);
                }
                break;
            // Switching to humidity does the same with the humidity range; pressing the tab that
            // is already showing does nothing.
            case R.id.humid_button:
                if (!isHumidityMode) {
                    isHumidityMode = true;
                    mAdapter.clear();
                    mAdapter.addAll(buildCardItems(), true);
                    mTimeline.removeAllViewsInLayout();
                    mTimeline.requestLayout();
                    mTimeline.setItems((int) mSPBoundsModel.humidityMinPoint, (int) mSPBoundsModel.humidityMaxPoint, isHumidityMode, mDataModel.getMode(), buildCardItems(),  0);
                    mTimeline.setUpChildren();
                    mTempButton.setTextColor(ContextCompat.getColor(this, R.color.color03shade02));
                    mHumidButton.setTextColor(ContextCompat.getColor(this, R.color.color01shade01));
                    mRightIndicator.setVisibility(View.VISIBLE);
                    mLeftIndicator.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * A tap on a timeline point other than the current one pages the pager to it when the index is
     * in range, and the pager's page change then updates the timeline's selection. A tap on the
     * current point just selects it again.
     */
    @Override
    public void onPointClicked(int whichPoint) {
        if (whichPoint != mViewPager.getCurrentItem()) {
            if (whichPoint <= mAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(whichPoint, true);
            }
        } else {
            mTimeline.setCurrentSelected(whichPoint);
        }

    }

    /**
     * Centres the scroll view on the middle of a span: target = start + offset / 2 − half the view
     * width. For example start 400, offset 100 and width 600 give 450 − 300, so it scrolls to x =
     * 150 and keeps its vertical scroll.
     */
    @Override
    public void computeScroll(float start, int offset) {
        int width = mScrollView.getWidth() / 2;
        float result = (float) (start + (offset * .5));
        mScrollView.smoothScrollTo((int) (result - width), mScrollView.getScrollY());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the timeline's selected point in step with the card in view, whether the page changed
     * by swiping or by onPointClicked.
     */
    @Override
    public void onPageSelected(int position) {
        mTimeline.setCurrentSelected(position);
    }

    /**
     * Sorts the adapter's cards in place and recomputes their next-change labels. It reads the
     * index to return to before notifying the adapter, then pages there after 500 ms so the
     * reordered pages are in place first, and redraws the timeline from the sorted cards.
     */
    public void sort() {
        Collections.sort(mAdapter.getItems());
        applyNextDates(mAdapter.getItems());
        final int findPrevious = mAdapter.findPreviousCurrent();
        mAdapter.notifyDataSetChanged();
        mViewPager.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(findPrevious, true);
            }
        }, 500);
        mTimeline.removeAllViewsInLayout();
        mTimeline.refreshItems(mAdapter.getItems());
        mTimeline.setUpChildren();
    }

    /**
     * Sets each card's nextDate to the formatted time of the card after it, and the last card's to
     * the first card's time, so the labels wrap around the day. For example cards at 06:00 and
     * 18:30 get "6:30 PM" and "6:00 AM". An empty list is left unchanged.
     */
    public void applyNextDates(ArrayList<ScheduleCardItem> items) {
        for (int n = 0; n < items.size(); n++) {
            items.get(n).nextDate = getNextDate(items, n);
        }
    }

    /**
     * Expects a non-empty list and an index within it; the last index wraps to item 0.
     */
    public String getNextDate(ArrayList<ScheduleCardItem> items, int currentPosition) {
        if (currentPosition < items.size() - 1) {
            return format.print(items.get(currentPosition + 1).mSetPoints.time);
        } else
            return format.print(items.get(0).mSetPoints.time);
    }

    /**
     * The new-schedule fields panel's cancel leaves the editor, since there is no schedule to go
     * back to.
     */
    @Override
    public void onNewFieldsNegativeCall() {
        finish();
    }

    /**
     * Closing the fields panel this way always discards the fragment's edits.
     */
    @Override
    public void onEditFieldsCloseFieldsCall() {
        closeEditFields(false);
    }

    /**
     * The flag is stored before calling onBackPressed because that method reads it to decide
     * whether closeEditFields applies the fragment's model.
     */
    @Override
    public void onEditFieldsPositiveCall(boolean modeUpdated) {
        mModeUpdate = modeUpdated;

        onBackPressed();
    }
}
