/*
 * Plain holder for update details: size, version text and number, download link, package name,
 * notes and integer flags.
 */
package com.ixtania.syrobot.bean

data class UpdateBean(var appSize: String, var appVersion: String, var comments: String, var downloadUrl: String,
                      var exJson: String, var isHot: Int, var isSure: Int,
                      var note: String, var packageName: String, var versionNum: Int, var versionType: String)
