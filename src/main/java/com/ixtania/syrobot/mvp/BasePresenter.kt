package com.ixtania.syrobot.mvp

/**
 * BasePresenter.
 */

open class BasePresenter<V : IView>(private val view: V) {

    /**
     * Never null. The view is held for the presenter's whole life.
     */
    protected fun getView(): V {
        return view
    }
}
