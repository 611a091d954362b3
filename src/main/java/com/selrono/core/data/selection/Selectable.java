/*
 * A parcelable item with an id and a display title, used for selection.
 */
package com.selrono.core.data.selection;

import android.os.Parcelable;

public interface Selectable extends Parcelable {
    String id();
    String title();
}
