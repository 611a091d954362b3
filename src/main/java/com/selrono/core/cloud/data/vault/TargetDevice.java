/*
 * Declares a TargetDevice type that has no fields or methods.
 */
package com.selrono.core.cloud.data.vault;

public class TargetDevice {
}
