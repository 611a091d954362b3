/*
 * Declares no methods, so any class can implement it without writing code.
 */
package com.selrono.lifecycle;

public interface LifecycleListener {

}
