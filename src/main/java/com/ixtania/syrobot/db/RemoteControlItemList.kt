/*
 * LitePal-persisted item entry, held in RemoteControl.remoteControlItemList, with its own instruct
 * and pic strings.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class RemoteControlItemList : LitePalSupport() {
    var type: Int = 0
    var comments: String = ""
    var cacheId: String = ""
    var instruct: String = ""
    var name: String = ""
    var pic: String = ""
    var remoteControlId: String = ""

}
