/*
 * Drives a drawing robot over BLE from a mask-drawing screen. When the user taps start, the step
 * lists from drawMaskView are flattened into calcDrawList. Those steps are then sent one at a
 * time, and each next step goes out only after the device replies with byte 4 equal to 4.
 * commandIndex and calcDrawList are shared by the start button, both clear actions, the read
 * listener and sendBleCommand. Drawings are saved to LitePal as a Base64 bitmap plus Gson JSON of
 * points and steps, and are restored through the select dialog. The read listener is set in
 * onResume and removed in onDestroy.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityDrawMaskBinding
import com.ixtania.syrobot.db.DrawMaskPath
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.drawbot.data.DrawDirection
import com.ixtania.syrobot.feature.drawbot.data.MaskDrawStep
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.dialog.DrawClearTipDialog
import com.ixtania.syrobot.widget.dialog.DrawSaveTipDialog
import com.ixtania.syrobot.widget.dialog.DrawSelectTipDialogMask
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import java.util.Date

class MaskDrawActivity : BaseActivity<ActivityDrawMaskBinding>() {

    lateinit var drawSaveTipDialog: DrawSaveTipDialog
    private lateinit var drawSelectTipDialog: DrawSelectTipDialogMask
    private lateinit var drawClearTipDialog: DrawClearTipDialog
    private lateinit var animation: Animation

    override fun getViewBinding(): ActivityDrawMaskBinding =
        ActivityDrawMaskBinding.inflate(layoutInflater)

    /**
     * If the device is offline, this opens the device list and shows a toast but does not return,
     * so the dialogs and the animation are still set up below.
     */
    override fun init() {

        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }


        drawClearTipDialog = DrawClearTipDialog(this)
        drawSaveTipDialog = DrawSaveTipDialog(this)
        drawSelectTipDialog = DrawSelectTipDialogMask(this)
        animation = AnimationUtils.loadAnimation(applicationContext, R.anim.scale_animation)

        // Confirming the clear dialog does the same reset as the ivClear button.
        drawClearTipDialog.setOnConfirmClickListener(object :
            DrawClearTipDialog.OnConfirmClickListener {
            override fun onConfirm() {
                // The zero-speed command goes out before the reset so the robot halts
                // mid-sequence.
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
                // With the list emptied and the index at 0, a late device reply raises
                // commandIndex past the empty list, so sendBleCommand only writes another
                // zero-speed command.
                commandIndex = 0
                calcDrawList.clear()
                binding.drawMaskView.clear()
                drawClearTipDialog.dismiss()
            }

        })

        drawSaveTipDialog.setOnConfirmClickListener(object : DrawSaveTipDialog.OnConfirmClickListener {
            override fun onConfirm(bitmap: Bitmap?) {
                val drawPath = DrawMaskPath()
                // The name is the current epoch time in milliseconds. This keeps saved entries
                // apart from the unsaved "empty" placeholder that ivSelect inserts.
                drawPath.name = Date().time.toString()
                drawPath.bitmap = Util.imageToBase64(bitmap)
                // The row is built and stored only inside this callback, so the dialog stays open
                // until getDrawParams delivers the point and step lists.
                binding.drawMaskView.getDrawParams(object : OnSavedResult {
                    override fun onListResult(
                        totalPathPoint: ArrayList<ArrayList<PointF>>,
                        totalCommands: ArrayList<ArrayList<MaskDrawStep>>
                    ) {
                        drawPath.totalPathPointList = GsonUtil.toJson(totalPathPoint)
                        drawPath.totalCommandList = GsonUtil.toJson(totalCommands)
                        Log.d(TAG, "onConfirm: $drawPath")
                        drawPath.save()
                        // After storing, the canvas is reset with loadEmpty so the saved drawing
                        // is not edited further in place.
                        binding.drawMaskView.loadEmpty()
                        drawSaveTipDialog.dismiss()
                    }
                })
            }
        })

        drawSelectTipDialog.setOnConfirmClickListener(object : DrawSelectTipDialogMask.OnConfirmClickListenerMask {
            override fun onConfirm(bitmap: Bitmap?, drawMaskPath: DrawMaskPath) {
                // The preview bitmap is loaded first, then the stored paths and steps.
                binding.drawMaskView.loadHistoryImage(bitmap)

                // Each TypeToken gives Gson the full nested generic type. Without it, the erased
                // ArrayList elements would be read back as generic maps instead of PointF and
                // MaskDrawStep.
                binding.drawMaskView.loadDrawParams(
                    GsonUtil.gson.fromJson(
                        drawMaskPath.totalPathPointList,
                        object : TypeToken<ArrayList<ArrayList<PointF>>>() {}.type
                    ),
                    GsonUtil.gson.fromJson(
                        drawMaskPath.totalCommandList,
                        object : TypeToken<ArrayList<ArrayList<MaskDrawStep>>>() {}.type
                    )
                )
                drawSelectTipDialog.dismiss()
            }
        })


    }


    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.ivBle.setImageResource(R.mipmap.icon_ble_off)
        } else {
            binding.ivBle.setImageResource(R.mipmap.ic_ble)
        }
        // Both listeners are set on every resume, so returning from the device list or settings
        // screens re-attaches them.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)

        BleHelper.get().setonReadListener(true, object : BleHelper.OnReadListener {
            override fun readData(type: Int, payload: Any) {
                // The payload is cast to ByteArray and byte index 4 is read below, so every frame
                // handled here must be at least five bytes long.
                val data = payload as ByteArray
                Log.d(TAG, "readData: ${data.toHexString()}")
                // A reply with byte 4 equal to 4 triggers the next queued command
                if (type == 3 || type == 9) {
                    when (data[4].toInt()) {
                        4 -> {
                            // The index is raised before sending, so sendBleCommand picks the next
                            // step. Any other value of byte 4 leaves the index alone, and the
                            // sequence waits.
                            commandIndex++
                            sendBleCommand()
                        }

                        else -> {

                        }
                    }
                } else if (type == 1 ||
                    type == 7 ||
                    type == 8
                ) {
                    // Types 1, 7 and 8 get exactly the same handling as types 3 and 9.
                    when (data[4].toInt()) {
                        4 -> {
                            commandIndex++
                            sendBleCommand()
                        }

                        else -> {

                        }
                    }
                }
            }
        })
    }


    override fun setEvent() {
        super.setEvent()
        // The undo icon is enabled only while drawn paths remain, and the redo icon only while
        // undone paths remain.
        binding.drawMaskView.setOnPathChangeListener(object : OnPathChangeListener {
            override fun onPathChange(pathCount: Int, undonePathCount: Int) {
                if (pathCount > 0) {
                    binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_enable)
                } else {
                    binding.ivUndo.setImageResource(R.drawable.ic_draw_undo_disable)
                }

                if (undonePathCount > 0) {
                    binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_enable)
                } else {
                    binding.ivRedo.setImageResource(R.drawable.ic_draw_redo_disable)
                }
            }
        });
        // vFuncBg is registered here, but the check below gives its clicks no action.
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
            if (it != binding.vFuncBg) {
                when (it) {
                    binding.ivBack -> finish()
                    binding.ivUndo -> {
                        binding.drawMaskView.undo();
                    }

                    binding.ivRedo -> {
                        binding.drawMaskView.redo();

                    }

                    binding.ivClear -> {
                        // Same reset as the clear dialog's confirm, done at once without asking.
                        BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
                        commandIndex = 0
                        calcDrawList.clear()
                        binding.drawMaskView.clear()
                    }

                    binding.ivStart -> {
                        binding.ivStart.startAnimation(animation)
                        // The index and list are reset before rebuilding, so steps from an earlier
                        // run are not sent again.
                        commandIndex = 0
                        calcDrawList.clear()
                        binding.drawMaskView.start(object : DrawMaskView.CommandCallback {
                            override fun callBack(commandList: ArrayList<ArrayList<MaskDrawStep>>) {
                                Log.d(TAG, "startDraw: ${commandList.size},$commandList")
                                for (drawCommand in commandList) {
                                    for (point in drawCommand) {
                                        // Forward moves longer than 250 units are sent as several commands of at most 250 units
                                        if (point.direction == DrawDirection.FORWARD_) {
                                            // For example, 600 becomes 100, 250, 250 (after the
                                            // first 100, 500 remains; one 250 leaves 250, which
                                            // ends the loop). 251 becomes 100 and 151. A move of
                                            // exactly 250 stays a single step.
                                            if (point.unitOrAngle > 250) {
                                                calcDrawList.add(
                                                    MaskDrawStep(
                                                        point.direction,
                                                        100
                                                    )
                                                )
                                                // The first chunk of a split move is always 100, not
                                                // 250.
                                                var remaining = point.unitOrAngle - 100
                                                while (remaining > 250) {
                                                    calcDrawList.add(
                                                        MaskDrawStep(
                                                            point.direction,
                                                            250
                                                        )
                                                    )
                                                    remaining -= 250
                                                }
                                                calcDrawList.add(
                                                    MaskDrawStep(
                                                        point.direction,
                                                        remaining
                                                    )
                                                )
                                            } else {
                                                calcDrawList.add(point)
                                            }
                                        } else {
                                            // Turns and pen steps are copied unchanged, whatever
                                            // their value.
                                            calcDrawList.add(point)
                                        }

                                        Log.d(TAG, "start: $point")
                                    }
                                }

                                // Only the first step is sent here. Each later step is sent from
                                // the read listener when the device acknowledges the previous one.
                                sendBleCommand()
                            }
                        })

                    }

                    binding.ivSetting -> startActivity<SettingActivity>()
                    binding.ivBle -> startActivity<BleDevListStateActivity>()
                    binding.ivSave -> {
                        // A null bitmap from save() is only logged and no dialog opens.
                        val bitmap = binding.drawMaskView.save()
                        if (bitmap != null) {
                            drawSaveTipDialog.show(bitmap)
                        } else {
                            Log.d(TAG, "save bitmap: null")
                        }
                    }


                    binding.ivSelect -> {
                        // Stored drawings are read fresh from LitePal on every tap.
                        val drawMaskPaths = LitePal.findAll(DrawMaskPath::class.java)
                        Log.d(TAG, "ivSelect: ${drawMaskPaths.size}")
                        if (drawMaskPaths.size > 0) {
                            // The placeholder is added unless the first stored record is already
                            // named "empty", so it appears at the top of the list.
                            if (drawMaskPaths[0].name != "empty") {
                                addEmptyDrawPath(drawMaskPaths);
                            }
                        } else {
                            addEmptyDrawPath(drawMaskPaths);
                        }

                        // Data is set before showing, and notifyData is called afterwards.
                        drawSelectTipDialog.setData(drawMaskPaths).show()
                        drawSelectTipDialog.notifyData()
                    }
                }
            }
        }
    }

    /**
     * Builds a blank placeholder entry the size of the screen, with empty JSON lists for points
     * and steps, so the select dialog can offer a fresh start.
     */
    private fun addEmptyDrawPath(drawMaskPaths: MutableList<DrawMaskPath>) {
        val height = DisplayUtil.getScreenHeight(this)
        val width = DisplayUtil.getScreenWidth(this)


        // A new ARGB_8888 bitmap starts fully transparent, so the placeholder preview is blank.
        val empty = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        val emptyDrawMaskPath = DrawMaskPath()
        emptyDrawMaskPath.name = "empty"
        emptyDrawMaskPath.bitmap = Util.imageToBase64(empty)
        emptyDrawMaskPath.totalPathPointList = GsonUtil.toJson(ArrayList<ArrayList<PointF>>())
        emptyDrawMaskPath.totalCommandList = GsonUtil.toJson(ArrayList<ArrayList<MaskDrawStep>>())
        // The entry is inserted at index 0 of the caller's list in memory and is never saved to
        // the database.
        drawMaskPaths.add(0, emptyDrawMaskPath)
    }

    /**
     * The flat queue of robot steps built by the start button. It is read by sendBleCommand and
     * emptied by both clear actions.
     */
    var calcDrawList = ArrayList<MaskDrawStep>()
    /**
     * The position in calcDrawList of the step currently sent. It is raised only by acknowledged
     * replies in the read listener.
     */
    var commandIndex: Int = 0
    /**
     * Writes the step at commandIndex as one BLE command, choosing the command by direction. Once
     * the index is past the end, it writes a zero-speed command that ends the sequence.
     */
    fun sendBleCommand() {
        if (commandIndex < calcDrawList.size) {
            val drawCommand = calcDrawList[commandIndex]
            Log.d(TAG, "startDraw sendBleCommand: $commandIndex,$drawCommand")

            when (drawCommand.direction) {
                DrawDirection.LEFT____ -> {
                    Log.d(TAG, "startDraw sendBleCommand: 左转 ${drawCommand.unitOrAngle}")
                    // Left turns pass true as the second argument to setDrawDeviceAngle, and right
                    // turns pass false.
                    BleHelper.get()
                        .write(CodeHelper.get().setDrawDeviceAngle(drawCommand.unitOrAngle, true))
                }

                DrawDirection.RIGHT___ -> {
                    Log.d(TAG, "startDraw sendBleCommand: 右转 ${drawCommand.unitOrAngle}")
                    BleHelper.get()
                        .write(CodeHelper.get().setDrawDeviceAngle(drawCommand.unitOrAngle, false))
                }

                DrawDirection.FORWARD_ -> {
                    Log.d(TAG, "startDraw sendBleCommand: 前进 ${drawCommand.unitOrAngle}")
                    // Forward steps arrive here already split by the start handler, so each
                    // carries its chunk length.
                    BleHelper.get().write(CodeHelper.get().setDrawABUnit(drawCommand.unitOrAngle))
                }

                DrawDirection.PEN_UP__ -> {
                    Log.d(TAG, "startDraw sendBleCommand: 抬笔")
                    // Pen up passes true to setDrawPen, and pen down passes false.
                    BleHelper.get().write(CodeHelper.get().setDrawPen(true))
                }

                DrawDirection.PEN_DOWN_ -> {
                    Log.d(TAG, "startDraw sendBleCommand: 落笔")
                    BleHelper.get().write(CodeHelper.get().setDrawPen(false))
                }

                else -> {
                    sendBleCommand()
                }
            }
        } else {
            // This runs after the last acknowledged step. It also runs when a reply arrives after
            // a clear, as each clear empties the list.
            BleHelper.get().write(CodeHelper.get().setDrawABSpeed(0, 0))
        }
    }


    /**
     * These callbacks only show toasts, log, and refresh the BLE icon. None of them touches the
     * drawing queue.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            // Shows the error toast, then sets the icon from whether a device is still online.
            Toast.makeText(this@MaskDrawActivity, getString(R.string.cmos_connect_error), Toast.LENGTH_SHORT).show()
            //判断是否还有连接成功的连接
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.ivBle.setImageResource(R.mipmap.icon_ble_off)
            } else {
                binding.ivBle.setImageResource(R.mipmap.ic_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            // Logs the device address, then tells the user the connection timed out.
            Toast.makeText(this@MaskDrawActivity, getString(R.string.cmos_connect_timeout), Toast.LENGTH_SHORT).show()

        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(bleDevice: BleRssiDevice) {
            // Shown when a device becomes ready, so the user knows drawing commands can be sent.
            Toast.makeText(this@MaskDrawActivity, getString(R.string.blu_connect_succeed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The draw-bot routing ends with this screen, so later frames (the 0x56 battery) reach BleHelper again.
        BleHelper.get().setonReadListener(null)
    }

    companion object {
        private const val TAG = "MouldControlDrawBotAty"
    }
}
