/*
 * Runs the guided setup wizard for the scene held by ScenesController, as a pager of pages:
 * overview, condition type, global, name, picture and name collision. The activity closes at once
 * when no scene item exists. Before the pager moves onto the image picker page, permission check 8
 * must pass. If it fails, an explanatory activity opens, and the step resumes from
 * onActivityResult with the saved bundle. Stepping back from the first page ends scene editing and
 * navigates home.
 */
package com.selrono.controlapp.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.dialogs.LoadingOverlay;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.notifications.fragments.SceneConditionTypePickerFragment;
import com.selrono.controlapp.notifications.fragments.SceneGlobalPickerFragment;
import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.scenes.fragments.NameCollisionSceneFragment;
import com.selrono.controlapp.scenes.fragments.NameScenePickerFragment;
import com.selrono.controlapp.scenes.fragments.SceneImagePickerFragment;
import com.selrono.controlapp.setup.GuidedSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneOverviewFragment;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.controlapp.view.cards.message.runtimepermissions.ExternalStorageSceneSetupExplanatoryActivity;

import java.util.List;

public class SceneOverviewSetupActivity extends GuidedSetupActivity {

    /**
     * Holds the bundle given to next() while the storage rationale screen is open, so
     * onActivityResult can finish that same step with it.
     */
    private Bundle mNextBundle;
    protected ImageView mBackground;

    @Override
    protected int getBackground() {
        return com.selrono.controlapp.R.drawable.img_home_mid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base setup, stop before looking up any
        // views.
        if (isFinishing()) {
            return;
        }

        // The pages edit the scene held by ScenesController, so with no scene item the wizard
        // closes instead of showing pages with nothing to edit.
        if (ScenesController.getInstance().getSceneItem() == null) {
            finish();
            return;
        }

        mBackground = findViewById(R.id.backgroundImage);
        setUpBackground();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the user comes back while the image picker page is showing and permission check 13
        // now fails, the wizard steps back one page. The bounds check keeps pages.get safe for an
        // out-of-range pager index.
        int index = viewPager.getCurrentItem();
        if (index >= 0
            && index < pages.size()
            && pages.get(index) instanceof SceneImagePickerFragment) {
            if (!PermissionUtils.checkPermission(this, 13)) {
                previous();
            }
        }
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(overviewScreen());
        Fragment conditionsFragment = conditionsScreen();
        if (conditionsFragment != null)
            pages.add(conditionsFragment);
        Fragment globalFragment = globalScreen();
        if (conditionsFragment != null)
            pages.add(globalFragment);
        pages.add(namePickerScreen());
        pages.add(pictureSelectionScreen());
        pages.add(nameCollisionScreen());
    }

    private Fragment overviewScreen() {
        return new SceneOverviewFragment();
    }

    private Fragment conditionsScreen() {
        if (ScenesController.getInstance().getSceneItem() != null) {
            return SceneConditionTypePickerFragment.newInstance();
        } else {
            return null;
        }
    }

    private Fragment globalScreen() {
        if (ScenesController.getInstance().getSceneItem() != null) {
            return SceneGlobalPickerFragment.newInstance();
        } else {
            return null;
        }

    }

    private Fragment nameCollisionScreen() {
        if (ScenesController.getInstance().getSceneItem() != null) {
            return NameCollisionSceneFragment.newInstance();
        } else {
            return null;
        }
    }

    private Fragment pictureSelectionScreen() {
        return new SceneImagePickerFragment();
    }

    private Fragment namePickerScreen() {
        return new NameScenePickerFragmentLocal();
    }

    /**
     * A name picker that shows a cancelable loader when it becomes visible with no name items
     * loaded yet. Cancelling the loader aborts the scene-name suggestion request.
     */
    public static class NameScenePickerFragmentLocal extends NameScenePickerFragment {
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && mNameItems.isEmpty()) {
                AppUtils.showLoader(getActivity(), new LoadingOverlay.OnLoadingCanceledListener() {
                    @Override
                    public void onLoadCanceled() {
                        Savant.scenes.cancelSceneNameSuggestionRequest();
                    }
                });
            }
        }
    }

    @Override
    public boolean next(Bundle bundle) {
        // This is the page that next would show. On the last page it equals pages.size(), which
        // the bound check rejects, so the call falls through to super.next.
        int index = viewPager.getCurrentItem()+1;
        if (index < pages.size()
            && pages.get(index) instanceof SceneImagePickerFragment) {
            // Moving onto the image picker needs permission check 8. If it fails, the rationale
            // screen opens and the bundle is kept. Returning true reports the step as handled
            // without advancing.
            if (!PermissionUtils.checkPermission(this, 8)) {
                startExternalStorageCameraRationalizationAction();
                mNextBundle = bundle;
                return true;
            }
        }
        return super.next(bundle);
    }

    @Override
    public boolean previous() {
        // On the first page super.previous returns false. Scene editing then ends through
        // endEditSchedule, the app goes home, and false is passed on.
        if (super.previous()) {
            return true;
        } else {
            ScenesController.getInstance().endEditSchedule();
            IntentNavigation.navigateToHome(this);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Go back when system back button is pressed
        previous();
    }

    public void setUpBackground() {
        new HomeImageHelper(mBackground, 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Continue to the image picker once the rationale screen returns and permission is granted
            if (requestCode == 4
                && PermissionUtils.checkPermission(this, 8)) {
                // super.next is called directly so this class's permission branch is not run
                // again. It uses the bundle stored when the step was deferred.
                super.next(mNextBundle);
            }
        }
    }

    /**
     * Request code 4 is the one onActivityResult checks before resuming the deferred step.
     */
    private void startExternalStorageCameraRationalizationAction() {
        Intent intent = new Intent(this, ExternalStorageSceneSetupExplanatoryActivity.class);
        startActivityForResult(intent, 4);
    }
}
