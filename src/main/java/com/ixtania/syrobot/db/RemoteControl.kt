/*
 * LitePal-persisted remote control, listed in MouldDetails, that holds its own list of
 * RemoteControlItemList entries.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class RemoteControl : LitePalSupport() {
    var id: Long = 0
    var type: Int = 0
    var comments: String = ""
    var cacheId: String = ""
    var instruct: String = ""
    var modelId: String = ""
    var name: String = ""
    var pic: String = ""
    var suitId: String = ""
    var remoteControlItemList: List<RemoteControlItemList> = ArrayList()

}
