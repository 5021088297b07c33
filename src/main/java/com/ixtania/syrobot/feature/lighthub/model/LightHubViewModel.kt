/*
 * Holds Compose-observable state for one light port of a hub reached over BLE, with five slots
 * that each carry a time, color and brightness. Incoming bytes go through readData, which parses
 * them into a LightHubLightCommand, stores it as deviceStatus and copies its port, count, type and
 * slot values into the state lists. The UI edits those lists through the update methods and
 * addCount, then setLightPortParam writes them back into deviceStatus and sends it. chosenPort
 * only sends a request, so port values change when readData is later called. portParamChosenIndex
 * is 1-based and 0 means no slot, so slot lookups subtract one.
 */
package com.ixtania.syrobot.feature.lighthub.model

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.lighthub.data.LightHubLightCommand
import com.ixtania.syrobot.util.colorpicker.util.ColorUtil

private const val TAG = "LightHubViewModel"

class LightHubViewModel : ViewModel() {

    private val bleConnectedState = mutableStateOf(false)
    /**
     * setLightPortParam changes whatever command is stored here in place, and that includes this
     * initial one parsed from an empty array.
     */
    private val deviceStatusState = mutableStateOf(LightHubLightCommand(byteArrayOf()))
    private val portSelectedIndexState = mutableStateOf(0)
    private val portColorCountState = mutableStateOf(0)
    private val portTypeState = mutableStateOf(0)
    /**
     * The index is 1-based, so the default of 1 selects the first slot.
     */
    private val portParamChosenIndexState = mutableStateOf(1)
    private val portParamChosenColorState = mutableStateOf(Color.Red)
    private val portParamChosenColorBrightnessState = mutableStateOf(100)
    /**
     * Each of these lists holds five entries, one for each of command1 to command5. Code elsewhere
     * indexes 0 through 4 directly, so the size must stay five.
     */
    private val portTimeListState = mutableStateOf(listOf(10, 10, 10, 10, 10))
    private val portColorListState = mutableStateOf(listOf(Color.Red, Color.Red, Color.Red, Color.Red, Color.Red))
    private val portBrightnessListState = mutableStateOf(listOf(100, 100, 100, 100, 100))

    var bleConnected: Boolean
        get() = bleConnectedState.value
        set(value) {
            bleConnectedState.value = value
        }

    /**
     * Only the reference is private to set. setLightPortParam still changes the fields of the held
     * command directly.
     */
    var deviceStatus: LightHubLightCommand
        get() = deviceStatusState.value
        private set(value) {
            deviceStatusState.value = value
        }

    var portSelectedIndex: Int
        get() = portSelectedIndexState.value
        private set(value) {
            portSelectedIndexState.value = value
        }

    var portColorCount: Int
        get() = portColorCountState.value
        private set(value) {
            portColorCountState.value = value
        }

    var portType: Int
        get() = portTypeState.value
        private set(value) {
            portTypeState.value = value
        }

    var portParamChosenIndex: Int
        get() = portParamChosenIndexState.value
        private set(value) {
            portParamChosenIndexState.value = value
        }

    var portParamChosenColor: Color
        get() = portParamChosenColorState.value
        private set(value) {
            portParamChosenColorState.value = value
        }

    var portParamChosenColorBrightness: Int
        get() = portParamChosenColorBrightnessState.value
        private set(value) {
            portParamChosenColorBrightnessState.value = value
        }

    var portTimeList: List<Int>
        get() = portTimeListState.value
        set(value) {
            portTimeListState.value = value
        }

    var portColorList: List<Color>
        get() = portColorListState.value
        set(value) {
            portColorListState.value = value
        }

    var portBrightnessList: List<Int>
        get() = portBrightnessListState.value
        set(value) {
            portBrightnessListState.value = value
        }

    /**
     * The selection changes right away. The other fields keep the previous port's values until
     * readData delivers new ones.
     */
    fun chosenPort(index: Int) {
        portSelectedIndex = index
        requestLightParam(index)
    }

    fun chosenPortType(index: Int) {
        portType = index
        Log.d(TAG, "$portSelectedIndex:$portType")
    }

    /**
     * Copies the UI lists into the held command and sends it for the selected port. All five slots
     * are written, whatever portColorCount is.
     */
    fun setLightPortParam() {
        deviceStatus.type = portType
        deviceStatus.count = portColorCount
        // With type 0, every slot is sent with time 0. For example, a time list of 10s still goes
        // out as zeros.
        deviceStatus.command1.updateTime(if (portType == 0) 0 else portTimeList[0])
        deviceStatus.command2.updateTime(if (portType == 0) 0 else portTimeList[1])
        deviceStatus.command3.updateTime(if (portType == 0) 0 else portTimeList[2])
        deviceStatus.command4.updateTime(if (portType == 0) 0 else portTimeList[3])
        deviceStatus.command5.updateTime(if (portType == 0) 0 else portTimeList[4])
        deviceStatus.command1.updateColor(ColorUtil.colorToRGBArray(portColorList[0]))
        deviceStatus.command2.updateColor(ColorUtil.colorToRGBArray(portColorList[1]))
        deviceStatus.command3.updateColor(ColorUtil.colorToRGBArray(portColorList[2]))
        deviceStatus.command4.updateColor(ColorUtil.colorToRGBArray(portColorList[3]))
        deviceStatus.command5.updateColor(ColorUtil.colorToRGBArray(portColorList[4]))
        deviceStatus.command1.updateBrightness(portBrightnessList[0])
        deviceStatus.command2.updateBrightness(portBrightnessList[1])
        deviceStatus.command3.updateBrightness(portBrightnessList[2])
        deviceStatus.command4.updateBrightness(portBrightnessList[3])
        deviceStatus.command5.updateBrightness(portBrightnessList[4])
        Log.d(TAG, "setLightPortParam: $portSelectedIndex,$deviceStatus")
        // With type 0, the chosen color and brightness are reset to slot 0. This matches how
        // updatePortColorList derives them.
        if (portType == 0) {
            portParamChosenColor = portColorList[0]
            portParamChosenColorBrightness = portBrightnessList[0]
        }
        // The write passes no callback, unlike requestLightParam, so a failure here is not logged.
        BleHelper.get().write(CodeHelper.get().setLightParamCommand(portSelectedIndex, deviceStatus))
    }

    /**
     * If the chosen index is 0, the chosen color and brightness fall back to red and 100 through
     * currentColor and currentColorBrightness.
     */
    fun updatePortParamChosen(index: Int) {
        portParamChosenIndex = index
        portParamChosenColor = currentColor()
        portParamChosenColorBrightness = currentColorBrightness()
    }

    fun updateTimeAtIndex(index: Int, newTime: Int) {
        // A changed copy replaces the list. Changing the old instance in place would leave the
        // state holding an equal value, and readers would not be notified.
        portTimeList = portTimeList.toMutableList().apply {
            this[index] = newTime
        }
    }

    // A negative index targets the slot of the currently chosen parameter.
    fun updateColorAtIndex(index: Int = -1, color: Color) {
        // An explicit index is 0-based. The default path turns the 1-based chosen index into a
        // list index, so a chosen index of 3 writes portColorList[2].
        if (index > -1) {
            portColorList = portColorList.toMutableList().apply {
                this[index] = color
            }
        } else {
            // Index 0 means no slot is chosen, so the list stays as it is.
            if (portParamChosenIndex == 0) return
            portColorList = portColorList.toMutableList().apply {
                this[portParamChosenIndex - 1] = color
            }
        }
    }

    /**
     * Uses the same indexing rules as updateColorAtIndex: an explicit index is 0-based, a negative
     * one targets the chosen slot minus one, and chosen index 0 changes nothing.
     */
    fun updateBrightnessAtIndex(index: Int = -1, brightness: Int) {
        if (index > -1) {
            portBrightnessList = portBrightnessList.toMutableList().apply {
                this[index] = brightness
            }
        } else {
            if (portParamChosenIndex == 0) return
            portBrightnessList = portBrightnessList.toMutableList().apply {
                this[portParamChosenIndex - 1] = brightness
            }
        }
    }

    /**
     * Raises the count and resets the newly counted slot to its defaults. For example, a count of
     * 2 becomes 3, and slot index 2 gets time 10, red and brightness 100.
     */
    fun addCount() {
        portColorCount += 1
        updateTimeAtIndex(portColorCount - 1, 10)
        updateColorAtIndex(portColorCount - 1, Color.Red)
        updateBrightnessAtIndex(portColorCount - 1, 100)
    }

    fun subtractCount(index: Int) {
        Log.d(TAG, "subtractCount: $index")
    }

    /**
     * A failure is only logged and the success callback does nothing, so state changes only when
     * readData receives the reply bytes.
     */
    private fun requestLightParam(port: Int) {
        BleHelper.get().write(
            CodeHelper.get().getLightParamCommand(port),
            object : BleWriteCallback<BleRssiDevice>() {
                override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                    super.onWriteFailed(device, failedCode)
                    Log.e(TAG, "onWriteFailed: $failedCode")
                }

                override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
                }
            }
        )
    }

    /**
     * Input that is not a ByteArray is ignored.
     */
    fun readData(data: Any) {
        when (data) {
            is ByteArray -> {
                val command = LightHubLightCommand(data)
                Log.d(TAG, "readData: $command")
                updateDeviceStatus(command)
            }
        }
    }

    private fun updateDeviceStatus(command: LightHubLightCommand) {
        deviceStatus = command
        updateViewStatus(command)
    }

    /**
     * portType is assigned before the color and brightness updates because both read it. The
     * chosen color and brightness are derived from the chosen index held before this call, and
     * only after that is the index set to 1.
     */
    private fun updateViewStatus(command: LightHubLightCommand) {
        portSelectedIndex = command.lightPort
        portColorCount = command.count
        portType = command.type
        updatePortTimeList(command)
        updatePortColorList(command)
        updatePortColorBrightness(command)
        portParamChosenIndex = 1
    }

    /**
     * Slot times are copied in order, so command1 maps to index 0 and command5 to index 4.
     */
    private fun updatePortTimeList(command: LightHubLightCommand) {
        portTimeList = portTimeList.toMutableList().apply {
            this[0] = command.command1.time
            this[1] = command.command2.time
            this[2] = command.command3.time
            this[3] = command.command4.time
            this[4] = command.command5.time
        }
    }

    private fun updatePortColorList(command: LightHubLightCommand) {
        portColorList = portColorList.toMutableList().apply {
            this[0] = Color(command.command1.red, command.command1.green, command.command1.blue)
            this[1] = Color(command.command2.red, command.command2.green, command.command2.blue)
            this[2] = Color(command.command3.red, command.command3.green, command.command3.blue)
            this[3] = Color(command.command4.red, command.command4.green, command.command4.blue)
            this[4] = Color(command.command5.red, command.command5.green, command.command5.blue)
        }
        // With type 0, slot 0 is always used. Otherwise a chosen index of 3 picks
        // portColorList[2], and index 0 falls back to slot 0.
        portParamChosenColor = if (portType == 0) portColorList[0] else portColorList[if (portParamChosenIndex > 0) portParamChosenIndex - 1 else 0]
        Log.d(TAG, "updatePortColorList: $portParamChosenIndex,$portParamChosenColor")
    }

    private fun updatePortColorBrightness(command: LightHubLightCommand) {
        portBrightnessList = portBrightnessList.toMutableList().apply {
            this[0] = command.command1.brightness
            this[1] = command.command2.brightness
            this[2] = command.command3.brightness
            this[3] = command.command4.brightness
            this[4] = command.command5.brightness
        }
        // Follows the same selection rule as the chosen color, so with a type other than 0 and
        // chosen index 2, portBrightnessList[1] is used.
        portParamChosenColorBrightness = if (portType == 0) portBrightnessList[0] else portBrightnessList[if (portParamChosenIndex > 0) portParamChosenIndex - 1 else 0]
        Log.d(TAG, "updatePortColorList: $portParamChosenIndex,$portParamChosenColor")
    }

    /**
     * Chosen index 0 has no slot behind it, so red is returned, matching the list defaults.
     */
    private fun currentColor(): Color {
        if (portParamChosenIndex == 0) return Color.Red
        return portColorList[portParamChosenIndex - 1]
    }

    /**
     * Chosen index 0 returns 100, the same default that addCount gives to new slots.
     */
    private fun currentColorBrightness(): Int {
        if (portParamChosenIndex == 0) return 100
        return portBrightnessList[portParamChosenIndex - 1]
    }
}
