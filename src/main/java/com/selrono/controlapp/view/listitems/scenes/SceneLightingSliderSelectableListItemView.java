/*
 * A scene lighting row built on the slider selectable base that exposes the white, color and warm
 * glow control views and the selectable top row from its layout. init takes mTrueImageController
 * from that top row, and setSliderMode shows it only while the slider is up on hardware.
 */
package com.selrono.controlapp.view.listitems.scenes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.SliderSelectableListItemView;

public class SceneLightingSliderSelectableListItemView extends SliderSelectableListItemView {

    private FrameLayout whiteControlIcon, colorControlIcon, warmGlowControlIcon;
    private ScenesTrueImageSelectableTextListItemView lightingSelectableTop;
    protected ImageView mTrueImageController;

    public SceneLightingSliderSelectableListItemView(Context context) {
        // The shorter constructors chain down with null attrs and a zero default style, so all
        // setup runs through the three-argument form.
        this(context, null);
    }

    public SceneLightingSliderSelectableListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneLightingSliderSelectableListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);
        whiteControlIcon = findViewById(R.id.whitesControlView);
        colorControlIcon = findViewById(R.id.colorControlView);
        warmGlowControlIcon = findViewById(R.id.warmGlowControlView);

        lightingSelectableTop = findViewById(R.id.selectable_top);
        // The controller icon belongs to the top row; this class only changes its visibility.
        mTrueImageController  = lightingSelectableTop.getSlidingLayerHolderIcon();
    }

    @Override
    public void setSliderMode(boolean slideUp, boolean animate, boolean isHardware) {
        super.setSliderMode(slideUp, animate,isHardware);

        // Example: slideUp true with isHardware false hides the icon, slideUp true with isHardware
        // true shows it, and slideUp false hides it whatever isHardware is; the null checks cover
        // a top row without the icon.
        if(slideUp){
            if(mTrueImageController != null){
                mTrueImageController.setVisibility(isHardware ? View.VISIBLE : View.GONE	);
            }
        }
        else{
            if(mTrueImageController != null){
                mTrueImageController.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the child compound to be not clickable and remove the focusability for the children
     */
    public void setCheckNotClickable() {
        mToggleButton.setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public FrameLayout getWhitesControlIcon() {
        return whiteControlIcon;
    }
    public FrameLayout getColorControlIcon() {
        return colorControlIcon;
    }
    public FrameLayout getWarmGlowControlIcon() {
        return warmGlowControlIcon;
    }
    public ScenesTrueImageSelectableTextListItemView getLightingSelectableTop() {
        return lightingSelectableTop;
    }

    @Override
    public int layoutResId() {
        return R.layout.listview_item_slider_selectable_scenes;
    }
}
