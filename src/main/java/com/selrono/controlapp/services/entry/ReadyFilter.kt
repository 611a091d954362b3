/*
 * Passes only true values, so every false emission is dropped.
 */
package com.selrono.controlapp.services.entry

import io.reactivex.functions.Predicate

object ReadyFilter : Predicate<Boolean> {

    override fun test(it: Boolean) = it

}
