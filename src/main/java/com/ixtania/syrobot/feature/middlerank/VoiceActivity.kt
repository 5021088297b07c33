/*
 * Drives a connected device's power from microphone loudness. The start button toggles recording,
 * and each loudness reading from MediaUtil updates a volume icon, a number and a dashboard, then
 * is scaled into a power value that is written over BLE with the current settings list. The
 * settings list is decoded in onResume from the preference string that VoiceSettingActivity writes
 * under the same key. Stopping, or leaving the screen, sends a zero-power or init command.
 */
package com.ixtania.syrobot.feature.middlerank

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityVoiceBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.util.common.Preference
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class VoiceActivity : BaseActivity<ActivityVoiceBinding>() {
    private var isStart: Boolean = false
    private lateinit var anim: AnimationDrawable
    lateinit var settingList: ArrayList<ShakeSetting>
    var shakeData: String by Preference.string("com.miveria.base.VOICE_SETTING_JSON")


    override fun getViewBinding(): ActivityVoiceBinding = ActivityVoiceBinding.inflate(layoutInflater)

    override fun init() {
        // The offline check opens the device list but does not return, so the rest of init still
        // runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        madiaUtil.setOnMediaDBListener(object : MediaUtil.OnMediaDBListener {
            override fun getDB(db: Int) {
                // Readings fall into buckets of 10: for example, db 45 shows icon_volume_5, and
                // anything above 90 shows icon_volume_10.
                when {
                    db <= 10 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_1)
                    db <= 20 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_2)
                    db <= 30 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_3)
                    db <= 40 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_4)
                    db <= 50 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_5)
                    db <= 60 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_6)
                    db <= 70 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_7)
                    db <= 80 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_8)
                    db <= 90 -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_9)
                    else -> binding.ivVolume.setImageResource(R.mipmap.icon_volume_10)
                }
                binding.txtDB.text = db.toString()
                var dbMax = (db * 2).toDouble()
                binding.dashboardView.setSpeed(dbMax)

                // Scale the dashboard value down to the module power range, capped at 127
                dbMax *= 128.0 / 180.0
                if (dbMax > 127) dbMax = 127.0
                // The dashboard shows twice the reading, and the fraction is dropped before
                // sending. For db 20, 40 × 128/180 ≈ 28.44 is sent as 28.0. For db 100, 200
                // becomes 142.2 and is capped to 127.
                BleHelper.get().write(CodeHelper.get().setPowerModule(dbMax.toInt().toDouble(), settingList))
            }
        })

        // The start button's background must be an AnimationDrawable or this cast throws; stopping
        // it makes the button start out idle.
        anim = binding.ivStart.background as AnimationDrawable
        if (anim.isRunning) anim.stop()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume so that changes saved by the settings screen are
        // picked up. The media listener reads this list, so it must be set before recording
        // starts.
        settingList = ShakeSetting.getShakeSettingList(shakeData)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            startActivity<VoiceSettingActivity>()
        }
        binding.ivStart.onClick {
            // The recording goes to the app's own external folder, which needs no storage
            // permission (WRITE_EXTERNAL_STORAGE is declared up to SDK 28 and never granted above).
            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe { aBoolean ->
                    if (aBoolean) {
                        // With no enabled setting, the tap only shows a hint and leaves the
                        // recording state unchanged.
                        if (!isSettingOpen()) {
                            toast(getString(R.string.shake_hint))
                        } else if (isStart) {
                            binding.dashboardView.setSpeed(0.0)
                            madiaUtil.stopRecord()
                            anim.stop()
                            isStart = false
                            // The UI goes back to its lowest state and power 0 is sent, so the
                            // device does not keep the last level after recording stops.
                            binding.ivVolume.setImageResource(R.mipmap.icon_volume_1)
                            binding.txtDB.text = "0"

                            BleHelper.get().write(CodeHelper.get().setPowerModule(0.0, settingList))
                        } else {
                            isStart = true
                            madiaUtil.startRecord()
                            anim.start()
                        }
                    } else {
                        toast(getString(R.string.voice_permission_hint))
                    }
                }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen sends the init command and stops recording, even if recording was
        // never started.
        BleHelper.get().write(CodeHelper.get().setInit())
        madiaUtil.stopRecord()
        if (anim.isRunning) anim.stop()
    }


    /**
     * Returns true if any setting has isStart set; an empty list gives false. The local isStart
     * shadows the field and leaves it untouched.
     */
    fun isSettingOpen(): Boolean {
        var isStart = false
        for (i in 0 until settingList.size) {
            if (settingList[i].isStart) {
                isStart = true
                break
            }
        }
        return isStart
    }

    private var madiaUtil = MediaUtil()
    private val rxPermissions = RxPermissions(this)
}
