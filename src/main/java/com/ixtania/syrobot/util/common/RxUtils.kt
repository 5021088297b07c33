package com.ixtania.syrobot.util.common

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object RxUtils {

    /**
     * Emits the seconds left, from `seconds` down to 0, one per second on the main thread, then
     * completes.
     */
    fun countdown(seconds: Int): Observable<Long> =
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(seconds + 1L)
            .map { seconds - it }
            .observeOn(AndroidSchedulers.mainThread())
}
