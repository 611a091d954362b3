/*
 * Adds no members to LifecycleListener, so implementers owe nothing beyond it.
 */
package com.selrono.elements.adapters;

import com.selrono.lifecycle.LifecycleListener;

@SuppressWarnings("unused")
public interface LifecycleAdapter extends LifecycleListener {

}
