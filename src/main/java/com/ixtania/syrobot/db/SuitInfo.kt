/*
 * LitePal-persisted suit record with picture, banner, logo and resource bundle strings.
 */
package com.ixtania.syrobot.db

import org.litepal.crud.LitePalSupport

class SuitInfo : LitePalSupport() {
    var type: Int = 0
    var cacheId: String = ""
    var name: String = ""
    /**
     * Unlike the other strings, pic, resourceBundle and comments may be null.
     */
    var pic: String? = ""
    var banner: String = ""
    var logo: String = ""
    var resourceBundle: String? = ""
    var comments: String? = ""
    override fun toString(): String {
        return "cacheId: $cacheId,name:$name,comments:$comments:type:$type"
    }
}
