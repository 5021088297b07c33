/*
 * Contract for showing and hiding a view's loading indicator.
 */
package com.ixtania.syrobot.base

/**
 * IView
 */

interface IView {

	fun showLoading()

	fun hideLoading()
}
