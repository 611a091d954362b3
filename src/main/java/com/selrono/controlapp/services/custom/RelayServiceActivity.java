/*
 * Hosts either the relay list or a scope picker in a panel that slides down to close, over a
 * background image. The fragment is chosen by whether a current room is set. A hosted fragment can
 * hand in its toolbar as the drag handle through setDragView. Collapsing the panel finishes the
 * activity with a fade-out.
 */
package com.selrono.controlapp.services.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.rooms.TriggerScopePickerFragment;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.elements.activities.SlideDownActivity;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

public class RelayServiceActivity extends FragmentWrapperActivity implements SlideDownActivity {

    private SimpleSlideDownLayout mSlideLayout;
    private HomeImageHelper mImageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);

        // Looked up after super.onCreate, which must have set the layout for findViewById to find
        // these views.
        mSlideLayout = findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        mSlideLayout.addPanelSlideListener(new SimpleSlideDownLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                // Calling overridePendingTransition after finish replaces the slide animation that
                // the overridden finish() sets, so closing by drag fades out instead.
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        });
        final View imageTarget = findViewById(com.selrono.controlapp.pro.R.id.backgroundImage);
        imageTarget.setVisibility(View.VISIBLE);

        if (mImageManager == null) {
            mImageManager = new HomeImageHelper((ImageView) imageTarget);
        }
    }

    @Override
    protected Fragment createFragment(Bundle extras) {
        // Both fragments get the nested service_args bundle, not the whole extras.
        Bundle args = extras.getBundle("service_args");
        // With no current room the user picks a scope first; otherwise the relay list opens
        // directly.
        if (Savant.context.getRoom() == null) {
            TriggerScopePickerFragment triggerScopePickerFragment = new TriggerScopePickerFragment();
            triggerScopePickerFragment.setArguments(args);
            return triggerScopePickerFragment;
        } else {
            RelayFragment relayFragment = new RelayFragment();
            relayFragment.setArguments(args);
            return relayFragment;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_slide_down;
    }

    @Override
    public void setDragView(View dragView) {
        // Before onCreate has found the slide layout, this call and setDragEnabled do nothing.
        if (mSlideLayout != null) {
            mSlideLayout.setDragView(dragView);
        }
    }

    @Override
    public void setDragEnabled(boolean enabled) {
        if (mSlideLayout != null) {
            mSlideLayout.setTouchEnabled(enabled);
        }
    }

    @Override
    public SimpleSlideDownLayout getSlideLayout() {
        return mSlideLayout;
    }
}
