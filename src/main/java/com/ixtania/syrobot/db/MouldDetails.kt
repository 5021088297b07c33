/*
 * LitePal-persisted mould record that groups its programs, steps and remote controls as child
 * lists next to its own descriptive string fields.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class MouldDetails : LitePalSupport() {
    var comments: String = ""
    var cacheId: String = ""
    var name: String = ""
    var pic: String = ""
    var suitId: String = ""
    var modelProgramList: List<MouldProgram> = ArrayList()
    var modelStepList: List<Mould> = ArrayList()
    var remoteControlList: List<RemoteControl> = ArrayList()

    var isDownStart:Boolean = false

    override fun toString(): String {
        // The lists appear by size only, and the string ends with a trailing comma.
        return "comments:$comments,cacheId:$cacheId,name:$name,pic:$pic,suitId:$suitId,modelProgramList:${modelProgramList.size},modelStepList:${modelStepList.size},remoteControlList:${remoteControlList.size},"
    }

}
