/*
 * Runs a climate screen: a pager of ClimateControlPage views, one per zone, with a toolbar titled
 * by the current zone, a home/away bottom sheet, a sliding schedule panel and a layer for picking
 * a thermostat. The ClimateControlPresenter pushes state in through setToolbarModels, setUIModels,
 * setBackgroundState, scheduleUpdate and publishSchedules, and user input flows back through the
 * listener callbacks to presenter methods. The inner LocalPagerAdapter builds and caches page
 * views and links each one to the presenter while it is attached. currentPageSelection is shared
 * by the page listener, saved state and setPage, so a recreated activity returns to its zone.
 * onCreate binds views before bindUI, whose adapter and listeners the presenter-facing methods
 * rely on.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlMVPActivity;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.climate.scheduling.SavantScheduleModel;
import com.selrono.controlapp.services.hvac.climate.scheduling.ScheduleEditorActivity;
import com.selrono.controlapp.services.hvac.climate.scheduling.SelectClimateScheduleAdapter;
import com.selrono.controlapp.services.hvac.climate.scheduling.SelectClimateScheduleFragment;
import com.selrono.controlapp.view.slidinglayer.SlidingLayoutWrapper;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.dialog.BottomSheet;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nucleus5.factory.RequiresPresenter;

import savant.savantmvp.model.environmental.climate.HVACState;
import savant.savantmvp.model.environmental.climate.HomeAwayStatus;

/**
 * RequiresPresenter names the presenter type that getPresenter() returns; the implemented
 * interfaces receive callbacks from the options sheet, the schedule list, the home/away radio
 * group and the distribution layer.
 */
@RequiresPresenter(ClimateControlPresenter.class)
public class ClimateControlActivity extends ControlMVPActivity<ClimateControlPresenter> implements SavantToolbar.OnToolbarItemClickedListener, ClimateOptionsViewController.ClimateViewControllerCallback, SelectClimateScheduleAdapter.ScheduleAdapterCallback, RadioGroup.OnCheckedChangeListener, ClimateDistributionViewController.OnThermostatDistributionSelected {

    @BindView(R.id.distribution_layer) protected SlidingLayer distributionLayer;
    @BindView(R.id.sliding_container) protected SlidingUpPanelLayout slideLayout;
    @BindView(R.id.overlay) protected View overlay;
    @BindView(R.id.slide_overlay) protected View slideOverlay;
    @BindView(R.id.tool_bar) protected SavantToolbar toolbar;
    @BindView(R.id.view_pager) protected SavantViewPager viewPager;
    /**
     * Created in bindUI; setUIModels, setPage and the sheet callback read it.
     */
    private LocalPagerAdapter pagerAdapter;
    @BindView(R.id.dot_indicator) protected DotPageIndicator pageIndicator;
    @BindView(R.id.btn_schedule) protected View scheduleButton;
    @BindView(R.id.schedule_label) protected SavantFontTextView scheduleLabel;
    @BindView(R.id.schedule_descriptor) protected SavantFontTextView scheduleDescriptor;
    @BindView(R.id.schedule) protected ImageView bottomIcon;
    @BindView(R.id.home_away_bottom_sheet) public View homeAwaySheet;
    @BindView(R.id.radio_group) public RadioGroup radioGroup;
    @BindView(R.id.btn_home) public RadioButton homeButton;
    @BindView(R.id.btn_away) public RadioButton awayButton;
    @BindView(R.id.toolbar_obfuscator) public View toolbarObfuscator;
    /**
     * Loaded once in bindUI; updateBackground picks one per HVACState and applies it to both
     * overlays.
     */
    private Drawable coolingBackgroundDrawable, heatingBackgroundDrawable, idleBackgroundDrawable;
    private HomeImageHelper imageHelper;
    /**
     * Zone names by pager position: entry i titles the toolbar and is sent to the presenter when
     * page i is selected, so the list must cover every page position.
     */
    private List<String> zones = new ArrayList<>();
    /**
     * Non-null only while the schedule list fragment is attached; publishSchedules uses it to
     * choose between updating the list and creating it.
     */
    private SelectClimateScheduleFragment selectionFrag;
    private ClimateDistributionViewController distributionController;
    private HVACState backgroundState;
    /**
     * Behavior of homeAwaySheet; touch dispatch, the bottom button and radio changes set its
     * state.
     */
    private BottomSheetBehavior sheetBehavior;
    private BottomSheet bottomSheet;
    /**
     * Last selected page, -1 until a page is chosen; it is saved across recreation and reapplied
     * by setPage when models arrive.
     */
    public int currentPageSelection = -1;
    private AlertDialog dialog;
    /**
     * Remembered so onBackPressed can reapply the toolbar title with the same arrow and
     * clickability.
     */
    private boolean distributionEnabled = false;

    private static final String CURRENT_PAGE_SELECTION = "currentPageSelection";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before bindUI so the value survives until setUIModels calls setPage.
        if (savedInstanceState != null) {
            currentPageSelection = savedInstanceState.getInt(CURRENT_PAGE_SELECTION);
        }
        setContentView(R.layout.fragment_climate_controls);

        // Must come before every use of the @BindView fields below.
        ButterKnife.bind(this);

        SavantFont.setTypeFaceFromType(homeButton, 6);
        SavantFont.setTypeFaceFromType(awayButton, 6);

        // Collapsing the schedule panel, whether by drag or by onBackPressed, removes the schedule
        // list fragment and clears the presenter's selection.
        slideLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                clearSelectionFrag();
            }
        });

        // Created before bindUI because bindUI calls setImageTarget on it.
        imageHelper = new HomeImageHelper(0, true);

        bindUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the dot indicator with the pager's current item each time the activity resumes.
        pageIndicator.setCurrentPage(viewPager.getCurrentItem());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_SELECTION, currentPageSelection);
    }

    private void bindUI() {

        sheetBehavior = BottomSheetBehavior.from(homeAwaySheet);

        imageHelper.setImageTarget((ImageView) findViewById(com.selrono.controlapp.pro.R.id.background_image));
        imageHelper = new HomeImageHelper(0, true);
        imageHelper.setImageTarget((ImageView)findViewById(R.id.background_image_sliding));

        heatingBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.climate_background_heating);
        coolingBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.climate_background_cooling);
        idleBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.climate_background_normal);

        toolbar.setListener(this);

        // The schedule button is hidden only when supportScheduler reports the classic HVAC mode.
        scheduleButton.setVisibility(supportScheduler() ? View.VISIBLE : View.GONE);

        //view pager configuration
        pagerAdapter = new LocalPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change updates the saved index, the indicator and the title. It hides
                // both schedule texts until scheduleUpdate or a home/away change shows them again,
                // and it passes the zone name to the presenter. The schedule button is hidden as
                // well when bottomViewType returns 0.
                currentPageSelection = position;
                pageIndicator.setCurrentPage(position);
                scheduleLabel.setVisibility(View.GONE);
                scheduleDescriptor.setVisibility(View.GONE);
                toolbar.withTitle(zones.get(position));
                getPresenter().onPageSelected(zones.get(position));
                if (getPresenter().bottomViewType() == 0) {
                    bottomViewGone();
                }
            }
        });

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Paging and the current page's view flipper are active only while the home/away
                // sheet is collapsed; any other state, including dragging and settling, disables
                // them.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    viewPager.setPagingEnabled(true);
                    // The adapter's primary page is the current item. The null check covers no page
                    // being current.
                    ClimateControlPage controlPage = pagerAdapter.currentPage;
                    if (controlPage != null) {
                        controlPage.setViewFlipperVisible(true);
                    }
                } else {
                    pageIndicator.setVisibility(View.INVISIBLE);
                    viewPager.setPagingEnabled(false);
                    ClimateControlPage controlPage = pagerAdapter.currentPage;
                    if (controlPage != null) {
                        controlPage.setViewFlipperVisible(false);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        radioGroup.setOnCheckedChangeListener(this);

        // On tablets the pager stops clipping its children, so neighbouring pages can draw beyond
        // their own bounds.
        if (Control.isTablet()) {
            if (viewPager != null) {
                viewPager.setClipChildren(false);
            }
        }

        // Starts from IDLE so the overlays have a background before the presenter sends a state.
        backgroundState = HVACState.IDLE;
        updateBackground();

        //prepare distribution layer
        distributionController = new ClimateDistributionViewController();
        distributionController.setOnThermostatDistributionSelectedListener(this);
        // The wrapper connects the controller to the sliding layer; the wrapper object itself is
        // not kept.
        new SlidingLayoutWrapper(distributionLayer, distributionController);
    }

    public void setBackgroundState(HVACState state) {
        backgroundState = state;
        updateBackground();
    }

    private void updateBackground() {
        // A state other than IDLE, COOLING or HEATING leaves the current backgrounds unchanged.
        switch (backgroundState) {

            case IDLE:
                overlay.setBackground(idleBackgroundDrawable);
                slideOverlay.setBackground(idleBackgroundDrawable);
                break;
            case COOLING:
                overlay.setBackground(coolingBackgroundDrawable);
                slideOverlay.setBackground(coolingBackgroundDrawable);
                break;
            case HEATING:
                overlay.setBackground(heatingBackgroundDrawable);
                slideOverlay.setBackground(heatingBackgroundDrawable);
                break;
        }
    }

    public void setUIModels(ArrayList<ClimatePageDataModel> uiModels) {
        // Cleared first because setItems appends; clearing also empties the page cache, so every
        // zone is rebuilt from the new models.
        pagerAdapter.clear();
        pagerAdapter.setItems(uiModels);

        // Zero or one model sets the indicator count to 0; for example, 3 models give a count of 3
        // and 1 model gives 0.
        if (uiModels.size() > 1) {
            pageIndicator.setPageCount(uiModels.size());
        } else {
            pageIndicator.setPageCount(0);
        }

        setPage(currentPageSelection);
    }

    private void setPage(int newPage) {
        int pageAdapterCount = pagerAdapter.getCount();

        // Only indices from 1 to count-1 are applied. -1 (nothing chosen) and 0 leave the pager as
        // it is, and an index past a shorter list is ignored, for example a saved 3 with 2 pages.
        if (newPage > 0 && newPage < pageAdapterCount) {
            viewPager.setCurrentItem(newPage);
            pageIndicator.setCurrentPage(newPage);
        }
    }


    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {

        // While the distribution layer is open, only the centre title acts, as back inside the
        // layer. Otherwise left is back, centre opens the layer, and right depends on the panel
        // state.
        if (distributionLayer.isClosed()) {
            switch (buttonType) {
                case LEFT:
                    onBackPressed();
                    break;
                case CENTER:
                    distributionController.start();
                    distributionLayer.openLayer(true);
                    break;
                case RIGHT:
                    // With the panel expanded, the right icon is the plus set by
                    // startScheduleSelection and starts a new schedule; otherwise it opens climate
                    // options only when the user is home or home/away is unsupported.
                    if (slideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        startEditSchedule(getPresenter().newScheduleDataModel());
                    } else if (getPresenter().userIsHome() || !getPresenter().supportsHomeAndAway()) {
                        getPresenter().onClimateOptionsClicked();
                    }
                    break;
            }
        } else if (buttonType == SavantToolbar.ButtonType.CENTER) {
            distributionController.onBackPressed();
        }
    }

    public ClimateOptionView startClimateOptions(SavantEntities.HVACEntity entity, Map<String, Object> updateArgs) {
        // The controller reports changes through this activity's ClimateViewControllerCallback
        // methods; the shown sheet is kept so onCloseClicked can dismiss it.
        ClimateOptionsViewController viewController = new ClimateOptionsViewController(this, entity, updateArgs);
        viewController.setButtonCheckCallback(this);

        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.Savant_Theme_Light_BottomSheetDialog);
        builder.setSheetViewController(viewController);
        bottomSheet = builder.show();
        viewController.refreshClimateOptionsButtonsView();

        return viewController;
    }

    public void setToolbarModels(List<String> model, boolean distributionEnabled) {
        this.distributionEnabled = distributionEnabled;
        // zones is cleared before the copy, so passing zones itself would leave it empty;
        // onBackPressed passes a copy for this reason.
        zones.clear();
        zones.addAll(model);

        // The title follows the pager's current item. With distribution enabled, it gets a down
        // arrow and becomes clickable, which leads to the CENTER case that opens the distribution
        // layer.
        int position = viewPager.getCurrentItem();

        if (zones.size() > 0) {
            if (zones.get(position) != null) {
                if (this.distributionEnabled) {
                    toolbar.withTitle(zones.get(position), R.drawable.ic_av_arrow_down_48);
                    toolbar.withCenterTextClickable(true);
                } else {
                    toolbar.withTitle(zones.get(position));
                }
            }
        }
    }

    @Override
    public void onSheetDismissed() {
        // When the options sheet goes away, the presenter unlinks the options view it was
        // updating.
        getPresenter().unLinkClimateOptions();
    }

    /**
     * This and the following option callbacks forward each value unchanged to the presenter, some
     * under different presenter method names.
     */
    @Override
    public void onHumidifyLevelChanged(float progress) {
        getPresenter().onHumidifyLevelChanged(progress);
    }

    @Override
    public void onDeHumidifyLevelChanged(float progress) {
        getPresenter().onDehumidifyLevelChanged(progress);
    }

    @Override
    public void onHumiditySetPointChanged(float progress) {
        getPresenter().onHumidityLevelChanged(progress);
    }

    @Override
    public void onTemperatureModeChanged(int tempMode) {
        getPresenter().onTemperatureModeChanged(tempMode);
    }

    @Override
    public void onToleranceChanged(boolean value) {
        getPresenter().onToleranceChange(value);
    }

    @Override
    public void setFanMode(int position) {
        getPresenter().onFanModeChange(position);
    }

    @Override
    public void onCloseClicked() {
        // Null until startClimateOptions has shown a sheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the distribution layer, then the expanded
        // schedule panel, and only then the activity.
        if (distributionLayer != null && distributionLayer.isOpened()) {
            distributionLayer.closeLayer(true);
        } else {
            if (slideLayout != null && slideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Collapsing restores the settings icon and the zone title that
                // startScheduleSelection replaced; the panel listener then removes the schedule
                // fragment.
                toolbar.withRightIcon(R.drawable.ic_settings_48, true);
                setToolbarModels(new ArrayList<String>(zones), distributionEnabled);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void clearSelectionFrag() {
        // The listener is detached before removal so the departing fragment cannot call back; the
        // presenter's selection is cleared even when no fragment exists.
        if (selectionFrag != null) {
            selectionFrag.setListener(null);
            getSupportFragmentManager().beginTransaction().remove(selectionFrag).commit();
            selectionFrag = null;
        }
        getPresenter().clearScheduleSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked id other than btn_home, including -1 when the group is cleared, sets away.
        if (checkedId == R.id.btn_home) {
            getPresenter().setHomeAwayStatus(true);
        } else {
            getPresenter().setHomeAwayStatus(false);
        }

        // Making a choice collapses the sheet and ensures the descriptor text is visible.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (scheduleDescriptor.getVisibility() != View.VISIBLE) {
            scheduleDescriptor.setVisibility(View.VISIBLE);
        }
    }

    public void setHomeAwaySupported(boolean supported) {
        homeAwaySheet.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setHomeAwayStatus(HomeAwayStatus status) {
        // The listener is removed while checking, so a status pushed by the presenter does not
        // echo back through onCheckedChanged to the presenter's setHomeAwayStatus. It is
        // reattached afterwards.
        radioGroup.setOnCheckedChangeListener(null);
        // Any status other than HOME is shown as away.
        if (status == HomeAwayStatus.HOME) {
            setHomeMode();
        } else {
            setAwayMode();
        }
        if (scheduleDescriptor.getVisibility() != View.VISIBLE) {
            scheduleDescriptor.setVisibility(View.VISIBLE);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setHomeMode() {
        radioGroup.check(R.id.btn_home);
        scheduleDescriptor.setText(getResources().getString(R.string.nest_home));
        bottomIcon.setImageResource(R.drawable.ic_nest_stay_48);

        // Home mode hides the view that away mode shows, and dismisses any dialog still held.
        obfuscateView(false);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void setAwayMode() {
        radioGroup.check(R.id.btn_away);
        scheduleDescriptor.setText(getResources().getString(R.string.nest_away));
        bottomIcon.setImageResource(R.drawable.ic_nest_away_48);
        // Away mode shows the view that home mode hides.
        obfuscateView(true);
    }

    private void obfuscateView(boolean yes) {
        toolbarObfuscator.setVisibility(yes ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked. A touch that starts outside the expanded sheet's
        // visible rectangle collapses it, and the event is still delivered normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                homeAwaySheet.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @OnClick(R.id.btn_schedule)
    public void bottomButtonCLicked() {
        // The presenter decides whether the tap acts. If it does, the sheet toggles, and any
        // non-collapsed state counts as open and collapses.
        if (getPresenter().bottomButtonClicked()) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }


    /**
     * Pages are their own ViewPager keys. Because getItemPosition returns POSITION_NONE, every
     * notifyDataSetChanged has ViewPager destroy and re-instantiate its live pages. Destroyed
     * pages are cached by position and reused by instantiateItem.
     */
    class LocalPagerAdapter extends PagerAdapter implements ClimateControlPage.pageCallback {

        //members
        private List<ClimatePageDataModel> items = new ArrayList<>();
        /**
         * Cache of detached pages keyed by position; it is filled only in destroyItem and emptied
         * only in clear.
         */
        private Map<Integer, ClimateControlPage> pos = new HashMap<>();
        private View.OnClickListener obfuscatorListener;
        /**
         * The page ViewPager last reported as primary; the sheet callback reads it, and it is null
         * until the first setPrimaryItem.
         */
        private ClimateControlPage currentPage;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentPage = (ClimateControlPage) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new page is built from the model at this position and tagged with its zone. A
            // cached page keeps its state and only gets fresh callbacks. Either way, the presenter
            // is linked to the view while it is attached.
            if (!pos.containsKey(position)) {
                ClimateControlPage page = (ClimateControlPage) LayoutInflater.from(ClimateControlActivity.this).inflate(R.layout.climate_activity_page_layout, container, false);
                page.setTag(items.get(position).zone);
                page.initializeFromModel(items.get(position));
                page.setPageCallback(this);
                page.setObfuscatorViewClickListener(obfuscatorListener);
                container.addView(page);
                getPresenter().linkView(page);
                return page;
            } else {
                ClimateControlPage page = pos.get(position);
                container.addView(page);
                page.setPageCallback(this);
                page.setObfuscatorViewClickListener(obfuscatorListener);
                getPresenter().linkView(page);
                return page;

            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (object == view);
        }

        /**
         * Appends to the existing items; setUIModels calls clear first.
         */
        public void setItems(List<ClimatePageDataModel> models) {
            items.addAll(models);
            notifyDataSetChanged();
        }

        /**
         * The listener is applied only as pages are instantiated, so pages already attached keep
         * the one they had.
         */
        public void setObfuscatorClickListener(View.OnClickListener listener) {
            obfuscatorListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching unhooks the callback and the presenter link. Caching is skipped when items
            // is empty, which is the case when clear() triggers the destroy, so old pages are not
            // reused for new models.
            container.removeView(((View) object));

            ClimateControlPage page = (ClimateControlPage) object;
            page.setPageCallback(null);
            getPresenter().unLinkView(page);

            if (items.size() > 0) {
                pos.put(position, page);
            }
        }

        @Override
        public void onStartTrackingTouch() {
            // Paging stays off while a page tracks a touch on one of its controls, and comes back
            // when tracking stops.
            viewPager.setPagingEnabled(false);
        }

        @Override
        public void stopTrackingTouch() {
            viewPager.setPagingEnabled(true);
        }

        @Override
        public void openHoldMenu() {
            // The hold screen opens only when the presenter allows it.
            if (getPresenter().shouldOpenHoldActivity()) {
                startHoldActivity();
            }
        }

        @Override
        public void progressChangedSingleSetPoint(int progress) {
            getPresenter().progressChangedSingleSetPoint(progress);
        }

        @Override
        public void progressChangedTop(int progress) {
            getPresenter().progressChangedTop(progress);
        }

        @Override
        public void progressChangedBottom(int progress) {
            getPresenter().progressChangedBottom(progress);
        }

        /**
         * items must be empty before the notify so the resulting destroyItem calls skip the cache.
         */
        public void clear() {
            items.clear();
            pos.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * UI
     */
    public void scheduleUpdate(ScheduleViewUpdate update) {
        // Every update resets the icon to the add-schedule image, replacing the home or away icon.
        bottomIcon.setImageResource(R.drawable.ic_nest_add_schedule_48);
        // Label type 0 hides and blanks the label. Types 5 to 8 choose the text, and type 8
        // formats the schedule name from getLabelArgs. Any other value keeps the previous text
        // visible.
        if (update.getLabelType() != 0) {
            if (scheduleLabel.getVisibility() != View.VISIBLE) {
                scheduleLabel.setVisibility(View.VISIBLE);
            }
            switch (update.getLabelType()) {
                case 5: {
                    scheduleLabel.setText(R.string.set_a_schedule);
                    break;
                }
                case 6: {
                    scheduleLabel.setText(R.string.add_a_schedule);
                    break;
                }
                case 7: {
                    scheduleLabel.setText(R.string.holding);
                    break;
                }
                case 8: {
                    scheduleLabel.setText(getString(R.string.schedule_name, update.getLabelArgs().toArray()));
                    break;
                }
            }
        } else {
            scheduleLabel.setVisibility(View.GONE);
            scheduleLabel.setText("");
        }

        if (update.getDescriptorType() != 0) {
            if (scheduleDescriptor.getVisibility() != View.VISIBLE) {
                scheduleDescriptor.setVisibility(View.VISIBLE);
            }

            List<String> descriptorArgs = update.getDescriptorArgs();
            // When the last argument is "indefinitely" (in any case), the indefinite strings are
            // used and that argument is dropped; otherwise every argument fills the until strings.
            if (descriptorArgs.size() > 0 && descriptorArgs.get(descriptorArgs.size() - 1).equalsIgnoreCase("indefinitely")) {
                // Each type needs an exact argument count, or the previous text stays: type 3
                // needs 2, type 1 needs 3 and type 4 needs 1. For example, type 3 with ["68",
                // "indefinitely"] formats the one-set-point indefinite string with "68", while
                // ["68", "9:00"] fills the until string with both.
                switch (update.getDescriptorType()) {

                    case 3:
                        if (descriptorArgs.size() == 2) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_1_set_point_indefinite, descriptorArgs.get(0)));
                        }
                        break;
                    case 1:
                        if (descriptorArgs.size() == 3) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_2_set_point_indefinite, descriptorArgs.get(0), descriptorArgs.get(1)));
                        }
                        break;
                    case 4:
                        if (descriptorArgs.size() == 1) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_off_indefinite));
                        }
                        break;
                }
            } else {
                switch (update.getDescriptorType()) {
                    case 3:
                        if (descriptorArgs.size() == 2) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_1_set_point_until, descriptorArgs.get(0), descriptorArgs.get(1)));
                        }
                        break;
                    case 1:
                        if (descriptorArgs.size() == 3) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_2_set_point_until, descriptorArgs.get(0), descriptorArgs.get(1), descriptorArgs.get(2)));
                        }
                        break;
                    case 4:
                        if (descriptorArgs.size() == 1) {
                            scheduleDescriptor.setText(getString(R.string.next_schedule_off_until, descriptorArgs.get(0)));
                        }
                        break;
                }
            }
        } else {
            // Descriptor type 0 hides and blanks the descriptor.
            scheduleDescriptor.setVisibility(View.GONE);
            scheduleDescriptor.setText("");
        }
    }

    // Intents
    public void startHoldActivity() {
        // The hold screen's result comes back through onActivityResult.
        Intent intent = new Intent(this, ClimateHoldActivity.class);
        startActivityForResult(intent, 5102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED is passed to onHoldResult, whatever the
        // request code.
        if (resultCode != Activity.RESULT_CANCELED) {
            getPresenter().onHoldResult(resultCode);
        }
    }

    private void startScheduleSelection(List<SavantScheduleModel> models) {
        // Create and configure the fragment
        selectionFrag = SelectClimateScheduleFragment.newInstance(models);
        selectionFrag.setListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_anch, selectionFrag, getString(R.string.climate_schedule)).commit();
        if (slideLayout != null) {
            slideLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        toolbar.withRightIcon(R.drawable.ic_plus_48, true);
        toolbar.withCenterTextClickable(false);
        toolbar.withTitle(R.string.schedule);
    }

    @Override
    public void onScheduleSelected(String selectedSchedule) {
        // An unknown schedule name gives a null model, and nothing opens.
        HVACSchedulerDataModel model = getPresenter().getScheduleDataModel(selectedSchedule);
        if (model != null) {
            startEditSchedule(model);
        }
    }

    @Override
    public void onScheduleActivationChange(String name, boolean active) {
        getPresenter().onScheduleActivation(name, active);
    }

    public void startEditSchedule(HVACSchedulerDataModel model) {
        Intent intent = new Intent(this, ScheduleEditorActivity.class);
        intent.putExtra("HVACSchedulerDataModel", model);
        startActivity(intent);
    }

    public void setDistributionItems(ArrayList<DistributionItem> items) {
        // Dragging the layer is turned off, so the toolbar's centre button opens it. Items are
        // sorted in place by their natural order, and only when the controller exists.
        distributionLayer.setSlidingEnabled(false);
        if (distributionController != null) {
            Collections.sort(items);
            distributionController.setItems(items);
        }
    }

    @Override
    public void onThermostatDistributionSelected(DistributionItem item) {
       // Selecting a thermostat informs the presenter and closes the layer with animation.
       getPresenter().onDistributionSelected(item);
       distributionLayer.closeLayer(true);
    }

    public void bottomViewGone() {
        scheduleButton.setVisibility(View.GONE);
    }

    public void publishSchedules(final List<SavantScheduleModel> schedules) {
        // The first publish creates the fragment and expands the panel; later publishes refresh
        // the list until a panel collapse clears selectionFrag.
        if (selectionFrag != null) {
            selectionFrag.updateSchedules(schedules);
        } else {
            startScheduleSelection(schedules);
        }
    }

    private boolean supportScheduler() {
        try {
            // Any null along the lookup chain lands in the catch, and the scheduler then counts as
            // supported; it is unsupported only when hvacMode equals "classic".
            return !TextUtils.equals(Savant.control.getData().getUIManifest().settings.hvacMode, "classic");
        } catch (NullPointerException e) {
        }
        return true;
    }

    public void showUnlinkedDialogBox() {

        MessageDialogFragment newDialog = MessageDialogFragment.newInstance(this, getString(R.string.device_not_linked), getString(R.string.device_not_linked_message));

        if (newDialog != null) {
            // Both buttons finish the activity, and the dialog is made non-cancellable.
            newDialog.setMessageDialogListener(new MessageDialogFragment.MessageDialogFragmentClickListener() {
                @Override
                public void positiveClick() {
                    finish();
                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });

            newDialog.setCancelable(false);
        }
    }
}
