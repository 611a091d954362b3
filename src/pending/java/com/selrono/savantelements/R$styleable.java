/*
 * Pairs attribute arrays with index constants for reading custom view attributes. Each int[] lists
 * the attribute identifiers for one view type; passed to obtainStyledAttributes, it yields a
 * TypedArray whose slot i holds the value of the attribute at position i, and each int constant
 * named Type_attr is that position. For example SavantNumberPad_number_pad_feedback_text_color is
 * 1, so it reads the value of SavantNumberPad[1], 2130969148. An index means something only with
 * its own array, because the same attribute can sit at different positions in different arrays.
 */
package com.selrono.savantelements;

public final class R$styleable {
    /**
     * Index 0 reads the single entry of AspectRatioFrameLayout, 2130969224. PlayerView holds the
     * same identifier at position 10, which is why PlayerView_resize_mode is 10 and not 0.
     */
    public static final int AspectRatioFrameLayout_resize_mode = 0;
    /**
     * AudioBarAnimationView indices 0 to 3 cover all four entries of its array, one per attribute.
     */
    public static final int AudioBarAnimationView_sonosAnimationDebugMode = 0;
    public static final int AudioBarAnimationView_sonosAnimationPaused = 1;
    public static final int AudioBarAnimationView_sonosAnimationPillarColor = 2;
    public static final int AudioBarAnimationView_sonosAnimationPillarsCount = 3;
    /**
     * AutoFitGridLayout indices run from 0 to 5 over its six entries; stretchCells at 4 reads
     * 2130969367.
     */
    public static final int AutoFitGridLayout_cellMargin = 0;
    public static final int AutoFitGridLayout_fillOrder = 1;
    public static final int AutoFitGridLayout_maxRowItemCount = 2;
    public static final int AutoFitGridLayout_selectorResource = 3;
    public static final int AutoFitGridLayout_stretchCells = 4;
    public static final int AutoFitGridLayout_stretchRowHeights = 5;
    /**
     * AutoFitTextView indices 0 to 2 match its three entries.
     */
    public static final int AutoFitTextView_minTextSize = 0;
    public static final int AutoFitTextView_precision = 1;
    public static final int AutoFitTextView_sizeToFit = 2;
    /**
     * CaretLineSeparator entries are consecutive from 2130968776, so index i reads 2130968776 + i;
     * clsPeakPercentage at 4 reads 2130968780.
     */
    public static final int CaretLineSeparator_clsCaretAngle = 0;
    public static final int CaretLineSeparator_clsLineColor = 1;
    public static final int CaretLineSeparator_clsLineThickness = 2;
    public static final int CaretLineSeparator_clsPeakOffset = 3;
    public static final int CaretLineSeparator_clsPeakPercentage = 4;
    /**
     * CircularHSColorPicker indices 0 to 3 cover its four entries; huePointerDrawable at 0 is
     * 2130968976, and the other three sit together from 2130969237.
     */
    public static final int CircularHSColorPicker_huePointerDrawable = 0;
    public static final int CircularHSColorPicker_saturationPercentage = 1;
    public static final int CircularHSColorPicker_saturationPointerDrawable = 2;
    public static final int CircularHSColorPicker_saturationRangePercentage = 3;
    /**
     * CrossFadeImageView has two entries; scaleType at 1 reads 2130969240.
     */
    public static final int CrossFadeImageView_fadeDuration = 0;
    public static final int CrossFadeImageView_scaleType = 1;
    /**
     * The GesturePad array has eleven entries, but only positions 0, 1, 2, 7, 8 and 10 have
     * constants here. Positions 3 to 6 and 9 are still filled when the array is read, yet no name
     * in this class points at them. startingCircleRadius at 10 reads the last entry, 2130969358.
     */
    public static final int GesturePad_allowSelectCenter = 0;
    public static final int GesturePad_backgroundColor = 1;
    public static final int GesturePad_isFourWay = 2;
    public static final int GesturePad_rippleInnerCircleColor = 7;
    public static final int GesturePad_rippleOuterCircleColor = 8;
    public static final int GesturePad_startingCircleRadius = 10;
    /**
     * GothamTypeFace, like every other one-entry array here, is read only at index 0.
     */
    public static final int GothamTypeFace_typeStyle = 0;
    /**
     * PasswordEditText entries are consecutive from 2130969167, so pet_textSize at 6 reads
     * 2130969173.
     */
    public static final int PasswordEditText_pet_button_color = 0;
    public static final int PasswordEditText_pet_paddingBottom = 1;
    public static final int PasswordEditText_pet_paddingSides = 2;
    public static final int PasswordEditText_pet_right_image = 3;
    public static final int PasswordEditText_pet_textColor = 4;
    public static final int PasswordEditText_pet_textColorHint = 5;
    public static final int PasswordEditText_pet_textSize = 6;
    public static final int PlaybackLinearLayout_pll_targetViewId = 0;
    /**
     * The PlayerView array has nineteen entries, and positions 2, 4, 9, 11 and 13 have no constant
     * in this class. show_timeout at 14 reads 2130969287, the same identifier that
     * SavantPlayerControlView_show_timeout reads at 5, so the two views share the attribute but
     * not the index.
     */
    public static final int PlayerView_aspect_ratio = 0;
    public static final int PlayerView_auto_show = 1;
    public static final int PlayerView_default_artwork = 3;
    public static final int PlayerView_hide_during_ads = 5;
    public static final int PlayerView_hide_on_touch = 6;
    public static final int PlayerView_keep_content_on_player_reset = 7;
    public static final int PlayerView_player_layout_id = 8;
    public static final int PlayerView_resize_mode = 10;
    public static final int PlayerView_show_buffering = 12;
    public static final int PlayerView_show_timeout = 14;
    public static final int PlayerView_shutter_background_color = 15;
    public static final int PlayerView_surface_type = 16;
    public static final int PlayerView_use_artwork = 17;
    public static final int PlayerView_use_controller = 18;
    /**
     * PulseView_fill is 0 and reads 2130968922; RoundTimerView holds that same identifier at
     * position 2, so RoundTimerView_fill is 2.
     */
    public static final int PulseView_fill = 0;
    public static final int PulseView_pulse_diameter = 1;
    public static final int PulseView_pulse_radius = 2;
    public static final int PulseView_rest_diameter = 3;
    public static final int PulseView_rest_radius = 4;
    /**
     * RangeSeekBar indices 0 to 10 cover all eleven entries; lowerValue at 5 reads 2130969114, and
     * upperValue at 10 reads the last entry, 2130969498.
     */
    public static final int RangeSeekBar_buffer = 0;
    public static final int RangeSeekBar_gradientEndColor = 1;
    public static final int RangeSeekBar_gradientStartColor = 2;
    public static final int RangeSeekBar_inactive_color = 3;
    public static final int RangeSeekBar_leftThumbDrawable = 4;
    public static final int RangeSeekBar_lowerValue = 5;
    public static final int RangeSeekBar_maxValue = 6;
    public static final int RangeSeekBar_minValue = 7;
    public static final int RangeSeekBar_rightThumbDrawable = 8;
    public static final int RangeSeekBar_unit = 9;
    public static final int RangeSeekBar_upperValue = 10;
    /**
     * RoundTimerView indices 0 to 9 cover its ten entries; its fill entry at 2 is shared with
     * PulseView.
     */
    public static final int RoundTimerView_diameter = 0;
    public static final int RoundTimerView_endless = 1;
    public static final int RoundTimerView_fill = 2;
    public static final int RoundTimerView_fillBackground = 3;
    public static final int RoundTimerView_paddingDiameter = 4;
    public static final int RoundTimerView_paddingRadius = 5;
    public static final int RoundTimerView_radius = 6;
    public static final int RoundTimerView_shouldInset = 7;
    public static final int RoundTimerView_start_delay = 8;
    public static final int RoundTimerView_stroke_width = 9;
    /**
     * SavantNumberPad has two consecutive entries, 2130969147 and 2130969148, at indices 0 and 1.
     */
    public static final int SavantNumberPad_number_pad_feedback_background_color = 0;
    public static final int SavantNumberPad_number_pad_feedback_text_color = 1;
    /**
     * All six SavantPlayerControlView entries also appear in PlayerView, but at other positions:
     * controller_layout_id at 0 here is PlayerView position 2, fastforward_increment at 1 is
     * position 4, and rewind_increment at 3 is position 11. Position 2 here, 2130969223, has no
     * constant in this class.
     */
    public static final int SavantPlayerControlView_controller_layout_id = 0;
    public static final int SavantPlayerControlView_fastforward_increment = 1;
    public static final int SavantPlayerControlView_rewind_increment = 3;
    public static final int SavantPlayerControlView_show_shuffle_button = 4;
    public static final int SavantPlayerControlView_show_timeout = 5;
    /**
     * SavantProgressCircle indices 0 to 21 cover all twenty-two entries. spinDuration at 21 reads
     * 2130969302, and the five contentBarPadding entries are consecutive at positions 6 to 10.
     */
    public static final int SavantProgressCircle_animationCycles = 0;
    public static final int SavantProgressCircle_backgroundCircleColor = 1;
    public static final int SavantProgressCircle_barColor = 2;
    public static final int SavantProgressCircle_barWidth = 3;
    public static final int SavantProgressCircle_circlePadding = 4;
    public static final int SavantProgressCircle_contentAreaColor = 5;
    public static final int SavantProgressCircle_contentBarPadding = 6;
    public static final int SavantProgressCircle_contentBarPaddingBottom = 7;
    public static final int SavantProgressCircle_contentBarPaddingLeft = 8;
    public static final int SavantProgressCircle_contentBarPaddingRight = 9;
    public static final int SavantProgressCircle_contentBarPaddingTop = 10;
    public static final int SavantProgressCircle_contourColor = 11;
    public static final int SavantProgressCircle_contourWidth = 12;
    public static final int SavantProgressCircle_debugMode = 13;
    public static final int SavantProgressCircle_determinate = 14;
    public static final int SavantProgressCircle_flashColor = 15;
    public static final int SavantProgressCircle_flashDuration = 16;
    public static final int SavantProgressCircle_flashOnFinish = 17;
    public static final int SavantProgressCircle_flashesCount = 18;
    public static final int SavantProgressCircle_rimColor = 19;
    public static final int SavantProgressCircle_rimWidth = 20;
    public static final int SavantProgressCircle_spinDuration = 21;
    /**
     * SavantScanAnimationView entries run consecutively from 2130969241, so scanAnimationType at
     * 11 reads 2130969252.
     */
    public static final int SavantScanAnimationView_scanAnimationBackgroundColor = 0;
    public static final int SavantScanAnimationView_scanAnimationDebugMode = 1;
    public static final int SavantScanAnimationView_scanAnimationDuration = 2;
    public static final int SavantScanAnimationView_scanAnimationMaxRadius = 3;
    public static final int SavantScanAnimationView_scanAnimationMinRadius = 4;
    public static final int SavantScanAnimationView_scanAnimationRadiiRatio = 5;
    public static final int SavantScanAnimationView_scanAnimationRingsColor = 6;
    public static final int SavantScanAnimationView_scanAnimationRunning = 7;
    public static final int SavantScanAnimationView_scanAnimationStartInterval = 8;
    public static final int SavantScanAnimationView_scanAnimationStrokeWidth = 9;
    public static final int SavantScanAnimationView_scanAnimationThinnerCoefficient = 10;
    public static final int SavantScanAnimationView_scanAnimationType = 11;
    /**
     * SavantSeekBar entries are seventeen consecutive values from 2130969311; ssbThrottleTime at
     * 15 reads 2130969326.
     */
    public static final int SavantSeekBar_ssbDragAnywhere = 0;
    public static final int SavantSeekBar_ssbDragThreshold = 1;
    public static final int SavantSeekBar_ssbPopupBackgroundColor = 2;
    public static final int SavantSeekBar_ssbPopupEnabled = 3;
    public static final int SavantSeekBar_ssbPopupHeight = 4;
    public static final int SavantSeekBar_ssbPopupTextAppearance = 5;
    public static final int SavantSeekBar_ssbPopupTextMarginBottom = 6;
    public static final int SavantSeekBar_ssbPopupTextMarginLeft = 7;
    public static final int SavantSeekBar_ssbPopupTextMarginRight = 8;
    public static final int SavantSeekBar_ssbPopupTextMarginTop = 9;
    public static final int SavantSeekBar_ssbPopupThumbColor = 10;
    public static final int SavantSeekBar_ssbPopupWidth = 11;
    public static final int SavantSeekBar_ssbSingleTapAdvance = 12;
    public static final int SavantSeekBar_ssbSingleTapAdvancePercent = 13;
    public static final int SavantSeekBar_ssbThrottleEnabled = 14;
    public static final int SavantSeekBar_ssbThrottleTime = 15;
    public static final int SavantSeekBar_ssbTouchAreaOffset = 16;
    /**
     * SavantTimeBar has nine entries at indices 0 to 8. played_color at 1 reads 2130969198, and
     * the five scrubber entries sit together at positions 2 to 6.
     */
    public static final int SavantTimeBar_bar_height = 0;
    public static final int SavantTimeBar_played_color = 1;
    public static final int SavantTimeBar_scrubber_color = 2;
    public static final int SavantTimeBar_scrubber_disabled_size = 3;
    public static final int SavantTimeBar_scrubber_dragged_size = 4;
    public static final int SavantTimeBar_scrubber_drawable = 5;
    public static final int SavantTimeBar_scrubber_enabled_size = 6;
    public static final int SavantTimeBar_touch_target_height = 7;
    public static final int SavantTimeBar_unplayed_color = 8;
    /**
     * SavantToolbar entries run consecutively from 2130969335, so index i reads 2130969335 + i;
     * st_title_text at 15 reads 2130969350.
     */
    public static final int SavantToolbar_st_center_icon = 0;
    public static final int SavantToolbar_st_left_icon = 1;
    public static final int SavantToolbar_st_left_text = 2;
    public static final int SavantToolbar_st_left_text_all_caps = 3;
    public static final int SavantToolbar_st_left_text_color = 4;
    public static final int SavantToolbar_st_left_text_size = 5;
    public static final int SavantToolbar_st_margin_sides = 6;
    public static final int SavantToolbar_st_right_icon = 7;
    public static final int SavantToolbar_st_right_text = 8;
    public static final int SavantToolbar_st_right_text_all_caps = 9;
    public static final int SavantToolbar_st_right_text_color = 10;
    public static final int SavantToolbar_st_right_text_size = 11;
    public static final int SavantToolbar_st_surtitle_text = 12;
    public static final int SavantToolbar_st_surtitle_text_color = 13;
    public static final int SavantToolbar_st_surtitle_text_size = 14;
    public static final int SavantToolbar_st_title_text = 15;
    public static final int SavantToolbar_st_title_text_color = 16;
    public static final int SavantToolbar_st_title_text_size = 17;
    public static final int ScrimInsetsView_layout_insetForeground = 0;
    public static final int SecurityNumberPad_security_number_pad_type = 0;
    /**
     * SeekBarWithThumbHint indices 0 to 4 cover five entries; thumbSize at 3 reads 2130969455.
     */
    public static final int SeekBarWithThumbHint_hintTextColor = 0;
    public static final int SeekBarWithThumbHint_hintTextSize = 1;
    public static final int SeekBarWithThumbHint_thumbHorizontalPaddingFactor = 2;
    public static final int SeekBarWithThumbHint_thumbSize = 3;
    public static final int SeekBarWithThumbHint_thumbVerticalPaddingFactor = 4;
    /**
     * ShadowRecyclerView has eight entries at indices 0 to 7; startFadeOffset at 7 reads the last
     * entry, 2130969356.
     */
    public static final int ShadowRecyclerView_alwaysFade = 0;
    public static final int ShadowRecyclerView_alwaysFadeEnd = 1;
    public static final int ShadowRecyclerView_alwaysFadeStart = 2;
    public static final int ShadowRecyclerView_enableFade = 3;
    public static final int ShadowRecyclerView_endFadeLength = 4;
    public static final int ShadowRecyclerView_fadeColor = 5;
    public static final int ShadowRecyclerView_startFadeLength = 6;
    public static final int ShadowRecyclerView_startFadeOffset = 7;
    /**
     * SimpleSlideDownLayout entries are seven consecutive values, 2130969328 to 2130969334, at
     * indices 0 to 6.
     */
    public static final int SimpleSlideDownLayout_ssdDragView = 0;
    public static final int SimpleSlideDownLayout_ssdFadeColor = 1;
    public static final int SimpleSlideDownLayout_ssdFlingVelocity = 2;
    public static final int SimpleSlideDownLayout_ssdInitialState = 3;
    public static final int SimpleSlideDownLayout_ssdScrollInterpolator = 4;
    public static final int SimpleSlideDownLayout_ssdShadowHeight = 5;
    public static final int SimpleSlideDownLayout_ssdTouchEnabled = 6;
    /**
     * SlidingUpPanelLayout entries are thirteen consecutive values, 2130969379 to 2130969391;
     * supTouchEnabled at 12 reads the last.
     */
    public static final int SlidingUpPanelLayout_supAnchorPoint = 0;
    public static final int SlidingUpPanelLayout_supClipPanel = 1;
    public static final int SlidingUpPanelLayout_supDragView = 2;
    public static final int SlidingUpPanelLayout_supFadeColor = 3;
    public static final int SlidingUpPanelLayout_supFlingVelocity = 4;
    public static final int SlidingUpPanelLayout_supHeight = 5;
    public static final int SlidingUpPanelLayout_supInitialState = 6;
    public static final int SlidingUpPanelLayout_supOverlay = 7;
    public static final int SlidingUpPanelLayout_supParalaxOffset = 8;
    public static final int SlidingUpPanelLayout_supScrollInterpolator = 9;
    public static final int SlidingUpPanelLayout_supScrollableView = 10;
    public static final int SlidingUpPanelLayout_supShadowHeight = 11;
    public static final int SlidingUpPanelLayout_supTouchEnabled = 12;
    public static final int SquaredLayout_constraint = 0;
    /**
     * SwipeRevealLayout indices 0 to 2 cover its three entries.
     */
    public static final int SwipeRevealLayout_srl_dragEdge = 0;
    public static final int SwipeRevealLayout_srl_flingVelocity = 1;
    public static final int SwipeRevealLayout_srl_mode = 2;
    /**
     * TransitionDraggableLayout has four entries. InitialState at 3 reads 2130968586, two above
     * the 2130968584 of FlingVelocity rather than one, so its value cannot be computed from the
     * first entry plus the index.
     */
    public static final int TransitionDraggableLayout_DragView = 0;
    public static final int TransitionDraggableLayout_FadeColor = 1;
    public static final int TransitionDraggableLayout_FlingVelocity = 2;
    public static final int TransitionDraggableLayout_InitialState = 3;
    /**
     * UIElementOld indices 0 to 4 cover its five entries.
     */
    public static final int UIElementOld_button_selector = 0;
    public static final int UIElementOld_button_text_selector = 1;
    public static final int UIElementOld_button_typeface = 2;
    public static final int UIElementOld_primary_text_color = 3;
    public static final int UIElementOld_primary_typeface = 4;
    /**
     * Index 0 reads 16842964, far below every other entry in these arrays; it is the attribute its
     * constant names as android_background, and it comes first in this ascending array.
     */
    public static final int UnderlinePageIndicator_android_background = 0;
    public static final int UnderlinePageIndicator_fadeDelay = 1;
    public static final int UnderlinePageIndicator_fadeLength = 2;
    public static final int UnderlinePageIndicator_fades = 3;
    public static final int UnderlinePageIndicator_selectedColor = 4;
    /**
     * Every array here is in ascending order of identifier, and each index constant above is a
     * position in one array, so inserting, removing or reordering an entry shifts which attribute
     * each index reads. These final fields fix only the reference: the array elements can still be
     * overwritten by any code, so callers must treat them as read-only. Unlike the int constants,
     * their contents are read at runtime, not copied into callers at compile time.
     */
    public static final int[] AspectRatioFrameLayout = new int[]{2130969224};
    public static final int[] AudioBarAnimationView = new int[]{2130969295, 2130969296, 2130969297, 2130969298};
    public static final int[] AutoFitGridLayout = new int[]{2130968736, 2130968924, 2130969120, 2130969272, 2130969367, 2130969368};
    public static final int[] AutoFitTextView = new int[]{2130969126, 2130969204, 2130969292};
    public static final int[] CaretLineSeparator = new int[]{2130968776, 2130968777, 2130968778, 2130968779, 2130968780};
    public static final int[] CircularHSColorPicker = new int[]{2130968976, 2130969237, 2130969238, 2130969239};
    public static final int[] CrossFadeImageView = new int[]{2130968911, 2130969240};
    public static final int[] GesturePad = new int[]{2130968654, 2130968675, 2130968993, 2130969095, 2130969096, 2130969097, 2130969100, 2130969233, 2130969234, 2130969306, 2130969358};
    public static final int[] GothamTypeFace = new int[]{2130969494};
    public static final int[] PasswordEditText = new int[]{2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173};
    public static final int[] PlaybackLinearLayout = new int[]{2130969200};
    public static final int[] PlayerView = new int[]{2130968664, 2130968671, 2130968827, 2130968846, 2130968920, 2130968966, 2130968967, 2130969007, 2130969199, 2130969223, 2130969224, 2130969228, 2130969285, 2130969286, 2130969287, 2130969288, 2130969392, 2130969503, 2130969504};
    public static final int[] PulseView = new int[]{2130968922, 2130969214, 2130969215, 2130969225, 2130969226};
    public static final int[] RangeSeekBar = new int[]{2130968711, 2130968949, 2130968951, 2130968989, 2130969093, 2130969114, 2130969122, 2130969127, 2130969229, 2130969495, 2130969498};
    public static final int[] RoundTimerView = new int[]{2130968851, 2130968883, 2130968922, 2130968923, 2130969154, 2130969156, 2130969219, 2130969279, 2130969357, 2130969371};
    public static final int[] SavantNumberPad = new int[]{2130969147, 2130969148};
    public static final int[] SavantPlayerControlView = new int[]{2130968827, 2130968920, 2130969223, 2130969228, 2130969286, 2130969287};
    public static final int[] SavantProgressCircle = new int[]{2130968661, 2130968674, 2130968680, 2130968682, 2130968767, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968824, 2130968825, 2130968844, 2130968847, 2130968926, 2130968927, 2130968928, 2130968929, 2130969230, 2130969231, 2130969302};
    public static final int[] SavantScanAnimationView = new int[]{2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252};
    public static final int[] SavantSeekBar = new int[]{2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327};
    public static final int[] SavantTimeBar = new int[]{2130968683, 2130969198, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969489, 2130969497};
    public static final int[] SavantToolbar = new int[]{2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352};
    public static final int[] ScrimInsetsView = new int[]{2130969077};
    public static final int[] SecurityNumberPad = new int[]{2130969265};
    public static final int[] SeekBarWithThumbHint = new int[]{2130968971, 2130968972, 2130969454, 2130969455, 2130969459};
    public static final int[] ShadowRecyclerView = new int[]{2130968658, 2130968659, 2130968660, 2130968880, 2130968882, 2130968908, 2130969355, 2130969356};
    public static final int[] SimpleSlideDownLayout = new int[]{2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334};
    public static final int[] SlidingUpPanelLayout = new int[]{2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391};
    public static final int[] SquaredLayout = new int[]{2130968801};
    public static final int[] SwipeRevealLayout = new int[]{2130969308, 2130969309, 2130969310};
    public static final int[] TransitionDraggableLayout = new int[]{2130968582, 2130968583, 2130968584, 2130968586};
    public static final int[] UIElementOld = new int[]{2130968726, 2130968727, 2130968728, 2130969210, 2130969211};
    public static final int[] UnderlinePageIndicator = new int[]{16842964, 2130968910, 2130968913, 2130968914, 2130969269};
}
