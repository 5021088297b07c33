/*
 * Drives a two-motor device from two vertical seek bars, shows each side's signed speed as digit
 * images, and toggles light, lock and motor sound. Seek bar moves and button taps go to
 * DoubleMotorViewModel, which reports back through its uiState flow. The activity collects that
 * flow and redraws the views matching each MainUiState subtype. init checks that the BLE device is
 * online, starts collecting and then prepares the player. onResume refreshes the device status,
 * and onDestroy releases the view model before the superclass teardown.
 */
package com.ixtania.syrobot.feature.doublemotor.view

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivityMouldControlJv7016Binding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState
import com.ixtania.syrobot.feature.doublemotor.model.DoubleMotorViewModel
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.seekbar.OnProgressChangeListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import kotlin.math.abs

class DoubleMotorActivity : BaseActivity<ActivityMouldControlJv7016Binding>() {

    private val viewModel: DoubleMotorViewModel by viewModels()

    /**
     * Delegated to Preference.string under the key "suitId". The book button reads it on each tap
     * to choose which list screen to open.
     */
    private var mSuitId by Preference.string("suitId")

    /**
     * Indexed by digit value, so entry n must be the image for digit n. The speed branches index
     * it with tens and ones digits in 0..9.
     */
    private val speedImgList = arrayOf(
        R.drawable.ic___0,
        R.drawable.ic___1,
        R.drawable.ic___2,
        R.drawable.ic___3,
        R.drawable.ic___4,
        R.drawable.ic___5,
        R.drawable.ic___6,
        R.drawable.ic___7,
        R.drawable.ic___8,
        R.drawable.ic___9
    )

    override fun getViewBinding(): ActivityMouldControlJv7016Binding {
        return ActivityMouldControlJv7016Binding.inflate(layoutInflater)
    }

    /**
     * When the device is offline, this opens the device list and shows a hint. It does not return,
     * so the rest of the setup below still runs and this screen stays under the list.
     */
    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.double_motor_bg)
        //判断设备是否在线
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
        // 订阅 uiState 并更新 binding
        lifecycleScope.launch {
            // Runs in lifecycleScope, so collection ends when the activity's lifecycle is
            // destroyed. Each emitted state updates only the views its branch names.
            viewModel.uiState.collectLatest { state ->
                when (state) {
                    is MainUiState.ShowToast -> {
                        Toast.makeText(this@DoubleMotorActivity, getString(state.strId), Toast.LENGTH_SHORT).show()
                    }
                    is MainUiState.DeviceStatus -> {
                        binding.include.imgbtnBle.setBackgroundResource(
                            if (state.online) R.drawable.main_ble_online else R.drawable.main_ble
                        )
                    }
                    is MainUiState.ToggleLight -> {
                        binding.ivLight.setImageResource(
                            if (state.off) R.mipmap.jv_light_off else R.mipmap.jv_light_on
                        )
                    }
                    is MainUiState.ToggleLock -> {
                        // The lock icon and both seek bars always get the same flag, so the two
                        // sides lock and unlock together.
                        if (state.locked) {
                            binding.ivLock.setImageResource(R.mipmap.jv_lock)
                            binding.leftVerticalSeekBar.setLocked(true)
                            binding.rightVerticalSeekBar.setLocked(true)
                        } else {
                            binding.ivLock.setImageResource(R.mipmap.jv_unlock)
                            binding.leftVerticalSeekBar.setLocked(false)
                            binding.rightVerticalSeekBar.setLocked(false)
                        }
                    }
                    is MainUiState.ToggleSound -> {
                        binding.include.imgbtnVoice.setBackgroundResource(
                            if (state.off) R.drawable.main_voice_off else R.drawable.main_voice_on
                        )
                    }
                    is MainUiState.MotorSound -> {
                        viewModel.playMotorSound(this@DoubleMotorActivity)
                    }
                    is MainUiState.UpdateLeftSpeed -> {
                        // The sign is shown by a separate minus image, and all digit images below
                        // use absolute values.
                        binding.ivLF.visibility = if (state.speed < 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        // Kotlin division and remainder keep the sign of the dividend, hence abs
                        // on both. For -57, tens is abs(-5) = 5 and ones is abs(-7) = 7, shown as
                        // minus, 5, 7. For 100, tens is 10, which shows "1" and "0" before the
                        // ones digit 0. For 7, tens is 0, which hides both the tens and hundreds
                        // images. A tens value above 10 matches no branch, and leaves those two
                        // images as they were.
                        val tens = abs(state.speed / 10)
                        if (tens in 1..9) {
                            binding.ivL100.visibility = View.GONE
                            binding.ivL10.visibility = View.VISIBLE
                            binding.ivL10.setImageResource(speedImgList[tens])
                        } else if (tens == 10) {
                            binding.ivL100.visibility = View.VISIBLE
                            binding.ivL10.visibility = View.VISIBLE
                            binding.ivL100.setImageResource(speedImgList[1])
                            binding.ivL10.setImageResource(speedImgList[0])
                        } else if (tens == 0) {
                            binding.ivL100.visibility = View.GONE
                            binding.ivL10.visibility = View.GONE
                        }
                        // The ones digit is always set, even when the tens and hundreds images are
                        // hidden.
                        binding.ivL1.setImageResource(speedImgList[abs(state.speed % 10)])
                    }
                    is MainUiState.UpdateRightSpeed -> {
                        // Same digit layout as the left branch, applied to the right-side images.
                        binding.ivRF.visibility = if (state.speed < 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        val tens = abs(state.speed / 10)
                        if (tens in 1..9) {
                            binding.ivR100.visibility = View.GONE
                            binding.ivR10.visibility = View.VISIBLE
                            binding.ivR10.setImageResource(speedImgList[tens])
                        } else if (tens == 10) {
                            binding.ivR100.visibility = View.VISIBLE
                            binding.ivR10.visibility = View.VISIBLE
                            binding.ivR100.setImageResource(speedImgList[1])
                            binding.ivR10.setImageResource(speedImgList[0])
                        } else if (tens == 0) {
                            binding.ivR100.visibility = View.GONE
                            binding.ivR10.visibility = View.GONE
                        }
                        binding.ivR1.setImageResource(speedImgList[abs(state.speed % 10)])
                    }
                }
            }
        }
        // Called after the collector is launched, so any state the player setup emits has a
        // subscriber.
        viewModel.initPlayer()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including return from the device list screen. The BLE icon then
        // reflects the current connection through a DeviceStatus state.
        viewModel.updateDeviceStatus()
    }

    override fun setEvent() {
        super.setEvent()

        // The raw float progress goes straight to the view model on every change. On release, the
        // boolean passed to releaseSeekCommand tells the sides apart: true for left, false for
        // right.
        binding.leftVerticalSeekBar.setOnProgressChangeListener(object : OnProgressChangeListener {
            override fun onProgress(value: Float) {
                viewModel.updateLeftSpeed(value)
            }

            override fun onRelease() {
                Log.d(TAG, "onRelease: left")
                viewModel.releaseSeekCommand(true)
            }

        })

        binding.rightVerticalSeekBar.setOnProgressChangeListener(object : OnProgressChangeListener {
            override fun onProgress(value: Float) {
                viewModel.updateRightSpeed(value)
            }

            override fun onRelease() {
                Log.d(TAG, "onRelease: right")
                viewModel.releaseSeekCommand(false)
            }

        })

        // One handler serves all listed views. The when compares the clicked view against each
        // binding view to choose the action.
        click(
            binding.include.ivBack,
            binding.include.imgbtnBle,
            binding.include.imgbtnVoice,
            binding.ivLight,
            binding.ivLock,
            binding.ivBtnSound,
            binding.include.imgbtnBook,
            binding.include.imgbtnProgram
        ) {
            when (it) {
                binding.include.ivBack -> finish()
                binding.include.imgbtnBle -> {
                    startActivity<BleDevListStateActivity>()
                }
                binding.include.imgbtnBook -> {
                    // An empty suit id sends the user to pick a suit first. Otherwise the mould
                    // list opens directly.
                    if (mSuitId.isEmpty()) {
                        startActivity<SuitListActivityNew>()
                    } else {
                        startActivity<MouldListActivity>()
                    }
                }

                binding.include.imgbtnProgram -> {
                    // ProgrammeActivity receives the page to load through the "url" extra.
                    startActivity(
                        intentFor<ProgrammeActivity>().putExtra(
                            "url",
                            App.PROGRAMME_URL_JV
                        )
                    )
                }
                binding.include.imgbtnVoice -> {
                    // The activity is passed as context for sound playback. The resulting state is
                    // rendered by the ToggleSound branch above.
                    viewModel.toggleMotorSound(this)
                }
                binding.ivLight -> {
                    viewModel.toggleLight()
                }
                binding.ivLock -> {
                    viewModel.toggleLock()
                }
                binding.ivBtnSound -> {
                    // Plays the robot sound with this activity as context. This needs no state
                    // round trip.
                    viewModel.playRobotSound(this)
                }
            }
        }
    }

    override fun onDestroy() {
        // Called before super.onDestroy, so the view model's resources are released while the
        // activity is still alive.
        viewModel.release()
        super.onDestroy()
    }

    companion object {
        /**
         * Log tag, used only by the seek bar release logs.
         */
        private const val TAG = "MouldControlJV7016Activ"
    }
}
