/*
 * Callback types that receive the touched view, a caller's event code and an action code.
 */
package com.selrono.uielements.events;

import android.view.View;

public interface ViewTouchEvent {

    interface Listener extends ViewTouchEvent {
        void onViewTouchEvent(View view, int repeatEvent, int actionEvent);
    }
}
