/*
 * Decodes a received sensor packet into integer fields and maps a color code to a localized name.
 * Call initData first; until then every field is null. CmosColor.valueOfTo turns a code from 0 to
 * 7 into its entry, whose nameColor is a string from the app resources.
 */
package com.ixtania.syrobot.bean

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseApp
import com.ixtania.syrobot.ext.toHexString

class DeviceCMOS {

    var data: String? = null

    var cmd: Int? = null

    var post: Int? = null

    var type: Int? = null

    var sensorL: Int? = null

    var sensorH: Int? = null

    var sensor: Int? = null

    /**
     * 初始化数据
     */
    fun initData(data: ByteArray) {
        // The array needs at least six bytes or indexing throws, and data[0] is not read. cmd
        // through sensorH keep the byte's sign, so 0xFF becomes -1.
        this.data = data.toHexString()
        this.cmd = data[1].toInt()
        this.post = data[2].toInt()
        this.type = data[3].toInt()
        this.sensorL = data[4].toInt()
        this.sensorH = data[5].toInt()
        // High byte is data[4] and low byte is data[5], so 0x01,0x2C gives 300. Both bytes are
        // read unsigned: 0x01,0xFF gives 511.
        this.sensor = (((data[4].toInt() and 0xFF) shl 8) + (data[5].toInt() and 0xFF))
    }

    // 颜色枚举对应值
    enum class CmosColor(var value: Int, var nameColor: String) {
        /**
         * Each entry's name is looked up once, when the enum is first loaded, so BaseApp.instance
         * must be ready by then.
         */
        ZERO(
            0, (BaseApp.instance.resources).getString(R.string.cmos_color_error)
        ),
        ONE(
            1, (BaseApp.instance.resources).getString(R.string.cmos_color_red)
        ),
        TWO(
            2, (BaseApp.instance.resources).getString(R.string.cmos_color_yellow)
        ),
        THREE(
            3, (BaseApp.instance.resources).getString(R.string.cmos_color_green)
        ),
        FOUR(
            4, (BaseApp.instance.resources).getString(R.string.cmos_color_blue)
        ),
        FIVE(
            5, (BaseApp.instance.resources).getString(R.string.cmos_color_black)
        ),
        SIX(
            6, (BaseApp.instance.resources).getString(R.string.cmos_color_purple)
        ),
        SEVEN(
            7, (BaseApp.instance.resources).getString(R.string.cmos_color_white)
        );

        companion object {
            /**
             * This is a linear scan. A null or a code outside 0–7 returns null, while 3 returns
             * THREE.
             */
            fun valueOfTo(valueIndex: Int?): CmosColor? {
                for (item in values()) {
                    val value = item.value
                    if (valueIndex != null && value == valueIndex) {
                        return item
                    }
                }
                return null
            }
        }
    }

    override fun toString(): String {
        return "DeviceCMOS(data=$data, cmd=$cmd, post=$post, type=$type, sensorL=$sensorL, sensorH=$sensorH, sensor=$sensor)"
    }

}
