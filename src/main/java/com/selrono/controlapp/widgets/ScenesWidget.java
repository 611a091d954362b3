/*
 * Builds the RemoteViews for each scenes widget: a grid fed by ScenesWidgetService, a login button
 * shown when the grid is empty, a small or large logo chosen by widget height, and a click
 * template that sends taps to WidgetService. The nested factory turns the scenes list into tiles,
 * each with a rendered name bitmap, a cached image or a placeholder, and a fill-in intent carrying
 * the scene id. Two static bus observers, added by registerWidgetForUpdates and dropped when the
 * last widget is disabled, call refresh when scenes or scene images change.
 */
package com.selrono.controlapp.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.selrono.Savant;
import com.selrono.control.events.scenes.ScenesListUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.ImageDecodeUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.launch.LaunchActivity;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFont;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class ScenesWidget extends AppWidgetProvider {
    /**
     * Static, so at most one observer of each kind exists per process however many widgets there
     * are; null means it is not registered.
     */
    private static Object mSceneObserver;
    private static Object mImageObserver;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.scenes_widget);

        // Set up the intent that starts the ScenesWidgetService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, ScenesWidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data makes intents for different widget ids
        // distinct under Intent.filterEquals, which ignores extras, so each widget gets its own
        // adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Intent that opens the app on the scenes screen.
        Intent loginIntent = new Intent(context, LaunchActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type", "scenes");
        loginIntent.putExtra("navigation_bundle_available", extras);
        loginIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Reuses the service intent's URI as data, so the login intent also differs per widget id
        // and pending intents for separate widgets are not merged.
        loginIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Set up the RemoteViews object to use a RemoteViews adapter.
        // This adapter connects
        // to a RemoteViewsService  through the specified intent.
        // This is how you populate the data.
        views.setRemoteAdapter(appWidgetId, R.id.scenes_widget_grid, intent);
        // When the adapter reports no items, as it does while the control is not ready, the login
        // button is shown in place of the grid.
        views.setEmptyView(R.id.scenes_widget_grid, R.id.scenes_widget_login_button);
        views.setOnClickPendingIntent(R.id.scenes_widget_login_button,
                PendingIntent.getActivity(context, -1, loginIntent, 0));


        // Show the large logo on taller widgets.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The minimum height is in dp; for example, 120 shows the large logo, while 110 or less
        // shows the small one.
        int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        if (widgetHeight > 110) {
            views.setViewVisibility(R.id.savant_logo_sm, View.GONE);
            views.setViewVisibility(R.id.savant_logo_lg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.savant_logo_sm, View.VISIBLE);
            views.setViewVisibility(R.id.savant_logo_lg, View.GONE);
        }

        // Template intent for scene clicks, handled by WidgetService
        Intent clickIntent = new Intent(context, WidgetService.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // One template serves the whole grid, and each tile's fill-in intent adds its scene_id.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        PendingIntent clickPI = PendingIntent.getService(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.scenes_widget_grid, clickPI);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each listed widget is rebuilt from scratch; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed; nulling the fields lets a later
        // registerWidgetForUpdates register new observers.
        if (mSceneObserver != null) {
            Savant.bus.unregister(mSceneObserver);
            mSceneObserver = null;
        }
        if (mImageObserver != null) {
            Savant.bus.unregister(mImageObserver);
            mImageObserver = null;
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilding on an options change lets a resize switch between the small and large logo.
        updateAppWidget(context, appWidgetManager, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Marks only the grid data of every widget as stale, which makes the factory's
     * onDataSetChanged reload the list; the outer layout is not rebuilt.
     */
    public static void refresh() {
        Context context = Control.Instance.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context, ScenesWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.scenes_widget_grid);
    }


    /**
     * Each observer is created and registered only while its field is null, so repeated calls
     * never subscribe twice.
     */
    public static void registerWidgetForUpdates() {
        if (mSceneObserver == null) {
            mSceneObserver = new Object() {
                @Subscribe
                public void onScenesListUpdateEvent(ScenesListUpdateEvent event) {
                    refresh();
                }
            };
            Savant.bus.register(mSceneObserver);
        }

        if (mImageObserver == null) {
            mImageObserver = new Object() {
                @Subscribe
                public void onSavantImageUpdateReceived(SavantImageEvent event) {
                    // Refreshes only for user or global scene images, and only for event types 0
                    // and 1; other image events are ignored.
                    if (event.imageType == SavantImageManager.ImageType.USER_SCENE || event.imageType == SavantImageManager.ImageType.GLOBAL_SCENE) {
                        if (event.eventType == 0 || event.eventType == 1) {
                            refresh();
                        }
                    }
                }
            };
            Savant.bus.register(mImageObserver);
        }
    }

    public static class ScenesWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context mContext;
        private List<SavantScene.SceneItem> mItems;

        public ScenesWidgetRemoteViewsFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
            updateData();
        }

        @Override
        public void onDataSetChanged() {
            updateData();
        }

        @Override
        public void onDestroy() {

        }

        /**
         * Without a ready control the list is empty, so getCount returns 0 and the login button
         * shows as the empty view.
         */
        private void updateData() {
            if (Savant.control.isReady()) {
                mItems = Savant.scenes.getScenesList();
            } else {
                mItems = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            ScenesWidgetView remoteViews = new ScenesWidgetView(mContext.getPackageName(), R.layout.scenes_widget_item);

            // The inset is applied to the fallback image only; a real scene image has its padding
            // cleared.
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.temp20);

            // A position past the end of the list gives a blank tile with the placeholder image
            // instead of throwing.
            if (mItems.size() > position) {
                SavantScene.SceneItem scene = mItems.get(position);

                // RemoteViews cannot set a typeface, so the name is drawn into a bitmap using the
                // app's regular font and cut to one line with an ellipsis.
                remoteViews.setImageViewBitmap(R.id.scenes_name, getTextImage(mContext, scene.name));

                SavantImageManager.RequestBuilder imageRequest = Savant.images.requestFile(scene);
                imageRequest.size(SavantImageManager.ImageSize.SMALL);
                // If the file is null or not on disk yet, the tile falls back to the padded
                // placeholder and the plain white border.
                File imageFile = imageRequest.send();

                if (imageFile != null && imageFile.exists()) {
                    remoteViews.setViewPadding(R.id.scenes_image, 0, 0, 0, 0);
                    remoteViews.setImageViewBitmap(R.id.scenes_image, ImageDecodeUtils.decodeFile(imageFile, 150, 150));
                    remoteViews.setImageViewResource(R.id.gradient, R.drawable.gradient_portrait_with_border);
                } else {
                    remoteViews.setViewPadding(R.id.scenes_image, padding, padding, padding, padding);
                    remoteViews.setImageViewBitmap(R.id.scenes_image, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_image_color03shade04));
                    remoteViews.setImageViewResource(R.id.gradient, R.drawable.default_border_white);
                }

                // Fill-in intent carrying the scene id for WidgetService
                final Intent intent = new Intent();
                final Bundle extras = new Bundle();
                extras.putString("scene_id", scene.id);
                intent.putExtras(extras);

                // On a click this is merged into the grid's template intent, so WidgetService
                // receives the scene's id under scene_id.
                remoteViews.setOnClickFillInIntent(com.selrono.controlapp.pro.R.id.button, intent);
            } else {
                remoteViews.setImageViewBitmap(R.id.scenes_name, getTextImage(mContext, ""));
                remoteViews.setViewPadding(R.id.scenes_image, padding, padding, padding, padding);
                remoteViews.setImageViewBitmap(R.id.scenes_image, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_image_color03shade04));
                remoteViews.setImageViewResource(R.id.gradient, R.drawable.default_border_white);
            }

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private class ScenesWidgetView extends RemoteViews {

            public ScenesWidgetView(String packageName, int layoutId) {
                super(packageName, layoutId);
            }

            public void onBitmapResult(Bitmap bitmap, String appWidgetAction, Bundle extras) {
                setImageViewBitmap(R.id.scenes_image, bitmap);
            }
        }
    }

    /**
     * Renders text into a 70 by 30 dp bitmap by laying out an off-screen TextView at exactly that
     * size and drawing it onto a canvas. Long names are cut to one line with an ellipsis, and an
     * empty string gives a transparent bitmap.
     */
    public static Bitmap getTextImage(Context context, String text) {
        int width = (int) ScreenUtils.dpToPx(70, context);
        int height = (int) ScreenUtils.dpToPx(30, context);

        // ARGB_4444 keeps an alpha channel in half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        LinearLayout layout = new LinearLayout(context);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
        textView.setLayoutParams(lparams);
        textView.setText(text);
        textView.setTypeface(SavantFont.regular);
        textView.setTextColor(context.getResources().getColor(R.color.color01shade01));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.h11));
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        layout.addView(textView);

        int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // The layout is never attached to a window, so it must be measured and laid out by hand;
        // without these steps it would draw at zero size.
        layout.measure(wMeasureSpec, hMeasureSpec);

        layout.layout(0, 0, width, height);
        layout.draw(canvas);

        return bitmap;
    }
}
