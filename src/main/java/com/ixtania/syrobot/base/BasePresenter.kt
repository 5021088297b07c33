package com.ixtania.syrobot.base

/**
 * BasePresenter. The view is never null; it is held for the presenter's whole life.
 */

open class BasePresenter<V : IView>(protected val view: V)
