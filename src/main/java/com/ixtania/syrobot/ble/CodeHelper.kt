/*
 * Builds byte command frames for the robot's BLE link, and in modeSendCmd also writes them through
 * BleHelper. Most builders lay out an IntArray of an opcode plus arguments. getSendData or
 * getDrawSendData then wraps it as 0x33, payload, checksum, 0xcc. change2Byte narrows each Int to
 * a byte and logs the hex. The light hub builders skip that wrapper and emit 0xcc … 0x33 frames
 * with no checksum. Some motor builders also clear BleHelper's cmdList when the requested speeds
 * hit their zero case or are reset. A single shared instance is reached through get().
 */
package com.ixtania.syrobot.ble

import android.util.Log
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ext.toByteArraySize2
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toIntArray
import com.ixtania.syrobot.feature.lighthub.data.LightHubLightCommand
import com.ixtania.syrobot.feature.ota.kude.DataOperate
import kotlin.math.abs

class CodeHelper private constructor() {


    fun getSensorValue(post: Int): ByteArray {
        val code = intArrayOf(0x45, post, 1, 0, 0)
        return change2Byte(getSendData(code))
    }

    fun sendVideo(type: Int, videoNo: Int): ByteArray {
        val code = intArrayOf(0x67, type, videoNo, 0x01)
        return change2Byte(getSendData(code))
    }

    fun getVolume(): ByteArray {
        val code = intArrayOf(0x93, 0, 0)
        return change2Byte(getSendData(code))
    }

    fun setVolume(volume: Int): ByteArray {
        val code = intArrayOf(0x92, 0, volume)
        return change2Byte(getSendData(code))
    }

    fun setSensorParams(): ByteArray {
        val code = intArrayOf()
        return change2Byte(getSendData(code))
    }

    fun getPowerModule(post: Int, type: Int): ByteArray {
        val code = intArrayOf(0x49, post, type, 0, 0)
        return change2Byte(getSendData(code))
    }

    /**
     * Same frame as getPowerModule with post 0 and type 5.
     */
    fun getPowerModuleTesting() = getPowerModule(0, 5)

    fun getPowerModuleCalibration(): ByteArray {
        val code = intArrayOf(0x51, 0, 5, 0x43, 0x42)
        return change2Byte(getSendData(code))
    }

    fun setPowerModule(post: Int, type: Int): ByteArray {
        val code = intArrayOf(0x50, post, type, 0, 0)
        return change2Byte(getSendData(code))
    }

    fun setInit(): ByteArray {
        val code = intArrayOf(
            0xAA,
            0,
            0
        )
        return change2Byte(getSendData(code))
    }

    /**
     * Fills up to six output slots: setting i writes 240 at index 2i+1 and its speed at 2i+2, so
     * only list positions 0..5 may be started. Slots of settings that are not started keep 255.
     * Example: speed 50 gives 178 for an isJust setting and 78 otherwise. A speed of 128 stays
     * 128, and a speed of 0 yields 128 after cmdList is cleared.
     */
    fun setPowerModule(speed: Double, settingList: ArrayList<ShakeSetting>): ByteArray {
        if (speed.toInt() == 0) {
            BleHelper.get().cmdList.clear()
        }

        val code = intArrayOf(0x34, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255)
        for (i in settingList.indices) {
            if (settingList[i].isStart) {
                var newSpeed = if (speed.toInt() != 128) {
                    if (settingList[i].isJust) {
                        128 + speed
                    } else {
                        128 - speed
                    }
                } else {
                    128
                }

                // hexSpeed is only used for the debug log below.
                val hexSpeed = newSpeed.toInt().toString(16)
                Logger.d("hexSpeed===>$hexSpeed")
                code[(i + 1) * 2 - 1] = 240
                code[(i + 1) * 2] = newSpeed.toInt()
            }
        }
        return change2Byte(getSendData(code))
    }

    fun setPowerModuleInit(): ByteArray {
        val code = intArrayOf(0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
        return change2Byte(getSendData(code))
    }

    /**
     * instruct is a ':'-separated list. A token such as s200 blocks the calling thread for 200 ms
     * via Thread.sleep. Every other token is parsed by toHexByteArray, framed and written at once,
     * so writes and pauses happen strictly in order. A non-numeric tail after s throws
     * NumberFormatException.
     */
    fun modeSendCmd(instruct: String) {
        for (cmd in instruct.split(":")) {
            if (cmd.startsWith("s")) {
                Thread.sleep(cmd.substring(1).toLong())
            } else {
                BleHelper.get().write(change2Byte(getSendData(cmd.toHexByteArray().toIntArray())))
            }
        }
    }

    //Ota
    fun upgradeStart(
        version1: Int,
        version2: Int,
        length: Int,
        size: Int
    ): ByteArray {
        // 19 values: opcode, low 8 bits of each version, length and size as high byte then low
        // byte, then 12 zeros. Example: length 300 becomes 1, 44.
        val code = intArrayOf(
            0xA1,
            version1 and 0x00ff,
            version2 and 0x00ff,
            length shr 8 and 0xff, length and 0xff,
            size shr 8 and 0xff, size and 0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        )
        return change2Byte(getSendData(code))
    }

    /**
     * data may hold at most 16 bytes, since payload slots 3..18 are all that exist. Unused slots
     * stay 0xFF. Negative bytes widen to negative Ints, but change2Byte truncates them back to the
     * same byte.
     */
    fun upgradeData(length: Int, data: ByteArray): ByteArray {
        val code = IntArray(19)
        for (i in 0..18) {
            code[i] = 0xFF
        }
        code[0] = 0xA2
        code[1] = length shr 8 and 0xff
        code[2] = length and 0xff
        for (i in data.indices) {
            code[3 + i] = data[i].toInt()
        }
        return change2Byte(getSendData(code))
    }

    /**
     * lastLen goes in as one value, and slots after index 3 stay zero.
     */
    fun upgradeEnd(length: Int, lastLen: Int): ByteArray {
        val code = IntArray(19)
        code[0] = 0xA3
        code[1] = length shr 8 and 0xff
        code[2] = length and 0xff
        code[3] = lastLen
        return change2Byte(getSendData(code))
    }

    /**
     * Maps a fraction in -1..1 to 0..255 as (p*128).toInt()+127. Example: 0.5 gives 64+127 = 191.
     * -1 would give -1, so it is pinned to 0. Anything within ±0.03 snaps to 128, so 0.02 gives
     * 128 rather than 129.
     */
    fun setABPowerModule(speedAPercent: Float, speedBPercent: Float): ByteArray {
        var speedA = ((speedAPercent * 128f).toInt()) + 127
        var speedB = ((speedBPercent * 128f).toInt()) + 127
        if (speedAPercent == 1f) {
            speedA = 255
        } else if (speedAPercent in -0.03f..0.03f) {
            speedA = 128
        } else if (speedAPercent == -1f) {
            speedA = 0
        }

        if (speedBPercent == 1f) {
            speedB = 255
        } else if (speedBPercent in -0.03f..0.03f) {
            speedB = 128
        } else if (speedBPercent == -1f) {
            speedB = 0
        }

        Log.d(
            "MyBleWrapperCallback",
            "onWriteSuccess speedA: ${speedA}，speedB：${speedB}"
        )
        // Both speeds reach 0 only when both inputs are exactly -1f.
        if (speedA == 0 && speedB == 0) {
            BleHelper.get().cmdList.clear()
        }
        val cmd = intArrayOf(0x49, 240, speedA, 240, speedB, 255, 255, 255, 255, 255, 255, 255, 255)
        return change2Byte(getSendData(cmd))
    }

    /**
     * Unlike setABPowerModule, this clears cmdList unconditionally and sends 128 on both outputs,
     * the value setABPowerModule gives for near-zero input.
     */
    fun initComABPowerModule(): ByteArray {
        BleHelper.get().cmdList.clear()
        val cmd = intArrayOf(0x49, 240, 128, 240, 128, 255, 255, 255, 255, 255, 255, 255, 255)
        return change2Byte(getSendData(cmd))
    }

    fun setLightCommand(isOpen: Boolean): ByteArray {
        val code = intArrayOf(
            0x50, 3, 1, 0, if (isOpen) {
                1
            } else {
                0
            }, 4, 1, 0, if (isOpen) {
                1
            } else {
                0
            }
        )
        return change2Byte(getSendData(code))
    }

    /**
     * 获取电量
     */
    fun getEle(): ByteArray {
        val code = intArrayOf(0x56, 0xff, 0xff)

        return change2Byte(getSendData(code))
    }

    //设置A、B轮转向及速度（正数正转，负数反转）
    fun setDrawABSpeed(_speedA: Int, _speedB: Int): ByteArray {
        var A = 0
        if (_speedA > 0) {
            A = if (_speedB > 0) {
                0x11//A正转，B正转
            } else if (_speedB == 0) {
                0x01//A正转，B不转
            } else {
                0x21//A正转，B反转
            }
        } else if (_speedA == 0) {
            if (_speedB > 0) {
                A = 0x10//A不转，B正转
            } else if (_speedB == 0) {
                A = 0x00//A不转，B不转
            } else {
                A = 0x20//A不转，B反转
            }
        } else {
            if (_speedB > 0) {
                A = 0x12//A反转，B正转
            } else if (_speedB == 0) {
                A = 0x02//A反转，B不转
            } else {
                A = 0x22//A反转，B反转
            }
        }
        val code = intArrayOf(
            6,
            1,
            A,
            abs(_speedA),
            abs(_speedB),
            0, 0
        )
        return change2Byte(getDrawSendData(code))
    }

    /**
     * Same direction encoding as setDrawABSpeed, but time fills both trailing bytes instead of
     * zeros.
     */
    fun setDrawABSpeedTime(speedA: Int, speedB: Int, time: Int): ByteArray {
        var A = 0
        if (speedA > 0) {
            A = if (speedB > 0) {
                0x11//A正转，B正转
            } else if (speedB == 0) {
                0x01//A正转，B不转
            } else {
                0x21//A正转，B反转
            }
        } else if (speedA == 0) {
            if (speedB > 0) {
                A = 0x10//A不转，B正转
            } else if (speedB == 0) {
                A = 0x00//A不转，B不转
            } else {
                A = 0x20//A不转，B反转
            }
        } else {
            if (speedB > 0) {
                A = 0x12//A反转，B正转
            } else if (speedB == 0) {
                A = 0x02//A反转，B不转
            } else {
                A = 0x22//A反转，B反转
            }
        }
        val code = intArrayOf(
            6, 1, A, abs(speedA), abs(speedB), time, time
        )
        return change2Byte(getDrawSendData(code))
    }

    /**
     * Same direction nibble as setDrawABSpeed. Each angle's magnitude is split by
     * toByteArraySize2, and its index 1 byte is placed before its index 0 byte.
     */
    fun setDrawABAngle(_angleA: Int, _angleB: Int): ByteArray {
        var A = 0
        if (_angleA > 0) {
            A = if (_angleB > 0) {
                0x11//A正转，B正转
            } else if (_angleB == 0) {
                0x01//A正转，B不转
            } else {
                0x21//A正转，B反转
            }
        } else if (_angleA == 0) {
            if (_angleB > 0) {
                A = 0x10//A不转，B正转
            } else if (_angleB == 0) {
                A = 0x00//A不转，B不转
            } else {
                A = 0x20//A不转，B反转
            }
        } else {
            if (_angleB > 0) {
                A = 0x12//A反转，B正转
            } else if (_angleB == 0) {
                A = 0x02//A反转，B不转
            } else {
                A = 0x22//A反转，B反转
            }
        }
        val angleA = abs(_angleA).toByteArraySize2()
        val angleB = abs(_angleB).toByteArraySize2()
        val code = intArrayOf(
            8, 7, A, 50, 50, angleA[1].toInt(), angleA[0].toInt(), angleB[1].toInt(), angleB[0].toInt()
        )
        return change2Byte(getDrawSendData(code))
    }

    /**
     * isLeft selects 1, otherwise 2, in the last byte.
     */
    fun setDrawDeviceAngle(angle: Int, isLeft: Boolean): ByteArray {
        val angles = abs(angle).toByteArraySize2()
        val code = intArrayOf(5, 0xa1, 30, angles[1].toInt(), angles[0].toInt(), if (isLeft) {
            1
        } else {
            2
        })
        return change2Byte(getDrawSendData(code))
    }

    fun setDrawABUnit(unit: Int): ByteArray {
        val code = intArrayOf(6, 8, 0x11, 30, 30, abs(unit), abs(unit))
        return change2Byte(getDrawSendData(code))
    }

    /**
     * Light A contributes bit 0x02 and light B bit 0x01, so both on gives 0x03.
     */
    fun setDrawLight(lightAOn: Boolean, lightBOn: Boolean): ByteArray {
        var lightType = 0x00
        lightType = if (lightAOn) {
            if (lightBOn) {
                0x03
            } else {
                0x02
            }
        } else {
            if (lightBOn) {
                0x01
            } else {
                0x00
            }
        }
        val code = intArrayOf(2, 3, lightType)
        return change2Byte(getDrawSendData(code))
    }

    fun setDefaultDrawPict(index: Int): ByteArray {
        val code = intArrayOf(2, 0xA0, index)
        return change2Byte(getDrawSendData(code))
    }

    fun setDrawPen(penUp: Boolean): ByteArray {
        val code = intArrayOf(
            2, 2, if (penUp) {
                1
            } else {
                2
            }
        )
        return change2Byte(getDrawSendData(code))
    }

    fun setDrawVolume(level: Int): ByteArray {
        val code = intArrayOf(0x01, 0x05, level)
        return change2Byte(getDrawSendData(code))
    }

    fun getDrawStatus(): ByteArray {
        val code = intArrayOf(1, 9)
        return change2Byte(getDrawSendData(code))
    }

    fun getDrawBattery(): ByteArray {
        val code = intArrayOf(1, 6)
        return change2Byte(getDrawSendData(code))
    }

    fun getDrawVersion(): ByteArray {
        val code = intArrayOf(1, 0x11)
        return change2Byte(getDrawSendData(code))
    }

    /**
     * Uses the same 0x33, payload, checksum, 0xcc layout as getSendData, but logs the Int frame
     * first. In most draw builders the first value equals the count of values after it, for
     * example 6 in setDrawABSpeed and 8 in setDrawABAngle. Example: getDrawBattery yields 0x33, 1,
     * 6, 7, 0xcc.
     */
    private fun getDrawSendData(data: IntArray): IntArray {
        var sendData = IntArray(data.size + 3)
        var index = 0
        sendData[index] = 0x33
        index++
        for (c in data) {
            sendData[index++] = c
        }
        // The checksum covers only the payload, not the 0x33 header.
        sendData[index++] = getCheckSum(data)
        sendData[index++] = 0xcc
        Log.d("CodeHelper", "getDrawSendData: " + sendData.asList())
        return sendData
    }

    //4C代码
    fun setAllPowerModule(speedA: Int, speedB: Int, speedC: Int, speedD: Int): ByteArray {
        val code = intArrayOf(
            0x49,
            0xf0, speedA,
            0xf0, speedB,
            0xf0, speedC,
            0xf0, speedD
        )
        return change2Byte(getSendData(code))
    }

    fun setAllPowerModuleTestA000(speedA: Int, speedB: Int, speedC: Int, speedD: Int): ByteArray {
        val code = intArrayOf(
            0x49,
            0xf0, speedA,
            0x00, speedB,
            0x00, speedC,
            0x00, speedD
        )
        return change2Byte(getSendData(code))
    }

    fun setAllPowerModuleTest0B00(speedA: Int, speedB: Int, speedC: Int, speedD: Int): ByteArray {
        val code = intArrayOf(
            0x49,
            0x00, speedA,
            0xf0, speedB,
            0x00, speedC,
            0x00, speedD
        )
        return change2Byte(getSendData(code))
    }

    fun setAllPowerModuleTest00C0(speedA: Int, speedB: Int, speedC: Int, speedD: Int): ByteArray {
        val code = intArrayOf(
            0x49,
            0x00, speedA,
            0x00, speedB,
            0xf0, speedC,
            0x00, speedD
        )
        return change2Byte(getSendData(code))
    }

    fun setAllPowerModuleTest000D(speedA: Int, speedB: Int, speedC: Int, speedD: Int): ByteArray {
        val code = intArrayOf(
            0x49,
            0x00, speedA,
            0x00, speedB,
            0x00, speedC,
            0xf0, speedD
        )
        return change2Byte(getSendData(code))
    }

    /**
     * 获取灯光参数指令
     */
    fun getLightParamCommand(portIndex: Int): ByteArray {
        // Frame order is reversed (0xcc first, 0x33 last), and no checksum is added.
        return change2Byte(intArrayOf(0xcc, changePortIndexToRequestCommand(portIndex), 1, 0x33))
    }

    /**
     * 设置灯光参数指令
     */
    fun setLightParamCommand(portIndex: Int, lightHubLightCommand: LightHubLightCommand): ByteArray {
        // 36 values: header and port code, type, count, then six values (RGB, brightness, time
        // high and low) for each of command1 to command5, then 0x33.
        return change2Byte(
            intArrayOf(
                0xcc, changePortIndexToSetCommand(portIndex), lightHubLightCommand.type, lightHubLightCommand.count,
                lightHubLightCommand.command1.red, lightHubLightCommand.command1.green, lightHubLightCommand.command1.blue,
                lightHubLightCommand.command1.brightness, lightHubLightCommand.command1.timeHigh,
                lightHubLightCommand.command1.timeLow,
                lightHubLightCommand.command2.red, lightHubLightCommand.command2.green, lightHubLightCommand.command2.blue,
                lightHubLightCommand.command2.brightness, lightHubLightCommand.command2.timeHigh,
                lightHubLightCommand.command2.timeLow,
                lightHubLightCommand.command3.red, lightHubLightCommand.command3.green, lightHubLightCommand.command3.blue,
                lightHubLightCommand.command3.brightness, lightHubLightCommand.command3.timeHigh,
                lightHubLightCommand.command3.timeLow,
                lightHubLightCommand.command4.red, lightHubLightCommand.command4.green, lightHubLightCommand.command4.blue,
                lightHubLightCommand.command4.brightness, lightHubLightCommand.command4.timeHigh,
                lightHubLightCommand.command4.timeLow,
                lightHubLightCommand.command5.red, lightHubLightCommand.command5.green, lightHubLightCommand.command5.blue,
                lightHubLightCommand.command5.brightness, lightHubLightCommand.command5.timeHigh,
                lightHubLightCommand.command5.timeLow,
                0x33
            )
        )
    }

    /**
     * Output is always data.size + 3 long. An empty payload yields 0x33, 0, 0xcc.
     */
    fun getSendData(data: IntArray): IntArray {
        var sendData = IntArray(data.size + 3)
        var index = 0
        sendData[index] = 0x33
        index++
        for (c in data) {
            sendData[index++] = c
        }
        sendData[index++] = getCheckSum(data)
        sendData[index++] = 0xcc
        return sendData
    }

    /**
     * toByte keeps only the low 8 bits, so 240 becomes -16, 255 becomes -1 and 256 becomes 0.
     */
    fun change2Byte(data: IntArray): ByteArray {
        var d = ByteArray(data.size)
        for (index in data.indices) {
            d[index] = data[index].toByte()
        }
        Logger.d("===send command==" + DataOperate.bytesToHexString(d))
        return d
    }

    /**
     * Each value is summed as a signed byte, so 0xA2 counts as -94. The Int result can fall
     * outside a byte, and only its low 8 bits survive change2Byte. Example: {1, 6} sums to 7.
     */
    fun getCheckSum(data: IntArray): Int {
        var sum = 0
        for (c in data) {
            sum += c.toByte()
        }
        return sum
    }

    companion object {

        /**
         * The getter creates the instance on first read, so get() never hits null.
         */
        private var instance: CodeHelper? = null
            get() {
                if (field == null) {
                    field = CodeHelper()
                }
                return field
            }

        @Synchronized
        fun get() = instance!!
    }

    /**
     * Ports 1..6 map to odd request codes. Any other index falls back to port 1's code.
     */
    private fun changePortIndexToRequestCommand(index: Int) = when (index) {
        1 -> 0x61
        2 -> 0x63
        3 -> 0x65
        4 -> 0x67
        5 -> 0x69
        6 -> 0x6B
        else -> 0x61
    }

    /**
     * The set codes are the even values just below each request code, with the same fallback to
     * port 1.
     */
    private fun changePortIndexToSetCommand(index: Int) = when (index) {
        1 -> 0x60
        2 -> 0x62
        3 -> 0x64
        4 -> 0x66
        5 -> 0x68
        6 -> 0x6A
        else -> 0x60
    }
}
