/*
 * Reads signed bytes 1 to 3 of a frame, so it needs at least four bytes.
 */
package com.ixtania.syrobot.ble.bean

class DeviceLow {
    var cmd : Int? = null
    var lowH : Int? = null
    private var lowL : Int? = null

    fun initData(data: ByteArray){
        cmd = data[1].toInt()
        lowH = data[2].toInt()
        lowL = data[3].toInt()
    }
}
