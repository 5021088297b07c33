/*
 * LitePal-persisted record of a named mask drawing, with its bitmap, path points and commands each
 * stored as one string.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class DrawMaskPath : LitePalSupport() {
    var id: Int = 0
    var name: String = ""
    var bitmap: String = ""
    var totalPathPointList: String = ""
    var totalCommandList: String = ""
    override fun toString(): String {
        return "name:$name,bitmap:$bitmap:totalPathPointList:$totalPathPointList,totalCommandList:$totalCommandList"
    }
}
