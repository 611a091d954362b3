/*
 * A base activity that hosts exactly one fragment built by the subclass. onCreate sets the layout
 * from getLayout and hands the intent extras to initWithBundle. It then builds the fragment with
 * createFragment and passes it to initWithFragment. It commits the fragment into fragment_anchor
 * only on a fresh start; after recreation the fragment manager restores the earlier one, and the
 * newly built instance is only seen by initWithFragment.
 */
package com.selrono.controlapp.setup.remote;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;

public abstract class FragmentWrapperActivity extends ControlActivity {

    private static final String TAG = FragmentWrapperActivity.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        // Extras are null when the intent carries none, so both hooks and createFragment must
        // accept a null bundle.
        Bundle bundle = getIntent().getExtras();
        initWithBundle(bundle);
        Fragment fragment = createFragment(bundle);
        initWithFragment(fragment);
        if (savedInstanceState == null) {
            showFragment(fragment);
        }
    }

    protected void initWithBundle(Bundle bundle) {
        // To override.
    }

    protected void initWithFragment(Fragment fragment) {
        // To override.
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.fragment_anchor;
    }

    protected abstract Fragment createFragment(@Nullable Bundle bundle);

    protected void showFragment(Fragment fragment) {
        // A subclass may return null from createFragment; the screen then stays empty instead of
        // failing the transaction.
        if (fragment == null) {
            Log.i(TAG, "Fragment passed is NULL");
            return;
        }

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_anchor, fragment, "content_fragment_tag")
            .commit();
    }
}
