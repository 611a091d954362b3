/*
 * Runs a guided flow for choosing a service's favorite channels: an intro page only when coming
 * from onboarding, then the favorites list editor. The local subclasses connect page actions to
 * the activity's next, previous and finish handling. A stashed flag records that a component was
 * updated; leaving through back outside onboarding with that flag set starts a config apply, and
 * otherwise the activity finishes with RESULT_OK.
 */
package com.selrono.controlapp.services.av;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.GuidedSetupActivity;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.view.cards.message.MessagingFragment;
import com.selrono.core.data.Provider;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;

import java.util.List;

public class AVFavoritesEditorActivity extends GuidedSetupActivity {

    private String serviceId;
    private Provider provider;

    private static final String EXTRA_NEED_CONFIG_APPLY = "need_config_apply";

    @Override
    protected void getAttributesFromCaller(@Nullable Bundle bundle) {
        super.getAttributesFromCaller(bundle);
        // The incoming service id is turned into its generic form before being passed to the list
        // editor.
        serviceId = SavantDevice.getGenericServiceIdForServiceId(BundleUtils.getServiceId(bundle));
        provider = RemoteBundleUtils.getCableProvider(bundle);
    }

    @Override
    protected void initPages(List<Fragment> fragmentList) {
        // The intro page is added only in onboarding, so otherwise the list editor is the first
        // and only page.
        if (isFromOnboarding()) {
            fragmentList.add(introScreen());
        }
        fragmentList.add(selectFavorites());
    }

    private Fragment introScreen() {
        MessagingFragment.Builder builder = new MessagingFragment.Builder(this, LocalMessagingFragment.class);
        builder
                .background(R.drawable.stock_remote_base)
                .customContent(R.layout.layout_av_fav_intro)
                .title(R.string.select_favorites)
                .navLeft(R.string.skip)
                .navRight(R.string.edit_now);
        builder
                .centeredTitle(R.string.av_fav_intro_title_no_gc)
                .centeredSubTitle(R.string.av_fav_intro_subtitle_no_gc)
                .centeredImage(R.drawable.ic_diag_cable_favorites_personalize);

        return builder.build();
    }

    private Fragment selectFavorites() {
        return AVFavoritesListEditorFragment.newInstance(this, LocalFavoriteSelectionFragment.class, serviceId, provider, !isFromOnboarding());
    }

    @Override
    public void onBackPressed() {
        // The config apply runs only outside onboarding and after an update was flagged; in that
        // branch no result is set before finishing.
        if (!(isFromOnboarding()) && getStashedData().getBoolean(EXTRA_NEED_CONFIG_APPLY)) {
            AppUtils.startApplyConfig(this,
                    getString(R.string.generic_apply_config_progress),
                    getString(R.string.generic_apply_config_done),
                    R.drawable.stock_remote_base);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean previous() {
        // Going back from the first page ends the activity; true is returned either way.
        if (!super.previous()) finish();
        return true;
    }

    @Override
    public boolean next(Bundle extras) {
        // Moving past the last page finishes the flow with RESULT_OK.
        if (!super.next(extras)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return true;
    }

    /**
     * Called from LocalFavoriteSelectionFragment.onComponentUpdated, and read by onBackPressed.
     */
    public void componentUpdated() {
        getStashedData().putBoolean(EXTRA_NEED_CONFIG_APPLY, true);
    }

    public static class LocalFavoriteSelectionFragment extends AVFavoritesListEditorFragment {
        @Override
        protected void onSelectedChannels(List<SavantFavoriteChannel.Channel> selectedChannels) {
            super.onSelectedChannels(selectedChannels);
            // When the base fragment's flag asks for it, the config apply starts before the flow
            // advances; advancing past the last page finishes with RESULT_OK.
            if (mNeedConfigApply) {
                AppUtils.startApplyConfig(getActivity(),
                        getString(R.string.generic_apply_config_progress),
                        getString(R.string.generic_apply_config_done),
                        R.drawable.stock_remote_base);
            }
            ((Navigable) getActivity()).next(null);
        }

        @Override
        protected void onComponentUpdated() {
            super.onComponentUpdated();
            ((AVFavoritesEditorActivity) getActivity()).componentUpdated();
        }
    }

    public static class LocalMessagingFragment extends MessagingFragment {
        @Override
        public void onNegativeAction() {
            // Skip ends the whole flow with RESULT_OK without opening the editor.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onPositiveAction() {
            ((Navigable) getActivity()).next(null);
        }

        @Override
        public boolean isBackPressSupported() {
            return false;
        }
    }
}
