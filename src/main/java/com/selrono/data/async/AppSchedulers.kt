/*
 * Bundles the RxJava schedulers so callers pick threads without hardcoding them.
 */
package com.selrono.data.async

import io.reactivex.Scheduler

data class AppSchedulers(val io: Scheduler, val computation: Scheduler, val main: Scheduler)
