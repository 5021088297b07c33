/*
 * Turns microphone loudness into motor power on the connected BLE device. MediaUtil reports a dB
 * value; the listener then updates the volume icon, the number and the dashboard, and writes a
 * power command built from that level and the saved per-port settings. The start button toggles
 * recording, but only after permissions are granted and at least one port is enabled. Stopping
 * sends zero power. Settings are reparsed from the shared preference JSON in onResume, so edits
 * made in VoiceSettingActivity apply on return.
 */
package com.ixtania.syrobot.ui.mrank

import android.Manifest
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.widget.Toast

import com.miveria.base.ext.onClick
import com.miveria.base.util.MediaUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityVoiceBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions

class VoiceActivity : BaseActivity<ActivityVoiceBinding>() {

    /**
     * This key is shared with VoiceSettingActivity, which writes the JSON that this activity
     * parses.
     */
    var shakeData: String by Preference.string("com.miveria.base.VOICE_SETTING_JSON")
    lateinit var anim: AnimationDrawable //帧动画
    /**
     * True while recording runs. The start button flips it, and it decides whether the next tap
     * stops or starts.
     */
    var isStart: Boolean = false //是否开启
    /**
     * This is assigned in onResume. isSettingOpen and the dB listener read it, so they must not
     * run before the first onResume.
     */
    lateinit var settingList: ArrayList<ShakeSetting> //配置列表数据

    var madiaUtil: MediaUtil = MediaUtil() //录音工具类

    // 申请读写
    private val rxPermissions = RxPermissions(this)


    override fun getViewBinding() = ActivityVoiceBinding.inflate(layoutInflater)

    override fun init() {
        // When no device is online, this opens the device list and shows a hint. The rest of init
        // still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()){
            startActivity(Intent(this, BleDevListStateActivity::class.java))
            Toast.makeText(this,
                getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT
            ).show()
        }
            //获取分贝
        madiaUtil.setOnMediaDBListener(object : MediaUtil.OnMediaDBListener {
            // Called with each dB reading while recording. It drives the icon, the text, the
            // dashboard speed and the power command together.
            override fun getDB(db: Int) {

                //根据dB切换图片
                when {
                    // Levels fall into steps of ten, checked in order. For example, 35 dB fails
                    // the first three tests and shows icon 4, 10 or less shows icon 1, and
                    // anything above 90 shows icon 10.
                    db <= 10 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_1)
                    }
                    db <= 20 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_2)
                    }
                    db <= 30 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_3)
                    }
                    db <= 40 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_4)
                    }
                    db <= 50 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_5)
                    }
                    db <= 60 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_6)
                    }
                    db <= 70 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_7)
                    }
                    db <= 80 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_8)
                    }
                    db <= 90 -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_9)
                    }
                    else -> {
                        binding.ivVolume.setImageResource(R.mipmap.icon_volume_10)
                    }
                }


                binding.txtDB.text = "$db"

                //控制速度
                val speed = db * 2.0
                // Speed is twice the dB value, so 45 dB gives 90.0.
                binding.dashboardView.setSpeed(speed)

                //控制震动强度
                var strong: Double = speed * (256.0 / 360)
                // Strength scales speed by 256/360 and is capped at 127. For example, 45 dB gives
                // 90.0 and then 64.0, while 90 dB gives 180.0 and then 128.0, which is capped to
                // 127. The cap applies from about 89.3 dB up.
                if (strong > 127) strong = 127.0
                // toInt drops the fraction: 30 dB gives speed 60.0, then strength 42.67, and 42 is
                // sent.
                BleHelper.get().write(
                    CodeHelper.get().setPowerModule(
                        strong.toInt(), settingList
                    )
                )
            }
        })


        // The cast throws if the start button's background is not an AnimationDrawable. The
        // drawable is kept in anim so the start button and onDestroy can control it.
        val frameAnimation = binding.ivStart.background as AnimationDrawable
        anim = frameAnimation
        if (frameAnimation.isRunning) {
            frameAnimation.stop()
        }

    }

    override fun onResume() {
        super.onResume()
        // The list is reparsed on every resume, so changes saved by VoiceSettingActivity's onPause
        // are picked up here.
        settingList = ShakeSetting.getShakeSettingList(shakeData)
    }

    override fun setEvent() {
        super.setEvent()
        //设置
        binding.imgbtnEdit.onClick {
            startActivity(
                Intent(
                    this, VoiceSettingActivity::class.java
                )
            )
        }

        //开始
        binding.ivStart.onClick {
            // Emits true only when both permissions are granted; otherwise the hint toast is
            // shown.
            rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe {
                    if (it) {
                        //是否开启
                        if(!isSettingOpen()){
                            Toast.makeText(this, getString(R.string.shake_hint), Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }

                        // This stop branch resets the dashboard, icon and number to their idle
                        // values and sends a zero-power command for the current ports.
                        if (isStart) {
                            binding.dashboardView.setSpeed(0.0)
                            madiaUtil.stopRecord()
                            anim.stop()
                            isStart = false

                            binding.ivVolume.setImageResource(R.mipmap.icon_volume_1)
                            binding.txtDB.text = "0"

                            //控制震动强度
                            BleHelper.get().write(
                                CodeHelper.get().setPowerModule(
                                    0.0, settingList
                                )
                            )
                        } else {
                            // The flag is set before recording starts, so the next tap takes the
                            // stop branch.
                            isStart = true
                            madiaUtil.startRecord()
                            anim.start()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.voice_permission_hint), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The init command is sent on every destroy. stopRecord is called even if recording never
        // started.
        BleHelper.get().write(CodeHelper.get().setInit())
        madiaUtil.stopRecord()
        if (anim.isRunning) anim.stop()

    }

    //是否有串口启动
    fun isSettingOpen(): Boolean {
        // Returns true if any entry has isStart set; an empty list gives false.
        var isOpen = false
        for (index in 0 until settingList.size) {
            if(settingList[index].isStart) isOpen = true
        }
        return isOpen
    }

}
