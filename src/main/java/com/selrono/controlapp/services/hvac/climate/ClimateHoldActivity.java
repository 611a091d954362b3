/*
 * Shows a screen for picking a climate hold. It sets the layout and a slide-in window animation,
 * puts the hold list fragment into the anchor container, and attaches a background image helper.
 * The fragment sets this activity's result and finishes it.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.view.selection.GenericListFragment;

public class ClimateHoldActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_climate_hold_time);

        getWindow().setWindowAnimations(R.style.WindowSlideInOutBottom);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and a second replace would rebuild it.
        if (savedInstanceState == null) {
            ClimateHoldListFragment climateHoldListFragment = (ClimateHoldListFragment) GenericListFragment.newInstance(this, ClimateHoldListFragment.class, false, getString(R.string.climate_hold), 0);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.scale_in, R.anim.scale_out, R.anim.scale_in_pop, R.anim.scale_out_pop)
                    .replace(R.id.fragment_anchor, climateHoldListFragment).commit();
        }

        new HomeImageHelper((ImageView) findViewById(com.selrono.controlapp.pro.R.id.background_image), 0, true);
    }

}
