/*
 * Edits one thermostat's climate and humidity targets for a scene, with Integer.MIN_VALUE marking
 * any unset point. onCreateView builds the rows and their hidden pickers. When the page becomes
 * visible, setUserVisibleHint takes the entity item from the host activity and calls loadData.
 * loadData fills the fields from that item or from a saved Bundle, then calls updateUI,
 * initializeFields and setUpAdapters in turn. Picker changes update the fields and schedule
 * delayed corrections on one shared Handler. The Done button writes the fields back and marks the
 * item selected only when isValid passes.
 */
package com.selrono.controlapp.scenes.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.models.HVACEntitySceneItem;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneClimateSetupActivity;
import com.selrono.controlapp.view.SceneClimatePicker;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own click listener for the seven rows and as its own toolbar listener, so every row
 * tap reaches onClick and the back icon reaches onToolbarItemClicked.
 */
public class ScenesClimateControlFragment extends SavantFragment implements View.OnClickListener, SavantToolbar.OnToolbarItemClickedListener {
    /**
     * Delay in milliseconds passed to postDelayed by the mode, points and humidity runnables. Each
     * new change inside this window cancels the pending runnable and posts a fresh one, so a
     * correction runs once, after changes have stopped for this long.
     */
    private static final long MODE_BACK_OFF = 500;
    /**
     * Bundle keys written by onSaveInstanceState and read back by loadData. A key missing from the
     * Bundle reads back as 0 through getInt, not as the MIN_VALUE unset marker, so both methods
     * must use the same keys.
     */
    private static String MODE = "SAVED_MODE";
    private static String COOL_POINT = "SAVED_COOL";
    private static String HEAT_POINT = "SAVED_HEAT";
    private static String SS_POINT = "SAVED_SSP";
    private static String HUMIDITY_POINT = "SAVED_HUMIDITY";
    private static String DEHUMIDIFY_POINT = "SAVED_DEHUMIDIFY";
    private static String HUMIDIFY_POINT = "SAVED_HUMIDIFY";
    /**
     * Key for the parcelled bounds model, so a restore reuses the saved limits instead of building
     * new ones from the entity.
     */
    private static String SETTINGS = "SAVED_SETTINGS";
    /**
     * Tappable rows. Each one shows its current value as right text and opens or closes the picker
     * of the same kind.
     */
    private MultiTextListItemView mCoolListItem;
    private MultiTextListItemView mHeatListItem;
    private MultiTextListItemView mSingleSetPointListItem;
    private MultiTextListItemView mModeListItem;
    private MultiTextListItemView mHumidityListItem;
    private MultiTextListItemView mDehumidifyListItem;
    private MultiTextListItemView mHumidifyListItem;
    /**
     * Pickers placed under their rows and hidden until the row is tapped. setUpAdapters gives them
     * their ranges and listeners, and hiding the page clears those listeners.
     */
    private SceneClimatePicker mCoolPicker;
    private SceneClimatePicker mHeatPicker;
    private SceneClimatePicker mModePicker;
    private SceneClimatePicker mSSPicker;
    private SceneClimatePicker mHumidityPicker;
    private SceneClimatePicker mHumidifyPicker;
    private SceneClimatePicker mDehumidifyPicker;
    /**
     * Looked up by an id from a different R class, so it can be absent from the layout;
     * setupFooter checks for null before using it.
     */
    private SavantFontButton mPositiveButton;
    private View mNavigationBar;
    /**
     * Mode string as chosen in the mode picker: "Auto", "Cool", "Heat" or "Off" among the offered
     * options. loadData turns null into "Auto", and later code calls equals and switch on it
     * directly.
     */
    private String mCurrentClimateMode;
    /**
     * Arrow icons, scaled and tinted in onCreateView. A row shows the down arrow while its picker
     * is closed and the up arrow while it is open.
     */
    private Drawable mDownDrawable;
    private Drawable mUpDrawable;
    /**
     * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
     * thread that created the view.
     */
    private Handler mHandler;
    /**
     * Set in onCreateView. setUserVisibleHint(false) checks it before touching the pickers, which
     * do not exist until the view has been inflated.
     */
    private boolean mLaidOut;
    /**
     * Reset to false each time the page becomes visible and set by setUpAdapters once it has bound
     * a climate type. This keeps the pickers from being rebound again during the same load.
     */
    private boolean hasBeenInitialized;
    /**
     * Pending delayed tasks, one per kind. Each field is non-null only while its task waits and is
     * set back to null at the end of run, which lets the start methods cancel an earlier post.
     */
    private Runnable mModeRunnable;
    private Runnable mPointsRunnable;
    private Runnable mHumidityRunnable;
    /**
     * Bundle kept from onCreateView so that loadData, which runs later, can restore from it.
     * loadData clears it after one use so that later loads read from the entity item.
     */
    private Bundle savedStates;
    /**
     * Scene item being edited, set by setUserVisibleHint. loadData reads it without a null check,
     * so it must be set before loadData runs.
     */
    private HVACEntitySceneItem mCurrentEntityItem;
    /**
     * Holds the temperature and humidity minimum, maximum and buffer. The correction, clamping,
     * click and adapter code each do nothing while it is null.
     */
    private HVACBoundsModel mBoundsModel;
    /**
     * Taken from the entity item in loadData. They decide which rows updateUI shows, which pickers
     * setUpAdapters binds and which rules the corrections apply.
     */
    private FieldModeType climateModeType = FieldModeType.NONE;
    private FieldModeType humidityModeType = FieldModeType.NONE;
    /**
     * Working copies of the points. Integer.MIN_VALUE means unset: such a point is shown with the
     * default text, and isValid treats it as missing.
     */
    private int mCoolPoint = Integer.MIN_VALUE;
    private int mHeatPoint = Integer.MIN_VALUE;
    private int mSingleSetPoint = Integer.MIN_VALUE;
    private int mHumidityPoint = Integer.MIN_VALUE;
    private int mDehumidifyPoint = Integer.MIN_VALUE;
    private int mHumidifyPoint = Integer.MIN_VALUE;

    /**
     * REG_AUTO, REG_BOTH, REG_COOLING and REG_HEATING drive the separate cool and heat pickers,
     * the SSP values drive the single set point picker, and the humidity values choose which
     * humidity rows appear. NONE hides its group in updateUI.
     */
    public enum FieldModeType {
        HUMIDITY_DUAL, DEHUMIDIFY, HUMIDIFY, HUMIDITY, REG_COOLING, REG_HEATING, REG_BOTH, NONE, SSP_BOTH, SSP_HEAT, REG_AUTO, SSP_AUTO, SSP_COOL
    }

    /**
     * Text shown in any row whose point is unset; it is loaded in onCreateView.
     */
    private String mDefaultString;

    /**
     * Inflates the layout, finds every row and picker and points each row's clicks at this
     * fragment. No values are shown yet; loadData fills them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_climate_control, container, false);

        mHandler = new Handler();
        // Marks the views as present so that a later setUserVisibleHint(false) can safely clear
        // the picker listeners.
        mLaidOut = true;
        mPositiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNavigationBar = view.findViewById(R.id.navigation_bar);
        // Must run after mPositiveButton and mNavigationBar are found, because setupFooter reads
        // both.
        setupFooter();
        setupToolbar((SavantToolbar) view.findViewById(R.id.header));

        mDefaultString = getString(R.string.climate_scene_default);
        mDownDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_down_48);
        // Each arrow is cast to BitmapDrawable, which requires a bitmap resource, then rebuilt as
        // a square bitmap column03 pixels on a side and tinted with SRC_ATOP, so only the icon's
        // own pixels take the colour.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_down_48)).getBitmap();
        mDownDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelOffset(R.dimen.column03), getResources().getDimensionPixelOffset(R.dimen.column03), true));
        mDownDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color01shade01), PorterDuff.Mode.SRC_ATOP);

        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_up_48)).getBitmap();
        mUpDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelOffset(R.dimen.column03), getResources().getDimensionPixelOffset(R.dimen.column03), true));
        mUpDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color01shade01), PorterDuff.Mode.SRC_ATOP);

        // Every row gets single-line right text, the closed-state down arrow and this fragment as
        // click listener. Its id must match a case in onClick or taps on it do nothing.
        mModeListItem = view.findViewById(R.id.mode);
        mModeListItem.setRightTextSingleLine(true);
        mModeListItem.setRightDrawable(mDownDrawable);
        mModeListItem.setOnClickListener(this);
        mModePicker = view.findViewById(R.id.mode_picker);

        mSingleSetPointListItem = view.findViewById(R.id.single_set_point);
        mSingleSetPointListItem.setRightTextSingleLine(true);
        mSingleSetPointListItem.setRightDrawable(mDownDrawable);
        mSingleSetPointListItem.setOnClickListener(this);
        mSSPicker = view.findViewById(R.id.single_set_point_picker);

        mCoolListItem = view.findViewById(R.id.cool_point);
        mCoolListItem.setRightTextSingleLine(true);
        mCoolListItem.setRightDrawable(mDownDrawable);
        mCoolListItem.setOnClickListener(this);
        mCoolPicker = view.findViewById(R.id.cool_point_picker);

        mHeatListItem = view.findViewById(R.id.heat_point);
        mHeatListItem.setRightTextSingleLine(true);
        mHeatListItem.setRightDrawable(mDownDrawable);
        mHeatListItem.setOnClickListener(this);
        mHeatPicker = view.findViewById(R.id.heat_point_picker);

        mHumidityListItem = view.findViewById(R.id.humidity);
        mHumidityListItem.setRightTextSingleLine(true);
        mHumidityListItem.setRightDrawable(mDownDrawable);
        mHumidityListItem.setOnClickListener(this);
        mHumidityPicker = view.findViewById(R.id.humidity_point_picker);

        mHumidifyListItem = view.findViewById(R.id.humidify);
        mHumidifyListItem.setRightTextSingleLine(true);
        mHumidifyListItem.setRightDrawable(mDownDrawable);
        mHumidifyListItem.setOnClickListener(this);
        mHumidifyPicker = view.findViewById(R.id.humidify_point_picker);

        mDehumidifyListItem = view.findViewById(R.id.dehumidify);
        mDehumidifyListItem.setRightTextSingleLine(true);
        mDehumidifyListItem.setRightDrawable(mDownDrawable);
        mDehumidifyListItem.setOnClickListener(this);
        mDehumidifyPicker = view.findViewById(R.id.dehumidify_point_picker);

        // Saved for loadData, because the entity item needed to rebuild the fields is not known
        // until the page becomes visible.
        this.savedStates = savedInstanceState;
        return view;
    }

    /**
     * Fills the working fields either from the entity item on a fresh open or from the saved
     * Bundle after recreation. It then shows rows, clamps values and binds pickers, in that order.
     * The field mode types are read from the entity item on both paths, because
     * onSaveInstanceState does not store them.
     */
    public void loadData() {
        if(savedStates == null) {
            mCurrentClimateMode = mCurrentEntityItem.getClimateMode();
            mCoolPoint = mCurrentEntityItem.getCoolPoint();
            mHeatPoint = mCurrentEntityItem.getHeatPoint();
            mSingleSetPoint = mCurrentEntityItem.getSingleSetPoint();
            mHumidityPoint = mCurrentEntityItem.getHumidity();
            mDehumidifyPoint = mCurrentEntityItem.getDehumidify();
            mHumidifyPoint = mCurrentEntityItem.getHumidify();
            climateModeType = mCurrentEntityItem.getClimateFieldModeType();
            humidityModeType = mCurrentEntityItem.getHumidityFieldModeType();
            // The bounds are built from the entity together with the global climate scheduler
            // settings, so the limits can depend on both.
            Map<String, Object> climateSchedulerSettings = Savant.states.getGlobalValues().getClimateSchedulerSettings();
            mBoundsModel = new HVACBoundsModel(mCurrentEntityItem.mEntity, climateSchedulerSettings);

        } else {
            // Restore path. Every value comes from the Bundle written by onSaveInstanceState, so
            // edits made before recreation survive.
            mCurrentClimateMode = savedStates.getString(MODE);
            mCoolPoint = savedStates.getInt(COOL_POINT);
            mHeatPoint = savedStates.getInt(HEAT_POINT);
            mSingleSetPoint = savedStates.getInt(SS_POINT);
            mHumidityPoint = savedStates.getInt(HUMIDITY_POINT);
            mDehumidifyPoint = savedStates.getInt(DEHUMIDIFY_POINT);
            mHumidifyPoint = savedStates.getInt(HUMIDIFY_POINT);
            climateModeType = mCurrentEntityItem.getClimateFieldModeType();
            humidityModeType = mCurrentEntityItem.getHumidityFieldModeType();
            // The limits come back from the parcel instead of being rebuilt; if null was saved,
            // the corrections stay inactive.
            mBoundsModel = savedStates.getParcelable(SETTINGS);
            // Cleared so that the next time the page is shown, loadData reads fresh values from
            // the entity item.
            savedStates = null;
        }

        if (mCurrentClimateMode == null) {
            // if no mode is set, default to auto
            mCurrentClimateMode = "Auto";
        }
        // updateUI runs before initializeFields, so it decides visibility from the mode alone.
        // setUpAdapters then puts the clamped values into the pickers.
        updateUI();
        initializeFields();
        setUpAdapters();
    }

    /**
     * Deferred reaction to a mode change. It cancels any pending one, then after MODE_BACK_OFF
     * re-applies the temperature rules and recomputes row visibility for the new mode.
     */
    private void startModeRunnable() {
        if (mModeRunnable != null) {
            mHandler.removeCallbacks(mModeRunnable);
        }
        mModeRunnable = new Runnable() {
            @Override
            public void run() {
                // false takes the heat-side path. In REG_AUTO Auto mode, an unset heat point
                // clears cool, and a heat point too close to cool pushes cool up.
                correctTempPoints(false);

                updateUI();

                mModeRunnable = null;
            }
        };
        mHandler.postDelayed(mModeRunnable, MODE_BACK_OFF);

    }

    /**
     * Only acts for HUMIDITY_DUAL with bounds present. It keeps dehumidify at least
     * humidityPointBuffer above humidify, inside the minimum and maximum, and the side the user
     * just changed keeps its value unless that would break a limit.
     */
    private void correctHumidityPoints(boolean fromDehumidifyChange) {
        if(mBoundsModel != null) {
            if (humidityModeType == FieldModeType.HUMIDITY_DUAL) {
                if(fromDehumidifyChange) {
                    // Clearing dehumidify clears humidify as well, so the pair is either both set
                    // or both unset.
                    if (mDehumidifyPoint == Integer.MIN_VALUE) {
                        mHumidifyPoint = Integer.MIN_VALUE;
                    } else {
                        // An unset humidify point starts at the minimum, so the buffer check below
                        // has a real value to compare with.
                        if (mHumidifyPoint == Integer.MIN_VALUE) {
                            mHumidifyPoint = (int) mBoundsModel.humidityMinPoint;
                        }

                        // Example with minimum 20 and buffer 5: dehumidify 22 and humidify 30
                        // gives 22 < 35, so humidify becomes 17. That is below 20, so humidify is
                        // set to 20 and dehumidify is pushed up to 25.
                        if (mDehumidifyPoint < mHumidifyPoint + mBoundsModel.humidityPointBuffer) {
                            mHumidifyPoint = mDehumidifyPoint - mBoundsModel.humidityPointBuffer;
                            if (mHumidifyPoint < mBoundsModel.humidityMinPoint) {
                                mHumidifyPoint = (int) mBoundsModel.humidityMinPoint;
                                mDehumidifyPoint = (int) mBoundsModel.humidityMinPoint + mBoundsModel.humidityPointBuffer;
                            }
                        }
                    }
                } else {
                    // Humidify-change mirror: clearing humidify clears dehumidify, and an unset
                    // dehumidify point starts at the maximum.
                    if (mHumidifyPoint == Integer.MIN_VALUE) {
                        mDehumidifyPoint = Integer.MIN_VALUE;
                } else {
                    if (mDehumidifyPoint == Integer.MIN_VALUE) {
                        mDehumidifyPoint = (int) mBoundsModel.humidityMaxPoint;
                    }

                    // Example with maximum 80 and buffer 5: humidify 78 pushes dehumidify to 83,
                    // which is above 80, so dehumidify becomes 80 and humidify is pulled back to
                    // 75.
                    if (mHumidifyPoint > mDehumidifyPoint - mBoundsModel.humidityPointBuffer) {
                        mDehumidifyPoint = mHumidifyPoint + mBoundsModel.humidityPointBuffer;
                        if (mDehumidifyPoint > mBoundsModel.humidityMaxPoint) {
                            mDehumidifyPoint = (int) mBoundsModel.humidityMaxPoint;
                            mHumidifyPoint = (int) mBoundsModel.humidityMaxPoint - mBoundsModel.humidityPointBuffer;
                        }
                    }
                }
            }
        }
        }
    }

    /**
     * Applies the temperature rules for the current type and mode. REG_AUTO in Auto keeps cool at
     * least temperaturePointBuffer above heat, inside bounds. REG_BOTH drops the point the mode
     * does not use. Every other type clamps the active cool or heat point to the minimum and
     * maximum. mSingleSetPoint is not changed here.
     */
    private void correctTempPoints(boolean fromCoolChange) {
        if (mBoundsModel != null) {
            //This method ensures that the heat and cool points stay in the limits as well as make a buffer between them.
            if (climateModeType == FieldModeType.REG_AUTO) {
                if (StringUtils.equals(mCurrentClimateMode, "Auto")) {
                    if (fromCoolChange) {
                        // Clearing cool clears heat too, so Auto mode never carries only one of
                        // the two points.
                        if (mCoolPoint == Integer.MIN_VALUE) {
                            mHeatPoint = Integer.MIN_VALUE;
                        } else {
                            // An unset heat point starts at the minimum before the buffer is
                            // enforced.
                            if (mHeatPoint == Integer.MIN_VALUE) {
                                mHeatPoint = (int) mBoundsModel.temperatureMinPoint;
                            }

                            // Example with minimum 60 and buffer 3: cool 62 and heat 61 gives 62 <
                            // 64, so heat becomes 59. That is below 60, so heat is set to 60 and
                            // cool to 63.
                            if (mCoolPoint < mHeatPoint + mBoundsModel.temperaturePointBuffer) {
                                mHeatPoint = mCoolPoint - mBoundsModel.temperaturePointBuffer;
                                if (mHeatPoint < mBoundsModel.temperatureMinPoint) {
                                    mHeatPoint = (int) mBoundsModel.temperatureMinPoint;
                                    mCoolPoint = (int) mBoundsModel.temperatureMinPoint + mBoundsModel.temperaturePointBuffer;
                                }
                            }
                        }
                    } else {
                        // On the heat-side path, clearing heat clears cool.
                        if (mHeatPoint == Integer.MIN_VALUE) {
                            mCoolPoint = Integer.MIN_VALUE;
                        }
                    }
                    // Runs on both paths. Example with maximum 90 and buffer 3: heat 88 and cool
                    // 89 gives 88 > 86, so cool becomes 91. That is above 90, so cool is set to 90
                    // and heat to 87. When cool is unset, MIN_VALUE minus a positive buffer wraps
                    // to a large positive int, so this test is false.
                    if (mHeatPoint > mCoolPoint - mBoundsModel.temperaturePointBuffer) {
                        mCoolPoint = mHeatPoint + mBoundsModel.temperaturePointBuffer;
                        if (mCoolPoint > mBoundsModel.temperatureMaxPoint) {
                            mCoolPoint = (int) mBoundsModel.temperatureMaxPoint;
                            mHeatPoint = (int) mBoundsModel.temperatureMaxPoint - mBoundsModel.temperaturePointBuffer;
                        }
                    }
                }
            } else if (climateModeType == FieldModeType.REG_BOTH)
            {
                // In REG_BOTH only the point for the chosen mode is kept; switching to Cool
                // discards heat, and switching to Heat discards cool.
                if (StringUtils.equals(mCurrentClimateMode, "Cool"))
                    mHeatPoint = Integer.MIN_VALUE;
                if (StringUtils.equals(mCurrentClimateMode, "Heat"))
                    mCoolPoint = Integer.MIN_VALUE;
            }
            else {
                // Calls equals on mCurrentClimateMode, so the mode must be non-null here. Only an
                // already set point is clamped; an unset one stays unset.
                if (mCurrentClimateMode.equals("Cool")) {
                    if (mCoolPoint != Integer.MIN_VALUE) {
                        if (mCoolPoint < mBoundsModel.temperatureMinPoint) {
                            mCoolPoint = (int) mBoundsModel.temperatureMinPoint;
                        } else if (mCoolPoint > mBoundsModel.temperatureMaxPoint) {
                            mCoolPoint = (int) mBoundsModel.temperatureMaxPoint;
                        }
                    }
                } else if (mCurrentClimateMode.equals("Heat")) {
                    if (mHeatPoint != Integer.MIN_VALUE) {
                        if (mHeatPoint < mBoundsModel.temperatureMinPoint) {
                            mHeatPoint = (int) mBoundsModel.temperatureMinPoint;
                        } else if (mHeatPoint > mBoundsModel.temperatureMaxPoint) {
                            mHeatPoint = (int) mBoundsModel.temperatureMaxPoint;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores every working field and the bounds model so that loadData's restore path can rebuild
     * the page. The field mode types are not stored because loadData reads them from the entity
     * item again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MODE, mCurrentClimateMode);
        outState.putInt(HEAT_POINT, mHeatPoint);
        outState.putInt(COOL_POINT, mCoolPoint);
        outState.putInt(SS_POINT, mSingleSetPoint);
        outState.putInt(HUMIDITY_POINT, mHumidityPoint);
        outState.putInt(HUMIDIFY_POINT, mHumidifyPoint);
        outState.putInt(DEHUMIDIFY_POINT, mDehumidifyPoint);
        outState.putParcelable(SETTINGS, mBoundsModel);
    }

    /**
     * Only runs when the layout has the positive button. It shows the navigation bar and makes the
     * button a Done action.
     */
    private void setupFooter() {
        if (mPositiveButton != null) {
            mPositiveButton.setText(R.string.done);
            mNavigationBar.setVisibility(View.VISIBLE);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the pickers, writes the fields back to the entity item, then asks
                    // the host to go back. The cast requires the host activity to be a
                    // SetupActivity.
                    resetUI();
                    saveFields();
                    if (getActivity() != null) {
                        ((SetupActivity) getActivity()).previous();
                    }
                }
            });
        }
    }

    /**
     * Returns every picker to closed, every arrow to down and the divider to on for the mode and
     * temperature rows, and hides the cool, heat and single set point rows. The mode and humidity
     * rows keep their visibility, and the next updateUI shows the right temperature rows again.
     */
    private void resetUI() {
        mModePicker.setVisibility(View.GONE);
        mCoolPicker.setVisibility(View.GONE);
        mHeatPicker.setVisibility(View.GONE);
        mSSPicker.setVisibility(View.GONE);
        mDehumidifyPicker.setVisibility(View.GONE);
        mHumidifyPicker.setVisibility(View.GONE);
        mHumidityPicker.setVisibility(View.GONE);
        mCoolListItem.setRightDrawable(mDownDrawable);
        mHeatListItem.setRightDrawable(mDownDrawable);
        mSingleSetPointListItem.setRightDrawable(mDownDrawable);
        mHumidifyListItem.setRightDrawable(mDownDrawable);
        mDehumidifyListItem.setRightDrawable(mDownDrawable);
        mHumidityListItem.setRightDrawable(mDownDrawable);
        mModeListItem.setRightDrawable(mDownDrawable);
        mCoolListItem.setDividerEnabled(true);
        mCoolListItem.setVisibility(View.GONE);
        mHeatListItem.setDividerEnabled(true);
        mHeatListItem.setVisibility(View.GONE);
        mSingleSetPointListItem.setDividerEnabled(true);
        mSingleSetPointListItem.setVisibility(View.GONE);
        mModeListItem.setDividerEnabled(true);
    }


    /**
     * Copies all working values, unset markers included, onto the entity item. It then sets the
     * selection from isValid.
     */
    private void saveFields() {
        if (mCurrentEntityItem != null) {
            mCurrentEntityItem.setClimateMode(mCurrentClimateMode);
            mCurrentEntityItem.setHeatPoint(mHeatPoint);
            mCurrentEntityItem.setCoolPoint(mCoolPoint);
            mCurrentEntityItem.setSingleSetPoint(mSingleSetPoint);
            mCurrentEntityItem.setHumidity(mHumidityPoint);
            mCurrentEntityItem.setHumidify(mHumidifyPoint);
            mCurrentEntityItem.setDehumidify(mDehumidifyPoint);

            // An item that was selected but is no longer valid is flagged shouldRemove. An invalid
            // item that was never selected just stays unselected.
            boolean selected = isValid();
            if(mCurrentEntityItem.isSelected && !selected) {
                mCurrentEntityItem.shouldRemove = true;
            }
            mCurrentEntityItem.isSelected = selected;
        }
    }

    /**
     * Adds a title and a back icon, with this fragment receiving the toolbar clicks.
     */
    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withCenterText(getString(R.string.climate), getString(R.string.climate_scene), false);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.setListener(this);
    }

    /**
     * Only the back icon is handled. It collapses the pickers and goes back without calling
     * saveFields, so the entity item keeps its earlier values.
     */
    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                resetUI();
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Loading is driven by visibility. Becoming visible clears hasBeenInitialized, so
     * setUpAdapters binds again, picks the entity item for the host's selected thermostat and
     * reloads. Becoming hidden clears all seven picker listeners, so later picker callbacks no
     * longer reach the fields until the next bind.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hasBeenInitialized = false;
            // The host must be a SceneClimateSetupActivity. The item is taken from its scene model
            // by the host's selected thermostat.
            mCurrentEntityItem = ((SceneClimateSetupActivity) getActivity()).getSceneModel().mEntityItems.get(((SceneClimateSetupActivity) getActivity()).getSelectedThermostat());
            loadData();

        } else {
            // Skips clearing when the view was never created, since the pickers are null until
            // onCreateView runs.
            if (mLaidOut) {
                mCoolPicker.setOnFieldChangedListener(null);
                mHeatPicker.setOnFieldChangedListener(null);
                mSSPicker.setOnFieldChangedListener(null);
                mHumidifyPicker.setOnFieldChangedListener(null);
                mHumidityPicker.setOnFieldChangedListener(null);
                mDehumidifyPicker.setOnFieldChangedListener(null);
                mModePicker.setOnFieldChangedListener(null);
            }
        }
    }

    /**
     * Taps do nothing until loadData has built or restored the bounds model. Each case sets the
     * arrow from the picker's state before toggling it, so the up arrow appears exactly when the
     * picker opens.
     */
    @Override
    public void onClick(View view) {
        if (mBoundsModel != null) {
            switch (view.getId()) {
                case R.id.mode:
                    if (mModePicker.getVisibility() == View.VISIBLE) {
                        mModeListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mModeListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mModePicker);
                    // Starting from resetUI's state (divider on, picker closed), flipping both
                    // together shows the divider only while the picker is closed.
                    mModeListItem.setDividerEnabled(!mModeListItem.hasDivider());
                    break;
                case R.id.single_set_point:
                    if (mSSPicker.getVisibility() == View.VISIBLE) {
                        mSingleSetPointListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mSingleSetPointListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mSSPicker);
                    mSingleSetPointListItem.setDividerEnabled(!mSingleSetPointListItem.hasDivider());
                    break;
                case R.id.cool_point:
                    if (mCoolPicker.getVisibility() == View.VISIBLE) {
                        mCoolListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mCoolListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mCoolPicker);
                    mCoolListItem.setDividerEnabled(!mCoolListItem.hasDivider());
                    break;
                case R.id.heat_point:
                    if (mHeatPicker.getVisibility() == View.VISIBLE) {
                        mHeatListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mHeatListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mHeatPicker);
                    mHeatListItem.setDividerEnabled(!mHeatListItem.hasDivider());
                    break;
                // The humidity and humidify rows toggle only their picker and arrow; their divider
                // is left as it is.
                case R.id.humidity:
                    if (mHumidityPicker.getVisibility() == View.VISIBLE) {
                        mHumidityListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mHumidityListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mHumidityPicker);
                    break;
                case R.id.humidify:
                    if (mHumidifyPicker.getVisibility() == View.VISIBLE) {
                        mHumidifyListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mHumidifyListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mHumidifyPicker);
                    break;
                case R.id.dehumidify:
                    if (mDehumidifyPicker.getVisibility() == View.VISIBLE) {
                        mDehumidifyListItem.setRightDrawable(mDownDrawable);
                    } else {
                        mDehumidifyListItem.setRightDrawable(mUpDrawable);
                    }
                    toggleVisibility(mDehumidifyPicker);
                    // Only the dual layout flips the dehumidify divider. updateUI turns that
                    // divider on for HUMIDITY_DUAL, so it then tracks the picker like the
                    // temperature rows.
                    if (humidityModeType == FieldModeType.HUMIDITY_DUAL) {
                        mDehumidifyListItem.setDividerEnabled(!mDehumidifyListItem.hasDivider());
                    }
                    break;
            }
        }
    }

    /**
     * Swaps only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged.
     */
    private void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts loaded values into a usable state before the pickers see them. Temperature is checked
     * only for REG_BOTH, and humidity for each humidity type. The early returns in the REG_BOTH
     * branches skip the humidity checks, which leaves humidity points as loaded.
     */
    private void initializeFields() {
        if(mBoundsModel != null) {
            if (climateModeType == FieldModeType.REG_BOTH) {
                // Reached when the loaded mode is Auto, for example after loadData defaulted a
                // null mode. A partial pair is cleared entirely rather than completed.
                if (mCurrentClimateMode.equals("Auto")) {
                    if (mCoolPoint != Integer.MIN_VALUE && mHeatPoint != Integer.MIN_VALUE) {
                        // Same buffer rule as correctTempPoints on the cool side. With minimum 60
                        // and buffer 3, cool 61 and heat 60 give heat 58, then heat 60 and cool
                        // 63.
                        if (mCoolPoint < mHeatPoint + mBoundsModel.temperaturePointBuffer) {
                            mHeatPoint = mCoolPoint - mBoundsModel.temperaturePointBuffer;
                            if (mHeatPoint < mBoundsModel.temperatureMinPoint) {
                                mHeatPoint = (int) mBoundsModel.temperatureMinPoint;
                                mCoolPoint = (int) mBoundsModel.temperatureMinPoint + mBoundsModel.temperaturePointBuffer;
                            }
                        }
                    } else {
                        mHeatPoint = Integer.MIN_VALUE;
                        mCoolPoint = Integer.MIN_VALUE;
                        return;
                    }
                } else if (mCurrentClimateMode.equals("Cool")) {
                    // A set cool point is clamped into the minimum and maximum; an unset one
                    // returns early and stays unset.
                    if (mCoolPoint != Integer.MIN_VALUE) {
                        if (mCoolPoint < mBoundsModel.temperatureMinPoint) {
                            mCoolPoint = (int) mBoundsModel.temperatureMinPoint;
                        } else if (mCoolPoint > mBoundsModel.temperatureMaxPoint) {
                            mCoolPoint = (int) mBoundsModel.temperatureMaxPoint;
                        }
                    } else {
                        return;
                    }
                } else if (mCurrentClimateMode.equals("Heat")) {
                    if (mHeatPoint != Integer.MIN_VALUE) {
                        if (mHeatPoint < mBoundsModel.temperatureMinPoint) {
                            mHeatPoint = (int) mBoundsModel.temperatureMinPoint;
                        } else if (mHeatPoint > mBoundsModel.temperatureMaxPoint) {
                            mHeatPoint = (int) mBoundsModel.temperatureMaxPoint;
                        }
                    } else {
                        return;
                    }
                }
            }

            // The dual pair follows the Auto temperature pattern: both set means the buffer is
            // enforced from the dehumidify side, and anything less clears both. The single
            // humidity types only clamp a set point into bounds.
            if (humidityModeType == FieldModeType.HUMIDITY_DUAL) {
                if (mHumidifyPoint != Integer.MIN_VALUE && mDehumidifyPoint != Integer.MIN_VALUE) {
                    if (mDehumidifyPoint < mHumidifyPoint + mBoundsModel.humidityPointBuffer) {
                        mHumidifyPoint = mDehumidifyPoint - mBoundsModel.humidityPointBuffer;
                        if (mHumidifyPoint < mBoundsModel.humidityMinPoint) {
                            mHumidifyPoint = (int) mBoundsModel.humidityMinPoint;
                            mDehumidifyPoint = (int) mBoundsModel.humidityMinPoint + mBoundsModel.humidityPointBuffer;
                        }
                    }
                } else {
                    mHumidifyPoint = Integer.MIN_VALUE;
                    mDehumidifyPoint = Integer.MIN_VALUE;
                }
            } else if (humidityModeType == FieldModeType.DEHUMIDIFY) {
                if (mDehumidifyPoint != Integer.MIN_VALUE) {
                    if (mDehumidifyPoint < mBoundsModel.humidityMinPoint) {
                        mDehumidifyPoint = (int) mBoundsModel.humidityMinPoint;
                    } else if (mDehumidifyPoint > mBoundsModel.humidityMaxPoint) {
                        mDehumidifyPoint = (int) mBoundsModel.humidityMaxPoint;
                    }
                }
            } else if (humidityModeType == FieldModeType.HUMIDIFY) {
                if (mHumidifyPoint != Integer.MIN_VALUE) {
                    if (mHumidifyPoint < mBoundsModel.humidityMinPoint) {
                        mHumidifyPoint = (int) mBoundsModel.humidityMinPoint;
                    } else if (mHumidifyPoint > mBoundsModel.humidityMaxPoint) {
                        mHumidifyPoint = (int) mBoundsModel.humidityMaxPoint;
                    }
                }
            } else if (humidityModeType == FieldModeType.HUMIDITY) {
                if (mHumidityPoint != Integer.MIN_VALUE) {
                    if (mHumidityPoint < mBoundsModel.humidityMinPoint) {
                        mHumidityPoint = (int) mBoundsModel.humidityMinPoint;
                    } else if (mHumidityPoint > mBoundsModel.humidityMaxPoint) {
                        mHumidityPoint = (int) mBoundsModel.humidityMaxPoint;
                    }
                }
            }
        }
    }

    /**
     * Binds the pickers once per load, and only once the bounds and both mode types are present.
     * The climate switch sets the mode options, ranges, current values and listeners. The mode
     * listener is bound after that switch for every type, and the humidity switch then binds the
     * humidity pickers.
     */
    private void setUpAdapters() {
        if (!hasBeenInitialized && mBoundsModel != null && climateModeType != null && humidityModeType != null) {
            switch (climateModeType) {
                case REG_AUTO:
                    // Example with minimum 60, maximum 90 and buffer 3: cool offers 63 to 90 and
                    // heat offers 60 to 87, so each side has room for a partner one buffer away.
                    String[] modes = {"Auto", "Cool", "Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), modes);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mCoolPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.temperatureMinPoint) + mBoundsModel.temperaturePointBuffer, (int) mBoundsModel.temperatureMaxPoint);
                    mHeatPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, ((int) mBoundsModel.temperatureMaxPoint) - mBoundsModel.temperaturePointBuffer);
                    mCoolPicker.setCurrentInt(mCoolPoint, false);
                    mHeatPicker.setCurrentInt(mHeatPoint, false);
                    updateCoolListItem();
                    updateHeatListItem();
                    // The reported position is stored directly as the new point and the row text
                    // updates at once. The buffer correction waits in startPointsRunnable, so
                    // scrolling through values does not keep moving the other picker.
                    mCoolPicker.setOnFieldChangedListener((view, position, stringValue) -> {
                        mCoolPoint = position;
                        updateCoolListItem();
                        startPointsRunnable(true);
                    });

                    mHeatPicker.setOnFieldChangedListener((view, position, stringValue) -> {
                        mHeatPoint = position;
                        updateHeatListItem();
                        startPointsRunnable(false);
                    });
                    hasBeenInitialized = true;
                    break;
                // Only one of cool or heat is active in REG_BOTH, so both pickers span the full
                // range. The mode list has no Auto.
                case REG_BOTH:
                    String[] modes1 = {"Cool", "Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), modes1);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mCoolPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.temperatureMinPoint), (int) mBoundsModel.temperatureMaxPoint);
                    mHeatPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.temperatureMinPoint), (int) mBoundsModel.temperatureMaxPoint);
                    mCoolPicker.setCurrentInt(mCoolPoint, false);
                    mHeatPicker.setCurrentInt(mHeatPoint, false);
                    updateCoolListItem();
                    updateHeatListItem();
                    mCoolPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mCoolPoint = position;
                            updateCoolListItem();
                            startPointsRunnable(true);
                        }
                    });
                    mHeatPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mHeatPoint = position;
                            updateHeatListItem();
                            startPointsRunnable(false);
                        }
                    });
                    hasBeenInitialized = true;
                    break;

                // Single set point types use only mSSPicker. Changes run correctTempPoints at
                // once, without the delay, and then refresh the row.
                case SSP_HEAT:
                    String[] heatMode = {"Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), heatMode);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mSSPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mSSPicker.setCurrentInt(mSingleSetPoint, false);
                    hasBeenInitialized = true;
                    updateSSPListItem();
                    mSSPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mSingleSetPoint = position;
                            correctTempPoints(true);
                            updateSSPListItem();
                        }
                    });
                    break;
                case SSP_COOL:
                    String[] coolMode = {"Cool", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), coolMode);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mSSPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mSSPicker.setCurrentInt(mSingleSetPoint, false);
                    hasBeenInitialized = true;
                    updateSSPListItem();
                    mSSPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mSingleSetPoint = position;
                            correctTempPoints(true);
                            updateSSPListItem();
                        }
                    });
                    break;
                case SSP_AUTO:
                    String[] modes3 = {"Auto", "Cool", "Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), modes3);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mSSPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mSSPicker.setCurrentInt(mSingleSetPoint, false);
                    updateSSPListItem();
                    hasBeenInitialized = true;
                    mSSPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mSingleSetPoint = position;
                            correctTempPoints(true);
                            updateSSPListItem();
                        }
                    });
                    break;
                case SSP_BOTH:
                    String[] modes2 = {"Cool", "Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), modes2);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mSSPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mSSPicker.setCurrentInt(mSingleSetPoint, false);
                    updateSSPListItem();
                    hasBeenInitialized = true;
                    mSSPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mSingleSetPoint = position;
                            correctTempPoints(true);
                            updateSSPListItem();
                        }
                    });
                    break;

                // Only the cool picker is bound. Each change is corrected straight away, and both
                // rows are refreshed because correctTempPoints may have changed either point.
                case REG_COOLING:
                    String[] coolModes = {"Cool", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), coolModes);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mCoolPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mCoolPicker.setCurrentInt(mCoolPoint, false);
                    updateCoolListItem();
                    mCoolPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mCoolPoint = position;
                            correctTempPoints(true);
                            updateCoolListItem();
                            updateHeatListItem();
                        }
                    });
                    hasBeenInitialized = true;
                    break;

                // Heat-only mirror of REG_COOLING: only the heat picker is bound and corrections
                // run immediately.
                case REG_HEATING:
                    String[] heatModes = {"Heat", "Off"};
                    mModePicker.setUpStringAdapter(getActivity(), heatModes);
                    mModePicker.setCurrentString(mCurrentClimateMode);
                    mModeListItem.setRightText(mCurrentClimateMode);
                    mHeatPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.temperatureMinPoint, (int) mBoundsModel.temperatureMaxPoint);
                    mHeatPicker.setCurrentInt(mHeatPoint, false);
                    updateHeatListItem();
                    mHeatPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mHeatPoint = position;
                            correctTempPoints(false);
                            updateHeatListItem();
                            updateCoolListItem();
                        }
                    });
                    hasBeenInitialized = true;
                    break;
            }

            // Bound for every climate type. The row text follows the new mode at once, while point
            // correction and row visibility wait for startModeRunnable.
            mModePicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                @Override
                public void onFieldChanged(View picker, int position, String stringValue) {
                    mCurrentClimateMode = stringValue;
                    mModeListItem.setRightText(mCurrentClimateMode);
                    startModeRunnable();
                }
            });

            //Humidity fields
            switch (humidityModeType) {
                // Same offset ranges as REG_AUTO: dehumidify starts one buffer above the minimum,
                // and humidify ends one buffer below the maximum.
                case HUMIDITY_DUAL:
                    mDehumidifyPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.humidityMinPoint) + mBoundsModel.humidityPointBuffer, (int) mBoundsModel.humidityMaxPoint);
                    mHumidifyPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.humidityMinPoint), ((int) mBoundsModel.humidityMaxPoint) - mBoundsModel.humidityPointBuffer);
                    mDehumidifyPicker.setCurrentInt(mDehumidifyPoint, false);
                    mHumidifyPicker.setCurrentInt(mHumidifyPoint, false);
                    updateDehumidifyListItem();
                    updateHumidifyListItem();

                    mDehumidifyPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mDehumidifyPoint = position;
                            updateDehumidifyListItem();
                            startHumidityRunnable(true);
                        }
                    });
                    mHumidifyPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mHumidifyPoint = position;
                            updateHumidifyListItem();
                            startHumidityRunnable(false);
                        }
                    });
                    break;
                // Keeps the raised lower limit even though there is no humidify partner.
                // correctHumidityPoints acts only in HUMIDITY_DUAL, so the runnable here just
                // refreshes the rows.
                case DEHUMIDIFY:
                    mDehumidifyPicker.setUpNumericAdapter(getActivity(), ((int) mBoundsModel.humidityMinPoint) + mBoundsModel.humidityPointBuffer, (int) mBoundsModel.humidityMaxPoint);
                    mDehumidifyPicker.setCurrentInt(mDehumidifyPoint, false);
                    updateDehumidifyListItem();
                    mDehumidifyPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mDehumidifyPoint = position;
                            updateDehumidifyListItem();
                            startHumidityRunnable(true);
                        }
                    });
                    break;
                case HUMIDIFY:
                    mHumidifyPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.humidityMinPoint, (int) mBoundsModel.humidityMaxPoint - mBoundsModel.humidityPointBuffer);
                    mHumidifyPicker.setCurrentInt(mHumidifyPoint, false);
                    updateHumidifyListItem();
                    mHumidifyPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mHumidifyPoint = position;
                            updateHumidifyListItem();
                            startHumidityRunnable(false);
                        }
                    });
                    break;
                // The humidity row is refreshed directly in the listener, because the humidity
                // runnable refreshes only the humidify and dehumidify rows.
                case HUMIDITY:
                    mHumidityPicker.setUpNumericAdapter(getActivity(), (int) mBoundsModel.humidityMinPoint, (int) mBoundsModel.humidityMaxPoint - mBoundsModel.humidityPointBuffer);
                    mHumidityPicker.setCurrentInt(mHumidityPoint, false);
                    updateHumidityListItem();
                    mHumidityPicker.setOnFieldChangedListener(new SceneClimatePicker.OnFieldChangedListener() {
                        @Override
                        public void onFieldChanged(View picker, int position, String stringValue) {
                            mHumidityPoint = position;
                            updateHumidityListItem();
                            startHumidityRunnable(false);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Delays the buffer correction after a cool or heat change, cancelling any pending one first.
     * The flag chooses whose value wins in correctTempPoints.
     */
    private void startPointsRunnable(final boolean fromCoolChange) {
        if (mPointsRunnable != null) {
            mHandler.removeCallbacks(mPointsRunnable);
        }

        mPointsRunnable = new Runnable() {
            @Override
            public void run() {
                correctTempPoints(fromCoolChange);

                updateHeatListItem();
                updateCoolListItem();
                // Only Auto shows both pickers and lets correction move the partner, so only then
                // are the corrected values written back into the pickers. Other modes just get
                // refreshed row text.
                if (mCurrentClimateMode.equals("Auto")) {
                    mCoolPicker.setCurrentInt(mCoolPoint, true);
                    mHeatPicker.setCurrentInt(mHeatPoint, true);
                }

                mPointsRunnable = null;
            }
        };
        mHandler.postDelayed(mPointsRunnable, MODE_BACK_OFF);
    }

    /**
     * Humidity equivalent of startPointsRunnable. Writing the values back into the pickers happens
     * only for HUMIDITY_DUAL, the only type whose correction can move a partner value.
     */
    private void startHumidityRunnable(final boolean fromDehumidfyChange) {
        if (mHumidityRunnable != null) {
            mHandler.removeCallbacks(mHumidityRunnable);
        }

        mHumidityRunnable = new Runnable() {
            @Override
            public void run() {
                correctHumidityPoints(fromDehumidfyChange);

                updateDehumidifyListItem();
                updateHumidifyListItem();

                if (humidityModeType == FieldModeType.HUMIDITY_DUAL) {
                    mDehumidifyPicker.setCurrentInt(mDehumidifyPoint, true);
                    mHumidifyPicker.setCurrentInt(mHumidifyPoint, true);
                }

                mHumidityRunnable = null;
            }
        };
        mHandler.postDelayed(mHumidityRunnable, MODE_BACK_OFF);
    }

    /**
     * A set value appears with a degree mark, for example 72 becomes "72°"; an unset value shows
     * the default text.
     */
    private void updateSSPListItem() {
        if (mSingleSetPoint != Integer.MIN_VALUE) {
            mSingleSetPointListItem.setRightText(String.valueOf(mSingleSetPoint).concat("\u00B0"));
        } else {
            mSingleSetPointListItem.setRightText(mDefaultString);
        }
    }

    private void updateCoolListItem() {
        if (mCoolPoint != Integer.MIN_VALUE) {
            mCoolListItem.setRightText(String.valueOf(mCoolPoint).concat("\u00B0"));
        } else {
            mCoolListItem.setRightText(mDefaultString);
        }
    }

    /**
     * Called from listeners and runnables for every regular type, so it checks that the row exists
     * before writing.
     */
    private void updateHeatListItem() {
        if(mHeatListItem != null) {
            if (mHeatPoint != Integer.MIN_VALUE) {
                mHeatListItem.setRightText(String.valueOf(mHeatPoint).concat("\u00B0"));
            } else {
                mHeatListItem.setRightText(mDefaultString);
            }
        }
    }

    /**
     * Humidity rows use a percent suffix, for example 45 becomes "45%".
     */
    private void updateDehumidifyListItem() {
        if(mDehumidifyPoint != Integer.MIN_VALUE) {
            mDehumidifyListItem.setRightText(String.valueOf(mDehumidifyPoint).concat("%"));
        } else {
            mDehumidifyListItem.setRightText(mDefaultString);
        }
    }

    private void updateHumidifyListItem() {
        if(mHumidifyPoint != Integer.MIN_VALUE) {
            mHumidifyListItem.setRightText(String.valueOf(mHumidifyPoint).concat("%"));
        } else {
            mHumidifyListItem.setRightText(mDefaultString);
        }
    }

    private void updateHumidityListItem() {
        if(mHumidityPoint != Integer.MIN_VALUE) {
            mHumidityListItem.setRightText(String.valueOf(mHumidityPoint).concat("%"));
        } else {
            mHumidityListItem.setRightText(mDefaultString);
        }
    }

    /**
     * Decides row visibility from the climate type and mode first, then from the humidity type.
     * Rows that are hidden also have their picker closed and arrow reset.
     */
    private void updateUI() {
        switch (climateModeType) {
            // With no climate control, all temperature and mode rows are hidden.
            case NONE:
                mSingleSetPointListItem.setVisibility(View.GONE);
                mCoolListItem.setVisibility(View.GONE);
                mHeatListItem.setVisibility(View.GONE);
                mModeListItem.setVisibility(View.GONE);
                break;
            // The single set point types never show the cool or heat rows. The set point row is
            // hidden only when the mode is Off.
            case SSP_COOL:
            case SSP_HEAT:
            case SSP_AUTO:
            case SSP_BOTH:
                mModeListItem.setVisibility(View.VISIBLE);
                mCoolListItem.setRightDrawable(mDownDrawable);
                mHeatListItem.setRightDrawable(mDownDrawable);
                mCoolListItem.setVisibility(View.GONE);
                mHeatListItem.setVisibility(View.GONE);
                mCoolPicker.setVisibility(View.GONE);
                mHeatPicker.setVisibility(View.GONE);
                if (TextUtils.equals(mCurrentClimateMode, "Off")) {
                    mSingleSetPointListItem.setVisibility(View.GONE);
                    mSSPicker.setVisibility(View.GONE);
                } else {
                    mSingleSetPointListItem.setVisibility(View.VISIBLE);
                }
                break;
            // Switching on the mode string needs it non-null, which loadData ensures. A mode with
            // no matching case, such as Auto, changes no temperature row here.
            case REG_BOTH:
                mModeListItem.setVisibility(View.VISIBLE);
                switch (mCurrentClimateMode) {
                    case "Off":
                        setOff();
                        break;
                    case "Cool":
                        mCoolListItem.setVisibility(View.VISIBLE);
                        mHeatPicker.setVisibility(View.GONE);
                        mHeatListItem.setVisibility(View.GONE);
                        mHeatListItem.setRightDrawable(mDownDrawable);
                        break;
                    case "Heat":
                        mCoolListItem.setVisibility(View.GONE);
                        mCoolListItem.setRightDrawable(mDownDrawable);
                        mCoolPicker.setVisibility(View.GONE);
                        mHeatListItem.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            // Any mode other than Cool, including Off, hides both temperature rows through setOff.
            case REG_COOLING:
                mModeListItem.setVisibility(View.VISIBLE);
                if (TextUtils.equals(mCurrentClimateMode, "Cool")) {
                    mCoolListItem.setVisibility(View.VISIBLE);
                    mHeatPicker.setVisibility(View.GONE);
                    mHeatListItem.setVisibility(View.GONE);
                    mHeatListItem.setRightDrawable(mDownDrawable);
                } else {
                    setOff();
                }
                break;
            case REG_HEATING:
                mModeListItem.setVisibility(View.VISIBLE);
                if (TextUtils.equals(mCurrentClimateMode, "Heat")) {
                    mHeatListItem.setVisibility(View.VISIBLE);
                    mCoolPicker.setVisibility(View.GONE);
                    mCoolListItem.setVisibility(View.GONE);
                    mCoolListItem.setRightDrawable(mDownDrawable);
                } else {
                    setOff();
                }
                break;
            // Auto is the only case that shows both cool and heat rows together.
            case REG_AUTO:
                mModeListItem.setVisibility(View.VISIBLE);
                switch (mCurrentClimateMode) {
                    case "Off":
                        mCoolListItem.setRightDrawable(mDownDrawable);
                        mHeatListItem.setRightDrawable(mDownDrawable);
                        mCoolListItem.setVisibility(View.GONE);
                        mHeatListItem.setVisibility(View.GONE);
                        mCoolPicker.setVisibility(View.GONE);
                        mHeatPicker.setVisibility(View.GONE);
                        break;
                    case "Auto":
                        mCoolListItem.setVisibility(View.VISIBLE);
                        mHeatListItem.setVisibility(View.VISIBLE);
                        break;
                    case "Cool":
                        mCoolListItem.setVisibility(View.VISIBLE);
                        mHeatPicker.setVisibility(View.GONE);
                        mHeatListItem.setVisibility(View.GONE);
                        mHeatListItem.setRightDrawable(mDownDrawable);
                        break;
                    case "Heat":
                        mCoolListItem.setVisibility(View.GONE);
                        mCoolListItem.setRightDrawable(mDownDrawable);
                        mCoolPicker.setVisibility(View.GONE);
                        mHeatListItem.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }

        // Exactly one humidity layout is picked. Dual shows both humidify and dehumidify and turns
        // the dehumidify divider on for onClick's toggling.
        switch (humidityModeType) {
            case HUMIDITY_DUAL:
                mDehumidifyListItem.setVisibility(View.VISIBLE);
                mDehumidifyListItem.setDividerEnabled(true);
                mHumidifyListItem.setVisibility(View.VISIBLE);
                mHumidityListItem.setVisibility(View.GONE);
                break;
            case DEHUMIDIFY:
                mHumidifyListItem.setVisibility(View.GONE);
                mDehumidifyListItem.setVisibility(View.VISIBLE);
                mHumidityListItem.setVisibility(View.GONE);
                break;
            case HUMIDIFY:
                mHumidifyListItem.setVisibility(View.VISIBLE);
                mDehumidifyListItem.setVisibility(View.GONE);
                mHumidityListItem.setVisibility(View.GONE);
                break;
            case HUMIDITY:
                mHumidifyListItem.setVisibility(View.GONE);
                mDehumidifyListItem.setVisibility(View.GONE);
                mHumidityListItem.setVisibility(View.VISIBLE);
                break;
            case NONE:
                mHumidifyListItem.setVisibility(View.GONE);
                mDehumidifyListItem.setVisibility(View.GONE);
                mHumidityListItem.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both temperature rows and their pickers and resets their arrows. The single set point
     * row is left as it is.
     */
    private void setOff() {
        mCoolListItem.setRightDrawable(mDownDrawable);
        mHeatListItem.setRightDrawable(mDownDrawable);
        mCoolListItem.setVisibility(View.GONE);
        mHeatListItem.setVisibility(View.GONE);
        mCoolPicker.setVisibility(View.GONE);
        mHeatPicker.setVisibility(View.GONE);
    }


    /**
     * An item counts as valid when the mode is Off, or when it has a usable temperature setting, a
     * single set point or any humidity point. Example: REG_AUTO in Auto with only cool set and no
     * other points gives false.
     */
    private boolean isValid() {
        boolean humidityValid = mHumidityPoint != Integer.MIN_VALUE || mDehumidifyPoint != Integer.MIN_VALUE || mHumidifyPoint != Integer.MIN_VALUE; // false if all humidity points are unset

        boolean singleSetPointValid = mSingleSetPoint != Integer.MIN_VALUE;

        // Every other mode needs at least one configured value to be valid.
        if(!TextUtils.equals(mCurrentClimateMode, "Off")) {
            boolean tempPointsValid;

            if(climateModeType == FieldModeType.REG_AUTO) {
                if(TextUtils.equals(mCurrentClimateMode, "Auto")) tempPointsValid = mCoolPoint != Integer.MIN_VALUE && mHeatPoint != Integer.MIN_VALUE; // both points present - can't have just one
                else if(TextUtils.equals(mCurrentClimateMode, "Cool")) tempPointsValid = mCoolPoint != Integer.MIN_VALUE;
                else if(TextUtils.equals(mCurrentClimateMode, "Heat")) tempPointsValid = mHeatPoint != Integer.MIN_VALUE;
                else tempPointsValid = TextUtils.equals(mCurrentClimateMode, "Off");
            } else if(climateModeType == FieldModeType.REG_BOTH) {
                // In REG_BOTH only the point for the current mode counts.
                if (TextUtils.equals(mCurrentClimateMode, "Cool")) tempPointsValid = mCoolPoint != Integer.MIN_VALUE;
                else if (TextUtils.equals(mCurrentClimateMode, "Heat")) tempPointsValid = mHeatPoint != Integer.MIN_VALUE;
                else tempPointsValid = TextUtils.equals(mCurrentClimateMode, "Off");
            } else if(climateModeType == FieldModeType.REG_COOLING) {
                if(TextUtils.equals(mCurrentClimateMode, "Cool")) tempPointsValid = mCoolPoint != Integer.MIN_VALUE;
                else tempPointsValid = TextUtils.equals(mCurrentClimateMode, "Off");
            } else if(climateModeType == FieldModeType.REG_HEATING) {
                if(TextUtils.equals(mCurrentClimateMode, "Heat")) tempPointsValid = mHeatPoint != Integer.MIN_VALUE;
                else tempPointsValid = TextUtils.equals(mCurrentClimateMode, "Off");
            } else tempPointsValid = false;

            return tempPointsValid || singleSetPointValid || humidityValid;
        }
        // Off is valid even when every point is unset.
        return true;
    }
}
