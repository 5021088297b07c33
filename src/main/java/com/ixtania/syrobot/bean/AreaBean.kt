/*
 * Holds an area's dialing code and names; only namePy can be reassigned.
 */
package com.ixtania.syrobot.bean

data class AreaBean(
    val cacheId: String = "cacheId",
    val internationalAreaCode: String = "+0",
    val name: String = "中国",
    val nameEn: String = "China",
    var namePy: String = "zhong guo"
)
