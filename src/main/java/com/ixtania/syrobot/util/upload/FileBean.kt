/*
 * Holds one file record from the upload response; fileSize is the only property with a default,
 * zero.
 */
package com.ixtania.syrobot.util.upload

data class FileBean(
    var completeUrl: String,
    var createTime: String,
    var fileName: String,
    var fileSize: Int = 0,
    var fileType: String,
    var id: String,
    var url: String,
    var userId: String
)
