/*
 * Base AppCompat activity that registers itself with Savant.states as a content state provider
 * between onStart and onStop. It records whether it was recreated from saved state and whether it
 * is resumed. It also skips back presses once the support fragment manager has saved its state.
 */
package com.selrono.elements.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrono.Savant;
import com.selrono.core.state.StateManager;

import java.lang.reflect.Field;
import java.util.Set;

@SuppressWarnings("ALL")
public class SavantActivity extends AppCompatActivity implements StateManager.ContentStateProvider {

    /**
     * resumed is true only between onResume and onPause; restored is set once in onCreate.
     */
    private boolean resumed, restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = (savedInstanceState != null);
    }

    @Override
    protected void onStart() {
        // Registration comes before super.onStart, and removal in onStop before super.onStop.
        Savant.states.addContentStates(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        Savant.states.removeContentStates(this);
        super.onStop();
    }

    @Override
    @TargetApi(19)
    public void onBackPressed() {
        // On API 21 and above this reads the support fragment manager's private mStateSaved flag
        // by reflection; if the field is missing or inaccessible, the flag stays false and back
        // proceeds normally.
        boolean mStateSaved = false;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field field = getSupportFragmentManager().getClass().getDeclaredField("mStateSaved");
                field.setAccessible(true);
                mStateSaved = field.getBoolean(getSupportFragmentManager());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (mStateSaved == false) {
            super.onBackPressed();
        }
    }

    public void updateContentStates() {
        Savant.states.addContentStates(this);
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * True before the first onResume as well as after each onPause.
     */
    public boolean isSuspended() {
        return resumed ? false : true;
    }

    @Override
    public Set<String> getStates() {
        return null;
    }
}
