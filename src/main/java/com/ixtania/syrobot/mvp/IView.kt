package com.ixtania.syrobot.mvp

/**
 * IView
 */

interface IView {

	/**
	 * BaseActivity implements this by starting and stopping its centered spinner.
	 */
	fun showLoading()

	fun hideLoading()
}
