/*
 * LitePal-persisted record of a named drawing with its bitmap and path points.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class DrawPath : LitePalSupport() {
    var id: Int = 0
    var name: String = ""
    var bitmap: String = ""
    var totalPathPointList: String = ""
    override fun toString(): String {
        // The output leaves out id.
        return "name:$name,bitmap:$bitmap:totalPathPointList:$totalPathPointList"
    }
}
