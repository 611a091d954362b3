/*
 * An abstract setup screen that owns a state handler of type S, which the subclass creates, and a
 * blurred cross-fade background. onCreate builds both. It then either restores the background id
 * and the handler's state from the saved bundle or asks getBackground for a fresh id. Finally it
 * shows the home image or loads the background. The lifecycle callbacks forward resume and pause
 * to the handler and save both values. On destroy they clear the handler's pending work and drop
 * it, so getUIHandler returns null from then on.
 */
package com.selrono.controlapp.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.effects.BlurTransformation;
import com.selrono.effects.ColorFilterTransformation;
import com.selrono.uielements.views.imageViews.CrossFadeImageView;
import com.selrono.uielements.views.imageViews.CrossFadeTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class StatefulSetupActivity<S extends SetupStateHandler<E>, E extends SetupState> extends SetupActivity {

    /**
     * Bundle keys pairing with onSaveInstanceState: one holds the handler's own state bundle, the
     * other the background resource id.
     */
    private static final String STATE_HANDLER = "current_ui_state_handler";
    private static final String BACKGROUND_ID = "current_background_image";

    private S mUIHandler;

    private CrossFadeTarget mBackground;
    private int             mBackgroundResId;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crossfade_scrim_image);

        // The handler is created on every onCreate, so restoreSavedState below always acts on a
        // fresh instance rather than a surviving one.
        mUIHandler  = initStateHandler();
        mBackground = new CrossFadeTarget((CrossFadeImageView) findViewById(R.id.fadeBackgroundImage));

        // The saved id takes precedence over getBackground, so a recreated screen keeps the
        // background it had even if getBackground would now return another.
        if (null != savedInstanceState) {
            mBackgroundResId = savedInstanceState.getInt(BACKGROUND_ID);
            mUIHandler.restoreSavedState(savedInstanceState.getBundle(STATE_HANDLER));
        } else {
            mBackgroundResId = getBackground();
        }

        // Subclasses may show the home image instead of the blurred cross-fade background
        if(isHomeImageCapable()){
            // The cross-fade view is hidden entirely in this branch, so mBackground is never
            // loaded and mBackgroundResId only round-trips through the saved state.
            findViewById(R.id.fadeBackgroundImage).setVisibility(View.GONE);
            new HomeImageHelper((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));
        }
        else{
            updateBackground(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mUIHandler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUIHandler.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BACKGROUND_ID, mBackgroundResId);
        outState.putBundle(STATE_HANDLER, mUIHandler.getStateBundle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token asks the handler to drop every queued callback and message, so nothing runs
        // against this destroyed activity.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler = null;
    }

    /**
     * Gets the SetupStateHandler for this activity.
     * @return The SetupStateHandler.
     */
    public S getUIHandler() {
        return mUIHandler;
    }

    protected abstract S initStateHandler();
    protected boolean isHomeImageCapable(){
        return false;
    }

    private void updateBackground(boolean fadeOn) {

        // A resource id of 0 means no background; the view keeps whatever the layout gave it.
        if (0 == mBackgroundResId) { return; }

        mBackground.setFadeOn(fadeOn);

        RequestCreator request = Picasso.get().load(mBackgroundResId);
        // Picasso resizes and crops before custom transformations, so the radius-15 blur and the
        // tint work on a 128x128 bitmap rather than the full image.
        request.resize(128, 128);
        request.centerCrop();
        request.transform(new BlurTransformation(this, 15));
        request.transform(new ColorFilterTransformation(getResources().getColor(R.color.defaultBackgroundTint)));
        request.into(mBackground);

    }
}
