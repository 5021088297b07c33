/*
 * Parses a sensor reply frame into its fields and maps numeric color codes to localized names.
 * initData reads bytes 1 to 5 and ignores byte 0, so the array needs at least six bytes. CmosColor
 * then turns a code into a display name through valueOfTo.
 */
package com.ixtania.syrobot.ble.bean

import com.miveria.base.base.BaseApp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.HexUtil

class DeviceCMOS {
    var data : String? = null
    var cmd : Int? = null
    var post : Int? = null
    var type : Int? = null
    var sensorL : Int? = null
    var sensorH : Int? = null
    var sensor : Int? = null

    fun initData(data: ByteArray){
        this.data = HexUtil.bytesToHexString(data)
        // toInt keeps each byte's sign, so raw values above 0x7F come out negative in cmd, post,
        // type, sensorL and sensorH.
        cmd = data[1].toInt()
        post = data[2].toInt()
        type = data[3].toInt()
        sensorL = data[4].toInt()
        sensorH = data[5].toInt()
        // Treats bytes 4 and 5 as one unsigned big-endian 16-bit value, e.g. 0x01 and 0xF4 give
        // 256 + 244 = 500.
        sensor = (data[4].toInt() and 0xFF).shl(8) + (data[5].toInt() and 0xFF)
    }

    override fun toString(): String {
        return "DeviceCMOS(data=$data, cmd=$cmd, post=$post, type=$type, sensorL=$sensorL, sensorH=$sensorH, sensor=$sensor)"
    }

    enum class CmosColor(
        var value: Int,
        var nameColor: String
    ) {
        /**
         * Each name is read from resources when the enum is first touched, so BaseApp.instance
         * must be ready by then.
         */
        ZERO(0, BaseApp.instance.resources.getString(R.string.cmos_color_error)),
        ONE(1, BaseApp.instance.resources.getString(R.string.cmos_color_red)),
        TWO(2, BaseApp.instance.resources.getString(R.string.cmos_color_yellow)),
        THREE(3, BaseApp.instance.resources.getString(R.string.cmos_color_green)),
        FOUR(4, BaseApp.instance.resources.getString(R.string.cmos_color_blue)),
        FIVE(5, BaseApp.instance.resources.getString(R.string.cmos_color_black)),
        SIX(6, BaseApp.instance.resources.getString(R.string.cmos_color_purple)),
        SEVEN(7, BaseApp.instance.resources.getString(R.string.cmos_color_white));

        companion object {
            /**
             * Returns null for a null index or any value outside 0 to 7.
             */
            fun valueOfTo(valueIndex: Int?): CmosColor? {
                for (color in CmosColor.values()) {
                    if (valueIndex != null && color.value == valueIndex) return color
                }
                return null
            }
        }
    }
}
