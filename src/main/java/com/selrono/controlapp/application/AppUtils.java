/*
 * Static helpers that open the support page or a browser, start the configuration-apply screen,
 * manage one app-wide loading overlay, and build host and app version strings. The overlay lives
 * in a single static field. showLoader creates and shows an overlay only when none is held, and
 * later calls only change its text. hideLoader hides the overlay and clears the field, so each
 * show must be paired with a hide before a new overlay can appear. Host info is read from the
 * current home in Savant.control and falls back to a string resource when it is absent.
 */
package com.selrono.controlapp.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dialogs.LoadingOverlay;
import com.selrono.controlapp.dialogs.LoadingOverlay.OnLoadingCanceledListener;
import com.selrono.core.discovery.SavantHome;

public final class AppUtils {

    /**
     * Shared by every activity that calls these helpers, so it keeps the overlay reachable across
     * screens until hideLoader clears it.
     */
    private static LoadingOverlay mLoader;

    private AppUtils() { }

    public static void openSupportScreen(Context context) {
        openBrowser(context, context.getResources().getString(R.string.support_web_page));
    }

    public static void openBrowser(Context context, @NonNull String site) {
        if (!site.startsWith("http://") && !site.startsWith("https://")) {
            site = "http://" + site;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        context.startActivity(intent);
    }

    /**
     * Packs the texts and background into the extras that ApplyConfigActivity reads in onCreate
     * and applyConfigCompleted; a backgroundRes of 0 or less makes that screen load the home image
     * instead.
     */
    public static void startApplyConfig(Context context, String progressText, String completionText, @DrawableRes int backgroundRes) {
        Bundle bundle = new Bundle();
        bundle.putString(ApplyConfigActivity.EXTRA_UPDATE_PROGRESS_TEXT, progressText);
        bundle.putString(ApplyConfigActivity.EXTRA_UPDATE_COMPLETE_TEXT, completionText);
        bundle.putInt(BundleUtils.EXTRA_SCREEN_BACKGROUND_RES, backgroundRes);
        Intent startApplyConfig = new Intent(context, ApplyConfigActivity.class);
        startApplyConfig.putExtras(bundle);
        context.startActivity(startApplyConfig);
    }

    public static void showLoader(FragmentActivity activity) {
        showLoader(activity, null, null);
    }

    public static void showLoader(FragmentActivity activity, String status) {
        showLoader(activity, status, null);
    }

    public static void showLoader(FragmentActivity activity, OnLoadingCanceledListener listener) {
        showLoader(activity, null, listener);
    }

    /**
     * The listener is applied only when a new overlay is created; if one is already showing, the
     * listener is dropped, and attachLoaderListener must be used instead. A null or empty text
     * leaves the current text unchanged.
     */
    public static void showLoader(FragmentActivity activity, String text, OnLoadingCanceledListener listener) {
        if (activity == null) {
            return;
        }

        if (mLoader == null) {
            mLoader = new LoadingOverlay();
            if (listener != null) {
                mLoader.setListener(listener);
            }

            mLoader.showOverlay(activity.getSupportFragmentManager());
        }

        if (!TextUtils.isEmpty(text)) {
            mLoader.setText(text);
        }
    }

    /**
     * Finds the overlay through the activity's fragment manager rather than mLoader, so it acts on
     * whatever overlay that manager currently shows.
     */
    public static void attachLoaderListener(FragmentActivity activity, OnLoadingCanceledListener listener) {
        if (activity == null) {
            return;
        }

        LoadingOverlay activeLoader = LoadingOverlay.getActiveDialog(activity.getSupportFragmentManager());
        if (activeLoader != null) {
            activeLoader.setListener(listener);
        }
    }

    public static void hideLoader(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // The activity is only checked for null; the overlay is hidden through its own reference.
        if (mLoader != null) {
            mLoader.hideOverlay();
            mLoader = null;
        }
    }

    /**
     * Needs only a non-null buildVersion. A home with version "1.0", build number 42 and
     * environment "dev" gives "1.0:42-dev", and a null environment is concatenated as the text
     * "null".
     */
    public static String getHostVersion(Context context) {
        SavantHome home = Savant.control.getCurrentHome();
        String systemInfo = null;
        if (home != null && home.buildVersion != null) {
            String buildVersion = home.buildVersion.get();
            String buildNumber = String.valueOf(home.buildNumber);
            String buildEnv = home.cloudEnvironment;
            systemInfo = buildVersion + ":" + buildNumber + "-" + buildEnv;
        }

        if (systemInfo == null) {
            systemInfo = context.getString(R.string.no_system_info);
        }

        return systemInfo;
    }

    public static String getHostUID(Context context) {
        SavantHome home = Savant.control.getCurrentHome();
        String systemInfo = null;
        if (home != null) {
            systemInfo = home.hostUID;
        }

        // An empty hostUID is treated the same as having no current home.
        if (TextUtils.isEmpty(systemInfo)) {
            systemInfo = context.getString(R.string.no_system_info);
        }

        return systemInfo;
    }

    public static String getAppVersion() {
        return "pro-9.4.2";
    }

    public static String getAppGitHash() {
        return "90d0bdf9f2";
    }

    public static String getAppGitBranch() {
        return "pro-9.4.2";
    }
}
