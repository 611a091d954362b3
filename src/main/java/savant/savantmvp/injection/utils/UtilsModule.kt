/*
 * Declares an interface with no members, so any class can implement it without adding code.
 */
package savant.savantmvp.injection.utils

interface UtilsModule
