/*
 * LitePal row tying userId and mouldId to a selection index and a completion flag.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class MouldDB : LitePalSupport() {
    var id: Int = 0
    var userId: String = ""
    var mouldId: String = ""
    var selectIndex:Int = 0
    var isComplete:Boolean = false
}
