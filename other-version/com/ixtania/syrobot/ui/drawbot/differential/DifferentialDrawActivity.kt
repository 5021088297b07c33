/*
 * Lets the user draw a path on a canvas view, turns it into differential-drive steps and sends
 * those steps to the connected BLE robot one at a time. The Start button runs the view's
 * animation, and its end callback fills calcDrawList and sends the first step. Each qualifying
 * reply from the device increments commandIndex and calls sendCommand for the next step.
 * sendCommand stops once the index passes the list end, so the clear and restart paths stop a run
 * by emptying the list or pushing the index past it. Drawings are saved to and loaded from LitePal
 * DrawPath records as a Base64 image plus a JSON point list.
 */
package com.ixtania.syrobot.ui.drawbot.differential

import android.graphics.Bitmap
import android.util.Log
import com.miveria.base.ext.click
import com.miveria.base.util.DisplayUtil
import com.miveria.base.util.gson.GsonUtil
import com.miveria.libdraw.DifferentialDrawStep
import com.miveria.libdraw.DrawDirection
import com.miveria.libdraw.DrawType
import com.miveria.libdraw.DrawUtil
import com.miveria.libdraw.MotorPoint
import com.miveria.libdraw.OnAnimEnd
import com.miveria.libdraw.OnPathChangeListener
import com.miveria.libdraw.OnResult
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityDrawDifferentialBinding
import com.ixtania.syrobot.db.DrawPath
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import com.ixtania.syrobot.widget.DrawClearTipDialog
import com.ixtania.syrobot.widget.DrawSaveTipDialog
import com.ixtania.syrobot.widget.DrawSelectTipDialog
import java.util.Date
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

/**
 * @Description: 差速驱动画图控制
 */
class DifferentialDrawActivity : BaseActivity<ActivityDrawDifferentialBinding>() {

    companion object {
        private const val TAG = "DiffDrawAty"
    }

    override fun getViewBinding() = ActivityDrawDifferentialBinding.inflate(layoutInflater)

    private lateinit var drawClearTipDialog: DrawClearTipDialog
    lateinit var drawSaveTipDialog: DrawSaveTipDialog
    private lateinit var drawSelectTipDialog: DrawSelectTipDialog

    /**
     * Without a connected device, the device list screen opens and a hint is shown, but setup
     * still goes on so the canvas works offline.
     */
    override fun init() {

        // 请先连接设备

        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        drawClearTipDialog = DrawClearTipDialog(this)
        drawSaveTipDialog = DrawSaveTipDialog(this)
        drawSelectTipDialog = DrawSelectTipDialog(this)

        drawClearTipDialog.setOnConfirmClickListener(object : DrawClearTipDialog.OnConfirmClickListener {
            override fun onConfirm() {
                // Sends zero speed to both wheels, then empties the step list, so any later
                // replies fail the bounds check in sendCommand and send nothing.
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
                commandIndex = 0
                calcDrawList.clear()
                binding.drawDifferentialView.clear()
                drawClearTipDialog.dismiss()
            }
        })

        drawSaveTipDialog.setOnConfirmClickListener(object : DrawSaveTipDialog.OnConfirmClickListener {
            override fun onConfirm(bitmap: Bitmap?) {
                val drawPath = DrawPath()
                // The name is the current time in milliseconds; the name "empty" is what the
                // select button checks for its blank-canvas entry.
                drawPath.name = Date().time.toString()
                drawPath.bitmap = DrawUtil.getInstance().imageToBase64(bitmap)
                // The record is saved and the dialog dismissed only inside this callback, once the
                // view has produced the point lists, so the saved row always carries both image
                // and points.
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
                // The anonymous TypeToken keeps the nested generic type for Gson; the blank entry
                // stores "[]", which parses to an empty list.
                binding.drawDifferentialView.loadHistoryPathPointList(GsonUtil.gson.fromJson<ArrayList<ArrayList<MotorPoint>>>(
                    get.totalPathPointList, object : TypeToken<ArrayList<ArrayList<MotorPoint>>>() {}.type))
                drawSelectTipDialog.dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Both listeners are set again on every resume, so they are back in place after returning
        // from the device list or settings screens.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)

        // Every payload is read as a ByteArray, and byte 4 is the status checked below.
        BleHelper.get().setonReadListener(true, object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                data.let {
                    val ble = it as ByteArray
                    Log.d(TAG, "readData: " + HexUtil.bytesToHexString(ble))

                    // 按应答类型推进下一条指令
                    when (type) {
                        // Reply types 1, 7 and 8 advance only when byte 4 is 0x04, while types 3
                        // and 9 advance on any reply; other types are ignored and leave the run
                        // waiting.
                        1 -> {
                            if (ble[4].toInt() == 0x04) {
                                commandIndex++
                                sendCommand()
                            }
                        }
                        3 -> {
                            commandIndex++
                            sendCommand()
                        }
                        7 -> {
                            if (ble[4].toInt() == 0x04) {
                                commandIndex++
                                sendCommand()
                            }
                        }
                        8 -> {
                            if (ble[4].toInt() == 0x04) {
                                commandIndex++
                                sendCommand()
                            }
                        }
                        9 -> {
                            commandIndex++
                            sendCommand()
                        }
                    }
                }
            }
        })
    }

    override fun setEvent() {
        super.setEvent()
        // One handler serves all listed views and picks the action by comparing the clicked view.
        click(binding.ivBack,
            binding.ivClear,
            binding.ivUndo,
            binding.ivRedo,
            binding.vFuncBg,
            binding.ivStart,
            binding.ivSelect,
            binding.ivSave,
            binding.ivBle,
            binding.ivSetting) {
            when (it) {

                binding.vFuncBg -> {

                }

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
                    // 开始
                    if (calcDrawList.size > 0 && commandIndex != 0) {
                        // 在画图过程中,用户点击了 开始
                        commandIndex = calcDrawList.size    // 为了让之前的动作都失效,在 sendCommand 中进行判断就不会执行沟通了
                        calcDrawList.clear()                // clear remain data
                        sendCommand()
                        BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0)) 
                    }
                    // After the animation, the index is reset and the list is replaced with fresh
                    // steps from the view. Only the first step is sent here; the rest follow from
                    // device replies.
                    binding.drawDifferentialView.start(object : OnAnimEnd {
                        override fun onEnd() {
                            commandIndex = 0
                            calcDrawList.clear()
                            calcDrawList = binding.drawDifferentialView.getDrawSteps()
                            Log.d(TAG, "onEnd: $calcDrawList")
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
                    // The save dialog opens only when the view returns a bitmap; a null result is
                    // just logged.
                    val bitmap = binding.drawDifferentialView.save()
                    if (bitmap != null) {
                        drawSaveTipDialog.show(bitmap)
                    } else {
                        Log.d(TAG, "save bitmap: null")
                    }
                }

                binding.ivSelect -> {
                    // A blank-canvas option is put at position 0 unless the first stored record is
                    // already named "empty". With no stored records, the dialog lists only that
                    // blank option.
                    drawPaths = LitePal.findAll(DrawPath::class.java)
                    if (drawPaths.size > 0) {
                        if (drawPaths[0].name != "empty") {
                            addEmptyDrawPath()
                        }
                    } else {
                        //新建空白画布选择项
                        addEmptyDrawPath()
                    }
                    drawSelectTipDialog.setData(drawPaths).show()
                }

            }
        }

        // The view reports its undo and redo counts; any count above zero shows the enabled icon.
        // For example, counts 3 and 0 enable undo and disable redo.
        binding.drawDifferentialView.setOnPathChangeListener(object : OnPathChangeListener {
            override fun onPathChange(totalStepCount: Int, redoStepCount: Int) {
                // refresh undo view
                if (totalStepCount > 0) {
                    binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_enable)
                } else {
                    binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_disable)
                }

                // refresh redo view
                if (redoStepCount > 0) {
                    binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_enable)
                } else {
                    binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_disable)
                }
            }
        })
    }

    /**
     * Connection events only log or show a toast; none of them touch the step list or
     * commandIndex.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }
    }

    /**
     * Used below as the integer divisor that gives the move time and as the modulus added to each
     * speed.
     */
    private val MAX_UNIT_PER_TIME = 5

    /**
     * Index into calcDrawList of the step most recently sent, or to send next; values past
     * lastIndex mean no step is pending.
     */
    var commandIndex = 0
    /**
     * Steps of the current run, taken from the view when its animation ends.
     */
    var calcDrawList = ArrayList<DifferentialDrawStep>()

    /**
     * List shown by the select dialog: stored records plus an unsaved blank entry at the front.
     */
    private var drawPaths = mutableListOf<DrawPath>()

    /**
     * Writes exactly one BLE command for the step at commandIndex. An empty list has lastIndex -1,
     * so it returns at once.
     */
    fun sendCommand() {
        if (commandIndex > calcDrawList.lastIndex) {
            Log.w(TAG, "sendCommand: over >>>>>>>>>")
            return
        }

        val step = calcDrawList[commandIndex]

        when (step.drawType) {

            DrawType.PEN_DOWN -> {
                BleHelper.get().write(CodeHelper.get().setDrawPen(false))    // 下笔
            }

            DrawType.PEN_UP -> {
                BleHelper.get().write(CodeHelper.get().setDrawPen(true))     // 抬笔
            }

            // Left and right turns send the same angle to both wheels with opposite signs,
            // mirrored between the two cases.
            DrawType.TURN_LEFT -> {
                BleHelper.get().write(CodeHelper.get().setDrawABAngle(-step.angle, step.angle))
            }

            DrawType.TURN_RIGHT -> {
                BleHelper.get().write(CodeHelper.get().setDrawABAngle(step.angle, -step.angle))
            }

            // The wheel with more units sets the time, and each wheel's speed is units/time*10
            // plus (units/time)%5, signed by its direction. Integer division is used throughout.
            DrawType.MOVE -> {
                // 左右轮移动单位
                var mLeftUnit = step.leftUnit
                var mRightUnit = step.rightUnit

                // Gives +1 for FORWARD_ and -1 for any other direction; this sign multiplies the
                // speed.
                var actualSpeedLeft = if (step.leftDirection == DrawDirection.FORWARD_) 1 else -1
                var actualSpeedRight = if (step.rightDirection == DrawDirection.FORWARD_) 1 else -1

                // 实际速度
                var speedLeft: Int
                var speedRight: Int

                // 执行时间
                var time = 1

                // The equal-units case goes to the else branch, where the right wheel leads.
                if (mLeftUnit > mRightUnit) {
                    if (mRightUnit == 0) {
                        // Here time is still 1. For example, 12 forward units give 12*10+12%5 =
                        // 122, and the right wheel stays at 0.
                        speedLeft = actualSpeedLeft * (mLeftUnit / time * 10 + mLeftUnit / time % MAX_UNIT_PER_TIME)
                        speedRight = 0
                    } else {
                        if (mLeftUnit > 150) {
                            speedLeft = actualSpeedLeft
                            speedRight = actualSpeedRight
                        } else {
                            var maxMoveUnit = MAX_UNIT_PER_TIME

                            // For example, L=23 and R=7 give time 4; the left speed is 5*10+0 = 50
                            // and the right speed is 1*10+1 = 11.
                            time = mLeftUnit / maxMoveUnit

                            if (time != 0) {
                                actualSpeedLeft = (mLeftUnit / time * 10 + mLeftUnit / time % maxMoveUnit) * actualSpeedLeft
                                actualSpeedRight = (mRightUnit / time * 10 + mRightUnit / time % maxMoveUnit) * actualSpeedRight
                            } else {
                                // Fewer than 5 units makes time 0, so time becomes 1 and each
                                // speed is just units%5. For example, L=3 and R=1 send speeds 3
                                // and 1.
                                time = 1
                                actualSpeedLeft = mLeftUnit / time % maxMoveUnit * actualSpeedLeft
                                actualSpeedRight = mRightUnit / time % maxMoveUnit * actualSpeedRight
                            }

                            speedLeft = actualSpeedLeft
                            speedRight = actualSpeedRight
                        }
                    }

                } else {
                    // With both units 0, both speeds come out 0 and time stays 1.
                    if (mLeftUnit == 0) {
                        speedLeft = 0
                        speedRight = actualSpeedRight * (mRightUnit / time * 10 + mRightUnit / time % MAX_UNIT_PER_TIME)

                    } else {
                        if (mRightUnit > 150) {
                            speedLeft = actualSpeedLeft
                            speedRight = actualSpeedRight
                        } else {
                            var maxMoveUnit = MAX_UNIT_PER_TIME

                            // This mirrors the left-led branch. For example, L=R=10 gives time 2
                            // and speeds of 50 on both wheels.
                            time = mRightUnit / maxMoveUnit
                            if (time != 0) {
                                actualSpeedLeft = (mLeftUnit / time * 10 + mLeftUnit / time % maxMoveUnit) * actualSpeedLeft
                                actualSpeedRight = (mRightUnit / time * 10 + mRightUnit / time % maxMoveUnit) * actualSpeedRight
                            } else {
                                time = 1
                                actualSpeedLeft = mLeftUnit / time % maxMoveUnit * actualSpeedLeft
                                actualSpeedRight = mRightUnit / time % maxMoveUnit * actualSpeedRight
                            }

                            speedLeft = actualSpeedLeft
                            speedRight = actualSpeedRight
                        }
                    }
                }

                Log.d(TAG, "sendCommand: leftUnit:$mLeftUnit,rightUnit:$mRightUnit")
                Log.d(TAG, "sendCommand: move time:$time,speedLeft:$speedLeft,speedRight:$speedRight")

                // Speeds and time go out in a single command; the reply to it drives the next
                // sendCommand.
                BleHelper.get().write(CodeHelper.get().setDrawABSpeedTime(speedLeft, speedRight, time))
            }

        }

    }

    /**
     * Builds a screen-sized ARGB_8888 blank bitmap and an empty point list, encoded the same way
     * as saved drawings. The entry is only inserted into drawPaths and never written to the
     * database.
     */
    private fun addEmptyDrawPath() {
        val bitmap = Bitmap.createBitmap(DisplayUtil.getScreenWidth(this),
            DisplayUtil.getScreenHeight(this),
            Bitmap.Config.ARGB_8888)
        val empty = DrawPath()
        empty.name = "empty"
        empty.bitmap = DrawUtil.getInstance().imageToBase64(bitmap)
        empty.totalPathPointList = GsonUtil.toJson(ArrayList<ArrayList<MotorPoint>>())
        drawPaths.add(0, empty)
    }

}
