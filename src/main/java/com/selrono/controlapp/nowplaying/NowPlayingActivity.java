/*
 * Hosts the multi-room now-playing fragment inside a wrapper activity with a background image, and
 * closes in two steps: finish blocks touches and hands the close to the fragment, while
 * instantFinish performs the real finish with a fade transition.
 */
package com.selrono.controlapp.nowplaying;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.core.data.room.Room;

public class NowPlayingActivity extends FragmentWrapperActivity {
    //region Lifecycle

    @Override
    protected void initWithBundle(Bundle savedInstanceState) {
        super.initWithBundle(savedInstanceState);

        // The helper is built only for its effect on the background image view; no reference is
        // kept.
        new HomeImageHelper(
                (ImageView) findViewById(R.id.backgroundImage));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        Room scope = null;
        // The room scope is read only from saved state, so a fresh start passes null to the
        // fragment.
        if (savedInstanceState != null) scope = (Room) savedInstanceState.getParcelable("room_scope");
        return MultiNowPlayingFragment.newInstance(scope);
    }

    @Override
    public void finish() {
        // super.finish is not called here, only in instantFinish; if no matching fragment is
        // found, the window stays untouchable and the activity stays open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("content_fragment_tag");
        if (fragment instanceof MultiNowPlayingFragment) ((MultiNowPlayingFragment) fragment).onFinishActivity();
    }

    void instantFinish() {
        super.finish();
        overridePendingTransition(com.selrono.controlapp.R.anim.fade_in,
                com.selrono.controlapp.R.anim.fade_out);
    }

    //endregion

    //region Getters

    @Override
    protected int getLayout() {
        return com.selrono.controlapp.R.layout.activity_now_playing;
    }

    //endregion
}
