/*
 * Finds the app-specific external directories once and keeps each one as an absolute path string
 * ending in the file separator, ready for a file name to be appended.
 */
package com.ixtania.syrobot.data

import com.ixtania.syrobot.base.BaseApp

import java.io.File

object FileConfig {

	val PATH_IMAGES: String
	val PATH_MEDIA: String
	val PATH_DOWNLOAD: String

	/**
	 * Runs on the first access to FileConfig. getExternalFilesDir returns null when external
	 * storage is not available, and then !! throws and the object fails to initialize.
	 */
	init {
		PATH_IMAGES = BaseApp.getInstance().getExternalFilesDir("Image")!!.absolutePath + File.separator
		PATH_MEDIA = BaseApp.getInstance().getExternalFilesDir("Image")!!.absolutePath + File.separator
		PATH_DOWNLOAD = BaseApp.getInstance().getExternalFilesDir("Download")!!.absolutePath + File.separator
	}
}
