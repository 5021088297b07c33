/*
 * LitePal-persisted program entry, listed in MouldDetails.modelProgramList.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class MouldProgram : LitePalSupport() {
    var type: Int = 0
    var cacheId: String = ""
    var name: String = ""
    var pic: String = ""
    var modelId: String = ""
    var comments: String = ""
    var programParam: String = ""
    /**
     * Uses the same slash-splitting rule as Mould.picName.
     */
    fun picName() = pic.substring(pic.lastIndexOf("/") + 1)

}
