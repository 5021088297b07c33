/*
 * LitePal-persisted step record; MouldDetails holds a list of these as its steps.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class Mould : LitePalSupport() {
    var type: Int = 0
    var cacheId: String = ""
    var name: String = ""
    var pic: String = ""
    var suitId: String = ""
    var modelId: String = ""
    var comments: String = ""
    var programParam: String = ""
    var instruct: String = ""
    var seq: String = ""
    var status: String = ""

    /**
     * Returns the text after the last slash, or all of pic if it has none, so "a/b.png" gives
     * "b.png".
     */
    fun picName() = pic.substring(pic.lastIndexOf("/") + 1)

    override fun toString(): String {
        return "comments:$comments,cacheId:$cacheId,name:$name,pic:$pic,suitId:$suitId,modelId:$modelId"
    }
}
