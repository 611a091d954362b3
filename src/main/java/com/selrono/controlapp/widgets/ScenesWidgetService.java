package com.selrono.controlapp.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service providing the views for the "Scenes" widget.  Extends {@link RemoteViewsService}
 */
public class ScenesWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context outlives this service; the intent and its widget id are not
        // used.
        return new ScenesWidget.ScenesWidgetRemoteViewsFactory(this.getApplicationContext());
    }
}
