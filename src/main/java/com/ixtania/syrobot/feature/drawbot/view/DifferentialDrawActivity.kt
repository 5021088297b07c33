/*
 * Lets the user draw on a differential-drive canvas, then drives a two-wheel drawing robot over
 * BLE through the steps the view works out. Pressing start plays the view's animation. When it
 * ends, the view's step list goes into calcDrawList, commandIndex is reset to 0 and the first step
 * is sent. Each matching device reply in the read listener adds one to commandIndex and sends the
 * next step, so calcDrawList and commandIndex are shared by the click, dialog and BLE callbacks.
 * The dialogs save and restore drawings as LitePal DrawPath records holding a bitmap string and
 * the point lists as JSON.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.graphics.Bitmap
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityDrawDifferentialBinding
import com.ixtania.syrobot.db.DrawPath
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.drawbot.data.DifferentialDrawStep
import com.ixtania.syrobot.feature.drawbot.data.DrawDirection
import com.ixtania.syrobot.feature.drawbot.data.DrawType
import com.ixtania.syrobot.feature.drawbot.data.MotorPoint
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.dialog.DrawClearTipDialog
import com.ixtania.syrobot.widget.dialog.DrawSaveTipDialog
import com.ixtania.syrobot.widget.dialog.DrawSelectTipDialog
import java.util.Date
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

/**
 * Host screen that sends one robot command per device acknowledgement, never queueing more than
 * one step at a time.
 */
class DifferentialDrawActivity : BaseActivity<ActivityDrawDifferentialBinding>() {

    companion object {
        private const val TAG = "DiffDrawAty"
    }

    /**
     * Position in calcDrawList of the step most recently sent. It is reset to 0 on clear and on
     * animation end, and set past the end to abort a run.
     */
    internal var commandIndex = 0
    private lateinit var drawClearTipDialog: DrawClearTipDialog
    private lateinit var drawSaveTipDialog: DrawSaveTipDialog
    private lateinit var drawSelectTipDialog: DrawSelectTipDialog

    /**
     * Divisor that splits a segment into killTime slices, and modulus used in the speed encoding
     * in sendCommand.
     */
    private val MAX_UNIT_PER_TIME = 5
    /**
     * Steps produced by the view's getDrawSteps after the start animation; sendCommand reads it by
     * commandIndex.
     */
    internal var calcDrawList: ArrayList<DifferentialDrawStep> = arrayListOf()

    override fun getViewBinding() = ActivityDrawDifferentialBinding.inflate(layoutInflater)

    /**
     * DrawPath records loaded for the select dialog, with an in-memory "empty" entry kept at index
     * 0.
     */
    private var drawPaths: MutableList<DrawPath> = mutableListOf()

    override fun init() {
        // When no device is online, the device list opens, but init still goes on to build the
        // dialogs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        drawClearTipDialog = DrawClearTipDialog(this)
        drawSaveTipDialog = DrawSaveTipDialog(this)
        drawSelectTipDialog = DrawSelectTipDialog(this)

        drawClearTipDialog.setOnConfirmClickListener(object : DrawClearTipDialog.OnConfirmClickListener {
            override fun onConfirm() {
                // Stops both wheels, then empties the list. A late reply then raises commandIndex
                // to 1, which is past lastIndex -1, so sendCommand returns without writing.
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0,0))
                commandIndex = 0
                calcDrawList.clear()
                binding.drawDifferentialView.clear()
                drawClearTipDialog.dismiss()
            }
        })
        drawSaveTipDialog.setOnConfirmClickListener(object : DrawSaveTipDialog.OnConfirmClickListener {
            override fun onConfirm(bitmap: Bitmap?) {
                val drawPath = DrawPath()
                // Names the record by the current epoch milliseconds, which keeps it apart from
                // the reserved "empty" name.
                drawPath.name = Date().time.toString()
                drawPath.bitmap = Util.imageToBase64(bitmap)
                // The point list arrives through a callback, so saving the record, resetting the
                // view and dismissing the dialog all happen inside it.
                binding.drawDifferentialView.getTotalPathPointList(object : OnResult {
                    override fun onResult(list: ArrayList<ArrayList<MotorPoint>>) {
                        drawPath.totalPathPointList = GsonUtil.toJson(list)
                        Log.d(TAG, "onConfirm: ${drawPath.totalPathPointList}")
                        drawPath.save()
                        binding.drawDifferentialView.loadEmpty()
                        drawSaveTipDialog.dismiss()
                    }
                })
            }
        })

        drawSelectTipDialog.setOnConfirmClickListener(object : DrawSelectTipDialog.OnConfirmClickListener {
            override fun onConfirm(bitmap: Bitmap?, get: DrawPath) {
                binding.drawDifferentialView.loadHistoryImage(bitmap)
                // TypeToken keeps the nested generic type, so the JSON from GsonUtil.toJson in the
                // save path parses back into ArrayList<ArrayList<MotorPoint>>.
                binding.drawDifferentialView.loadHistoryPathPointList(GsonUtil.gson.fromJson(get.totalPathPointList,object : TypeToken<ArrayList<ArrayList<MotorPoint>>>(){}.type))
                drawSelectTipDialog.dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set again on every resume, so replies that arrive during a run still reach
        // this activity after it returns to the foreground.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
        BleHelper.get().setonReadListener(true,object : BleHelper.OnReadListener{
            override fun readData(type: Int, data: Any) {
                // Every reply is treated as raw bytes; any other payload type throws here.
                data as ByteArray
                Log.d(TAG, "readData: ${data.toHexString()}")
                when (type) {
                    // For these reply types only the finished marker at index 4 advances the run;
                    // any other value is ignored and the robot keeps the current step.
                    1, 7, 8 ->{
                        // advance once byte 4 reports the step as finished
                        if (data[4] == 0x04.toByte()) {
                            commandIndex++
                            sendCommand()
                            return
                        }
                    }
                    // Replies of type 3 advance on arrival, with no check of the payload.
                    3 ->{
                        commandIndex++
                        sendCommand()
                        return
                    }
                    // Type 9 behaves like type 3: any reply sends the next step.
                    9 ->{
                        commandIndex++
                        sendCommand()
                        return
                    }

                }
            }
        })
    }
    override fun setEvent() {
        super.setEvent()
        binding.apply {
            click(ivBack,ivClear,ivUndo,ivRedo,vFuncBg,ivStart,ivSelect,ivSave,ivBle,ivSetting) {
                when (it) {
                    binding.vFuncBg -> {}
                    binding.ivBack -> {
                        finish()
                    }
                    binding.ivUndo -> {
                        binding.drawDifferentialView.undo()
                    }
                    binding.ivRedo -> {
                        binding.drawDifferentialView.redo()
                    }
                    binding.ivClear -> {
                        drawClearTipDialog.show()
                    }
                    binding.ivStart -> {
                        // Aborts a run in progress. With 10 steps and commandIndex 4, the index
                        // becomes 10 and the list is cleared, so sendCommand finds lastIndex -1
                        // and returns. The zero-speed write then stops the wheels. Nothing is
                        // stopped while commandIndex is 0.
                        if (calcDrawList.size > 0) {
                            if (commandIndex != 0) {
                                commandIndex = calcDrawList.size
                                calcDrawList.clear()  // start stop clear data
                                sendCommand()
                                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0,0))
                            }
                        }
                        // The new run starts only after the animation ends, with the list replaced
                        // by the view's freshly computed steps.
                        binding.drawDifferentialView.start(object : OnAnimEnd{
                            override fun onEnd() {
                                commandIndex = 0
                                calcDrawList.clear()
                                calcDrawList = binding.drawDifferentialView.getDrawSteps()
                                Log.d(TAG, "onEnd: ${calcDrawList.toString()}")
                                sendCommand()
                            }
                        })
                    }
                    binding.ivSetting -> {
                        startActivity<SettingActivity>()
                    }
                    binding.ivBle -> {
                        startActivity<BleDevListStateActivity>()
                    }
                    binding.ivSave -> {
                        binding.drawDifferentialView.save()?.let{bitmap->
                            drawSaveTipDialog.show(bitmap)
                        } ?: run{
                            Log.d(TAG, "save bitmap: null")
                        }
                    }
                    binding.ivSelect -> {
                        // Records are reloaded on each open. The placeholder is added when the
                        // list is empty or its first record isn't named "empty".
                        drawPaths = LitePal.findAll(DrawPath::class.java)
                        if (drawPaths.size > 0) {
                            if (drawPaths.get(0).name != "empty") {
                                addEmptyDrawPath()
                            }
                        } else {
                            addEmptyDrawPath()
                        }
                        drawSelectTipDialog.setData(drawPaths).show()
                    }
                }
            }

            // Each icon shows as enabled only while its count is above zero.
            binding.drawDifferentialView.setOnPathChangeListener(object : OnPathChangeListener{
                override fun onPathChange(totalStepCount: Int, redoStepCount: Int) {
                    if (totalStepCount > 0) {
                        binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_enable)
                    } else {
                        binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_disable)
                    }

                    if (redoStepCount > 0) {
                        binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_enable)
                    } else {
                        binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_disable)
                    }
                }
            })
        }
    }

    /**
     * Sends exactly one step, the one at commandIndex. Because an empty list has lastIndex -1, any
     * index is out of range and nothing is written.
     */
    internal fun sendCommand() {
        if (commandIndex > calcDrawList.lastIndex) {
            Log.w(TAG, "sendCommand: over >>>>>>>>>")
            return
        }

        val drawStep = calcDrawList.get(commandIndex)
        when (drawStep.drawType) {
            DrawType.MOVE -> {
                val leftUnit = drawStep.leftUnit
                val rightUnit = drawStep.rightUnit

                // Every direction other than FORWARD_ counts as reverse, so the factor starts at
                // -1.
                var leftDireFactor = -1
                var rightDireFactor = -1
                if (drawStep.leftDirection == DrawDirection.FORWARD_) {
                    leftDireFactor = 1
                }
                if (drawStep.rightDirection == DrawDirection.FORWARD_) {
                    rightDireFactor = 1
                }

                // Number of slices the segment is split into. It stays 1 unless the larger wheel
                // has at least MAX_UNIT_PER_TIME units and no more than 150.
                var killTime = 1
                var leftSpeed: Int
                var rightSpeed: Int
                // Picks the wheel with more units to set the slicing. Equal units take the else
                // branch with rightUnit as the reference.
                if (leftUnit > rightUnit) {
                    if (rightUnit == 0) {
                        killTime = 1
                        // Single wheel moving: left 12, right 0 gives 12%5 + 120 = 122, then the
                        // sign is applied, and killTime is 1.
                        leftSpeed = leftUnit % MAX_UNIT_PER_TIME + leftUnit*10
                        leftSpeed *= leftDireFactor
                        rightSpeed = 0
                    } else {
                        // Over 150 units the speeds become ±1 and killTime stays 1.
                        if (leftUnit > 150) {
                            // long segments run at unit speed in each wheel's direction
                            leftSpeed = leftDireFactor
                            rightSpeed = rightDireFactor
                        } else {
                            // Example: left 23, right 8 gives times 4 and per-slice units of 5 and
                            // 2. The speeds become 0+50 = 50 and 2+20 = 22, sent with killTime 4.
                            val times = leftUnit / MAX_UNIT_PER_TIME
                            if (times != 0) {
                                killTime = times
                                val leftPerTime = leftUnit / killTime
                                leftSpeed = leftPerTime % MAX_UNIT_PER_TIME + leftPerTime*10
                                leftSpeed *= leftDireFactor

                                val rightPerTime = rightUnit / killTime
                                rightSpeed = rightPerTime % MAX_UNIT_PER_TIME + rightPerTime*10
                                rightSpeed *= rightDireFactor
                            }else{
                                // Below 5 units times is 0, so each speed is just the units mod 5.
                                // For example, left 3 and right 1 give 3 and 1.
                                leftSpeed = leftUnit % MAX_UNIT_PER_TIME * leftDireFactor
                                rightSpeed = rightUnit % MAX_UNIT_PER_TIME * rightDireFactor
                            }
                        }
                    }
                }else{
                    // Mirror of the single-wheel case. When both wheels are 0, both speeds come
                    // out 0 with killTime 1.
                    if (leftUnit == 0) {
                        rightSpeed = rightUnit % MAX_UNIT_PER_TIME + rightUnit*10
                        rightSpeed *= rightDireFactor
                        leftSpeed = 0
                    } else {
                        if (rightUnit > 150) {
                            // long segments run at unit speed in each wheel's direction
                            leftSpeed = leftDireFactor
                            rightSpeed = rightDireFactor
                        } else {
                            // Mirror with rightUnit as reference. Equal 10 and 10 give times 2 and
                            // 5 units per slice, so each speed is 50.
                            val times = rightUnit / MAX_UNIT_PER_TIME
                            if (times != 0) {
                                killTime = times
                                val leftPerTime = leftUnit / killTime
                                leftSpeed = leftPerTime % MAX_UNIT_PER_TIME + leftPerTime*10
                                leftSpeed = leftSpeed*leftDireFactor

                                val rightPerTime = rightUnit / killTime
                                rightSpeed = rightPerTime % MAX_UNIT_PER_TIME + rightPerTime*10
                                rightSpeed *= rightDireFactor
                            }else{
                                leftSpeed = leftUnit % MAX_UNIT_PER_TIME * leftDireFactor
                                rightSpeed = rightUnit % MAX_UNIT_PER_TIME * rightDireFactor
                            }
                        }
                    }
                }

                Log.d(TAG, "sendCommand: leftUnit:${leftUnit},rightUnit:${rightUnit}")
                Log.d(TAG, "sendCommand: move time:${killTime},speedLeft:${leftSpeed},speedRight:${rightSpeed}")
                // One write carries both signed speeds and the slice count.
                BleHelper.get().write(CodeHelper.get().setDrawABSpeedTime(leftSpeed,rightSpeed,killTime))
            }
            DrawType.TURN_RIGHT -> {
                // Spins in place: the left wheel gets +angle and the right -angle. TURN_LEFT swaps
                // the signs.
                BleHelper.get().write(CodeHelper.get().setDrawABAngle(drawStep.angle, drawStep.angle*-1))
            }
            DrawType.TURN_LEFT -> {
                BleHelper.get().write(CodeHelper.get().setDrawABAngle(drawStep.angle*-1, drawStep.angle))
            }
            DrawType.PEN_UP -> {
                // PEN_UP sends true and PEN_DOWN sends false.
                BleHelper.get().write(CodeHelper.get().setDrawPen(true))
            }
            DrawType.PEN_DOWN -> {
                BleHelper.get().write(CodeHelper.get().setDrawPen(false))
            }
        }
    }

    private fun addEmptyDrawPath(){
        // The placeholder image is a blank ARGB_8888 bitmap the size of the screen.
        val screenHeight = DisplayUtil.getScreenHeight(this)
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val emptyBitmap =
        Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
        val drawPath = DrawPath()
        drawPath.name = "empty"
        drawPath.bitmap = Util.imageToBase64(emptyBitmap)
        drawPath.totalPathPointList = GsonUtil.toJson(arrayListOf<ArrayList<MotorPoint>>())
        // Put at the front but never saved, so each later load from LitePal has to add it again.
        drawPaths.add(0, drawPath)
    }

    /**
     * Only reports connection events through logs and toasts. It doesn't change the run state.
     */
    private val connectCallback =object : BleHelper.OnConnectStatusChangeListener{

        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }

    }
}
