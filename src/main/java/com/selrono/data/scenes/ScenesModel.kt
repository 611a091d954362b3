/*
 * Declares the scenes model interface, which has no members.
 */
package com.selrono.data.scenes

interface ScenesModel {
}
