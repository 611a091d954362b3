/*
 * Shows one custom screen inside a slide-down panel. launch() puts a ScreenIndex and a location
 * string into intent extras, and onCreate reads them back and hands them to
 * CustomScreenFragment.newInstance. When the panel collapses, the activity finishes. The
 * SlideDownActivity methods let the hosted content choose the drag handle and switch dragging on
 * or off for the panel.
 */
package com.selrono.controlapp.services.customscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.elements.activities.SlideDownActivity;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

public class CustomScreenActivity extends ControlActivity implements SlideDownActivity {
    /**
     * These keys are also used as the fragment's argument keys in
     * CustomScreenFragment.newInstance, and the presenter reads them from there.
     */
    public static final String EXTRA_INDEX = ":extra_index";
    public static final String EXTRA_LOCATION = ":extra_location";

    private SimpleSlideDownLayout slideDownLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_screen);
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);

        ScreenIndex screenIndex = getIntent().getParcelableExtra(EXTRA_INDEX);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);

        slideDownLayout = findViewById(R.id.slide_down_layout);
        slideDownLayout.addPanelSlideListener(new SimpleSlideDownLayout.SimplePanelSlideListener() {
            @Override public void onPanelCollapsed(View panel) {
                CustomScreenActivity.this.finish();
                // This runs after finish(), which already set the slide animations, so a collapse
                // ends with a fade-out instead of the slide.
                CustomScreenActivity.this.overridePendingTransition(0, android.R.anim.fade_out);
            }
        });

        // replace() puts the screen fragment into the content container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, CustomScreenFragment.newInstance(screenIndex, location), "Custom Screen")
                .commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Both opening and closing use the same fast slide pair of animations.
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);
    }

    public static void launch(Activity activity, ScreenIndex screenIndex, String location) {
        Intent intent = new Intent(activity, CustomScreenActivity.class);
        intent.putExtra(EXTRA_INDEX, screenIndex);
        intent.putExtra(EXTRA_LOCATION, location);
        activity.startActivity(intent);
    }

    @Override
    public void setDragView(View dragView) {
        // The guard covers calls that arrive before onCreate has looked up the layout.
        if (slideDownLayout != null) slideDownLayout.setDragView(dragView);
    }

    @Override
    public void setDragEnabled(boolean enabled) {
        if (slideDownLayout != null) slideDownLayout.setTouchEnabled(enabled);
    }

    @Override
    public SimpleSlideDownLayout getSlideLayout() {
        return slideDownLayout;
    }
}
