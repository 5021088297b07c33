/*
 * Unpacks bytes 1–3 of a packet into fields as signed values; it needs at least four bytes.
 */
package com.ixtania.syrobot.bean

class DeviceLow {

    var cmd: Int? = null

    var lowH: Int? = null

    private var lowL: Int? = null

    /**
     * 初始化数据
     */
    fun initData(data: ByteArray) {
        this.cmd = data[1].toInt()
        this.lowH = data[2].toInt()
        this.lowL = data[3].toInt()
    }
}
