/*
 * Turns a drawing made on a DrawMaskView into a queue of movement and pen steps, sends them to a
 * Bluetooth drawing device one at a time, and saves or reloads drawings through LitePal. Pressing
 * start flattens the view's step lists into calcDrawList and splits long forward moves;
 * sendBleCommand then writes the step at commandIndex. The read listener set in onResume advances
 * commandIndex and sends the next step each time a matching reply arrives, and writes the
 * zero-speed command once the queue is used up. Saved drawings store the image as Base64 and the
 * point and step lists as JSON, and loading reverses that.
 */
package com.ixtania.syrobot.ui.drawbot.mask

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import com.miveria.base.ext.click
import com.miveria.base.util.DisplayUtil
import com.miveria.base.util.gson.GsonUtil
import com.miveria.libdraw.DrawDirection
import com.miveria.libdraw.DrawMaskView
import com.miveria.libdraw.DrawUtil
import com.miveria.libdraw.MaskDrawStep
import com.miveria.libdraw.OnPathChangeListener
import com.miveria.libdraw.OnSavedResult
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityDrawMaskBinding
import com.ixtania.syrobot.db.DrawMaskPath
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import com.ixtania.syrobot.widget.DrawClearTipDialog
import com.ixtania.syrobot.widget.DrawSaveTipDialog
import com.ixtania.syrobot.widget.DrawSelectTipDialogMask
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal
import java.util.Date

/**
 * Screen holding the mask drawing board, its toolbar and three dialogs; commandIndex and
 * calcDrawList are the send state shared by the click handlers, the read listener and
 * sendBleCommand.
 */
class MaskDrawActivity : BaseActivity<ActivityDrawMaskBinding>() {

    companion object {
        private const val TAG = "MouldControlDrawBotAty" //画机
    }

    /**
     * Position in calcDrawList of the step last sent; it only moves forward on a matching device
     * reply, and clear, the clear dialog and start set it back to 0.
     */
    private var commandIndex = 0
    /**
     * The three dialogs are created in init, so they can only be used after init has run.
     */
    private lateinit var drawClearTipDialog: DrawClearTipDialog
    private lateinit var drawSaveTipDialog: DrawSaveTipDialog
    private lateinit var drawSelectTipDialog: DrawSelectTipDialogMask

    override fun getViewBinding(): ActivityDrawMaskBinding {
        return ActivityDrawMaskBinding.inflate(layoutInflater)
    }

    /**
     * Checks the Bluetooth link, then builds the dialogs and wires their confirm actions: clear
     * stops the device and empties the queue, save stores the drawing, and select loads a stored
     * drawing into the board.
     */
    override fun init() {
        //判断蓝牙是否连接
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        //初始化弹窗
        drawClearTipDialog = DrawClearTipDialog(this)
        drawSaveTipDialog = DrawSaveTipDialog(this)
        drawSelectTipDialog = DrawSelectTipDialogMask(this)
        //清空弹窗确认事件
        drawClearTipDialog.setOnConfirmClickListener(object : DrawClearTipDialog.OnConfirmClickListener {
            override fun onConfirm() {
                //发送蓝牙命令设置速度最小值0
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
                // Resetting the index together with the list means a late reply for an old step
                // finds the queue empty, so sendBleCommand only writes the zero-speed command
                // again.
                commandIndex = 0
                //清空要发送的命令列表
                calcDrawList.clear()
                //调用清空方法
                binding.drawMaskView.clear()
                drawClearTipDialog.dismiss()
            }

        })
        //保存弹窗确认事件
        drawSaveTipDialog.setOnConfirmClickListener(object : DrawSaveTipDialog.OnConfirmClickListener {
            // The bitmap comes from the board's save() call in the save click handler; it is
            // stored as Base64 before the board reports its point and step lists.
            override fun onConfirm(bitmap: Bitmap?) {
                val path = DrawMaskPath()
                // The record name is the current epoch time in milliseconds as decimal text, so it
                // never equals the name "empty" used by the placeholder in addEmptyDrawPath.
                val fileName = Date().time.toString()
                path.name = fileName
                //保存画的图像
                path.bitmap = DrawUtil.getInstance().imageToBase64(bitmap)
                //调用保存路径、命令方法
                binding.drawMaskView.getDrawParams(object : OnSavedResult {
                    // The record is only saved inside this callback, after both lists are
                    // converted to JSON; the board is then reset with loadEmpty and the dialog is
                    // closed.
                    override fun onListResult(
                        pointsList: ArrayList<ArrayList<PointF>>,
                        commandsList: ArrayList<ArrayList<MaskDrawStep>>
                    ) {
                        //将保存的路径、命令转为Json字符串存在数据库中
                        path.totalPathPointList = GsonUtil.toJson(pointsList)
                        path.totalCommandList = GsonUtil.toJson(commandsList)
                        Log.d(TAG, "onConfirm: $path")
                        // The record is written through LitePal, so LitePal.findAll returns it
                        // when the select button is pressed.
                        path.save()
                        //调用加载空命令方法
                        binding.drawMaskView.loadEmpty()
                        drawSaveTipDialog.dismiss()
                    }
                })
            }
        })
        //加载历史弹窗确认事件
        drawSelectTipDialog.setOnConfirmClickListener(object : DrawSelectTipDialogMask.OnConfirmClickListenerMask {
            // Loads the chosen record back into the board: the given bitmap becomes the
            // background, and the two JSON strings are parsed with TypeToken types matching the
            // nested lists written at save time. Picking the empty placeholder gives two empty
            // lists.
            override fun onConfirm(bitmap: Bitmap?, drawPath: DrawMaskPath) {
                //加载背景图像
                binding.drawMaskView.loadHistoryImage(bitmap)
                //加载多重集合数据、命令（Json转为集合存在内存）
                binding.drawMaskView.loadDrawParams(
                    (GsonUtil.gson.fromJson(drawPath.totalPathPointList, object :
                        TypeToken<ArrayList<ArrayList<PointF>?>?>() {}.type)) as ArrayList<ArrayList<PointF>>,
                    (GsonUtil.gson.fromJson(drawPath.totalCommandList, object :
                        TypeToken<ArrayList<ArrayList<MaskDrawStep>?>?>() {}.type)) as ArrayList<ArrayList<MaskDrawStep>>
                )
                drawSelectTipDialog.dismiss()
            }

        })
    }

    //连接回调接口
    private val connectCallback: BleHelper.OnConnectStatusChangeListener =
        object : BleHelper.OnConnectStatusChangeListener {
            // These connection events only log or toast and never touch the send queue.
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

    override fun onResume() {
        super.onResume()
        // The connection and read listeners are registered again each time the screen resumes; the
        // read listener is what moves the step queue forward.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
        //监听数据
        BleHelper.get().setonReadListener(true, object : BleHelper.OnReadListener {
            // Each reply is logged as hex, and data is treated as a byte array both here and in
            // the checks below.
            override fun readData(type: Int, data: Any) {
                Log.d(TAG, "readData: " + HexUtil.bytesToHexString(data as ByteArray))
                //收到完成应答后发送下一条指令
                when (type) {
                    // Reply types 1, 7 and 8, and types 3 and 9, go through the same check: a
                    // fifth byte of 0x04 marks the step as finished, so the index moves on and the
                    // next step is sent. Any other type, or any other value at index 4, leaves the
                    // queue waiting.
                    1, 7, 8 -> {
                        if (data[4] == 0x04.toByte()) {
                            commandIndex++
                            sendBleCommand()
                        }
                    }
                    3, 9 -> {
                        if (data[4] == 0x04.toByte()) {
                            commandIndex++
                            sendBleCommand()
                        }
                    }
                    else -> {
                    }
                }
            }
        })

    }

    override fun setEvent() {
        super.setEvent()
        //监听画板路径变化
        binding.drawMaskView.setOnPathChangeListener(object : OnPathChangeListener {
            // Undo and redo icons switch between enabled and disabled images based on the counts
            // the board reports; for example, counts 2 and 0 show undo enabled and redo disabled.
            override fun onPathChange(undoStepCount: Int, redoStepCount: Int) {
                if (undoStepCount > 0) {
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
        //点击事件
        click(
            binding.ivBack,
            binding.ivClear,
            binding.ivStart,
            binding.ivSelect,
            binding.ivSave,
            binding.ivBle,
            binding.ivSetting,
            binding.ivUndo,
            binding.ivRedo,
            binding.vFuncBg
        ) {
            // Taps on the function background are absorbed here and do nothing; every other view
            // in the click list maps to one action below.
            if (it == binding.vFuncBg) {
                return@click
            } else if (it == binding.ivBack) {
                //返回
                finish()
            } else if (it == binding.ivUndo) {
                //撤销
                binding.drawMaskView.undo();
            } else if (it == binding.ivRedo) {
                //恢复撤销
                binding.drawMaskView.redo();
            } else if (it == binding.ivClear) {
                //蓝牙板停止运动
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
                // Same reset as in the clear dialog, but done without asking for confirmation.
                commandIndex = 0
                //清空要发送的蓝牙命令
                calcDrawList.clear()
                binding.drawMaskView.clear()
            } else if (it == binding.ivStart) {
                //开始绘制
                commandIndex = 0
                // Any queue left from an earlier run is dropped before the board's steps arrive,
                // so the new run starts from its first step.
                calcDrawList.clear()
                // The board hands back its steps as a list of lists through this callback; they
                // are flattened in order into calcDrawList, and sending starts only after every
                // step is queued.
                binding.drawMaskView.start(object : DrawMaskView.CommandCallback {
                    override fun callBack(drawStepsList: ArrayList<ArrayList<MaskDrawStep>>) {
                        Log.d(
                            TAG,
                            "startDraw: " + drawStepsList.size + "," + (drawStepsList)
                        )
                        for (commands in drawStepsList) {
                            for (item in commands) {
                                if (item.direction == DrawDirection.FORWARD_) {
                                    // A forward step longer than 250 is queued as steps of at most
                                    // 250: 100, then the rest, 250 at a time. For 300 the queue gets
                                    // 100, then 200. Forward steps of 250 or less, and all turn
                                    // and pen steps, are queued unchanged.
                                    if (item.unitOrAngle > 250){
                                        calcDrawList.add(MaskDrawStep(item.direction, 100))
                                        var remaining = item.unitOrAngle - 100
                                        // remaining starts above 150, because the step was over
                                        // 250, and the loop leaves it between 1 and 250; for 600
                                        // the queue gets 100, 250 and 250, and for 351 it gets
                                        // 100, 250 and 1.
                                        while (remaining > 250) {
                                            calcDrawList.add(MaskDrawStep(item.direction, 250))
                                            remaining -= 250
                                        }
                                        calcDrawList.add(MaskDrawStep(item.direction, remaining))
                                    }else{
                                        calcDrawList.add(item)
                                    }
                                }else{
                                    calcDrawList.add(item)
                                }
                                Log.d(TAG, "start: $item")
                            }
                        }
                        // Sends only the first queued step; each later step is sent from the read
                        // listener after the device replies.
                        sendBleCommand()
                    }
                })
            } else if (it == binding.ivSetting) {
                //跳转设置界面
                startActivity<SettingActivity>()
            } else if (it == binding.ivBle) {
                //跳转蓝牙搜索界面
                startActivity<BleDevListStateActivity>()
            } else if (it == binding.ivSave) {
                //保存当前绘制，弹窗
                val bitmap = binding.drawMaskView.save()
                // A null bitmap from save() opens no dialog and is only logged.
                if (bitmap != null) {
                    drawSaveTipDialog.show(bitmap)
                } else {
                    Log.d(TAG, "save bitmap: null")
                }
            } else if (it == binding.ivSelect) {
                //加载数据库中的数据
                val drawDataList = LitePal.findAll(DrawMaskPath::class.java)
                // The placeholder added below is only put into this in-memory list and is never
                // saved, so each tap builds it again.
                Log.d(TAG, "ivSelect: " + drawDataList.size)

                //添加空绘制记录
                if (drawDataList.size > 0) {
                    // The placeholder is added unless the first record is already named "empty";
                    // an empty list always gets one, so the dialog always has at least one entry.
                    if (drawDataList[0].name != "empty") {
                        addEmptyDrawPath(drawDataList)
                    }
                } else {
                    addEmptyDrawPath(drawDataList)
                }

                // setData returns the dialog, so show is chained onto it; notifyData is then
                // called.
                drawSelectTipDialog.setData(drawDataList).show()
                drawSelectTipDialog.notifyData()
            }
        }
    }

    //添加空的绘制记录
    private fun addEmptyDrawPath(drawPaths: MutableList<DrawMaskPath>) {
        // The placeholder image is a blank ARGB_8888 bitmap the size of the screen, for example
        // 1080 by 2340 pixels on such a display, encoded to Base64 like a saved drawing.
        val height = DisplayUtil.getScreenHeight(this)
        val width = DisplayUtil.getScreenWidth(this)
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val path = DrawMaskPath();
        path.name = "empty"
        path.bitmap = DrawUtil.getInstance().imageToBase64(bmp)
        path.totalPathPointList = GsonUtil.toJson(ArrayList<ArrayList<PointF>>())
        path.totalCommandList = GsonUtil.toJson(ArrayList<ArrayList<MaskDrawStep>>())
        // Inserting at index 0 puts the placeholder first, which is where the check in the select
        // handler looks for it.
        drawPaths.add(0, path);
    }

    /**
     * 待发送的指令数据
     */
    val calcDrawList = ArrayList<MaskDrawStep>()
    /**
     * Sends the step at commandIndex from calcDrawList, choosing the command by the step's
     * direction; it never changes commandIndex itself, since the read listener does that.
     */
    fun sendBleCommand() {
        // Once commandIndex reaches the queue size, including when the queue is empty, the
        // zero-speed command is written instead of a step.
        if (commandIndex < calcDrawList.size) {
            val maskDrawStep = calcDrawList[commandIndex]
            Log.d(TAG, "startDraw sendBleCommand: " + commandIndex + "," + maskDrawStep)
            // Pen steps carry no value; forward steps send unitOrAngle as a distance, and left and
            // right steps send it as an angle, with true for left and false for right.
            when (maskDrawStep.direction) {
                DrawDirection.PEN_UP__ -> {
                    //  抬笔
                    Log.d(TAG, "startDraw sendBleCommand: 抬笔")
                    BleHelper.get().write(CodeHelper.get().setDrawPen(true))
                }
                DrawDirection.PEN_DOWN_ -> {
                    //  落笔
                    Log.d(TAG, "startDraw sendBleCommand: 落笔")
                    BleHelper.get().write(CodeHelper.get().setDrawPen(false))
                }
                DrawDirection.FORWARD_ -> {
                    //  前进
                    Log.d(TAG, "startDraw sendBleCommand: 前进 ${maskDrawStep.unitOrAngle}")
                    BleHelper.get().write(CodeHelper.get().setDrawABUnit(maskDrawStep.unitOrAngle))
                }
                DrawDirection.LEFT____ -> {
                    //   左转
                    Log.d(TAG, "startDraw sendBleCommand: 左转 ${maskDrawStep.unitOrAngle}")
                    BleHelper.get().write(
                        CodeHelper.get().setDrawDeviceAngle(
                            maskDrawStep.unitOrAngle,
                            true
                        )
                    )
                }
                DrawDirection.RIGHT___ -> {
                    // 右转
                    Log.d(TAG, "startDraw sendBleCommand: 右转 ${maskDrawStep.unitOrAngle}")
                    BleHelper.get().write(
                        CodeHelper.get().setDrawDeviceAngle(
                            maskDrawStep.unitOrAngle,
                            false
                        )
                    )
                }
                else -> sendBleCommand()
            }
        } else {
            // Writes the same zero-speed command used by clear, which ends the run.
            BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
        }
    }
}
