/*
 * Lets the user flip a normal or reverse direction for four colored outputs. The four values are
 * kept in comMotorDirections and returned to the caller when leaving the screen. The starting
 * values come from the BOOLEAN_EXTRA boolean array in the launching intent, read on each resume.
 * Each click swaps the tapped image and negates its entry. Back, from the title bar icon or the
 * system, sends the array back under RESULT_CODE.
 */
package com.ixtania.syrobot.ui.bbox

import android.content.Intent
import android.view.View
import com.miveria.base.ext.click
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.databinding.ActivityMouldControlBatterySettingBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.R

class MouldControlBatterySettingActivity :
    BaseActivity<ActivityMouldControlBatterySettingBinding>() {

    /**
     * Index 0 is red, 1 black, 2 blue and 3 yellow. true means normal and shows
     * bb_setting_com_normal. All four default to normal.
     */
    private var comMotorDirections = booleanArrayOf(true, true, true, true)

    override fun getViewBinding(): ActivityMouldControlBatterySettingBinding {
        return ActivityMouldControlBatterySettingBinding.inflate(layoutInflater)
    }

    override fun init() {

    }

    override fun setEvent() {
        super.setEvent()
        binding.titleBar.findViewById<View>(R.id.iv_back)?.onClick {onBackPressed()}
        // The views are listed in a different order from the array indices, so the index is picked
        // by matching the view, not by its position in this array.
        arrayOf<View>(
            binding.ivComBlue,
            binding.ivComRed,
            binding.ivComYellow,
            binding.ivComBlack
        ).click {view ->
            view ?: return@click
            when (view) {
                binding.ivComRed -> {
                    // The image is picked from the value before the flip. A true entry shows the
                    // reverse image and then becomes false.
                    binding.ivComRed.setImageResource(if (comMotorDirections[0]) R.mipmap.bb_setting_com_reverse else R.mipmap.bb_setting_com_normal)
                    comMotorDirections[0] = !comMotorDirections[0]
                }
                binding.ivComBlack -> {
                    binding.ivComBlack.setImageResource(if (comMotorDirections[1]) R.mipmap.bb_setting_com_reverse else R.mipmap.bb_setting_com_normal)
                    comMotorDirections[1] = !comMotorDirections[1]
                }
                binding.ivComBlue -> {
                    binding.ivComBlue.setImageResource(if (comMotorDirections[2]) R.mipmap.bb_setting_com_reverse else R.mipmap.bb_setting_com_normal)
                    comMotorDirections[2] = !comMotorDirections[2]
                }
                binding.ivComYellow -> {
                    binding.ivComYellow.setImageResource(if (comMotorDirections[3]) R.mipmap.bb_setting_com_reverse else R.mipmap.bb_setting_com_normal)
                    comMotorDirections[3] = !comMotorDirections[3]
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When the extra is missing, the current array and the layout images stay as they are.
        // When it is present, the array is replaced by the passed one.
        val extras = intent.getBooleanArrayExtra(MouldControlBatterySettingActivity.BOOLEAN_EXTRA)
        extras?.let {
            comMotorDirections = it
            // The mapping here is the opposite of the click handler's, because it shows the stored
            // value rather than the one a click is about to set.
            binding.ivComRed.setImageResource(if (comMotorDirections[0]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComBlack.setImageResource(if (comMotorDirections[1]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComBlue.setImageResource(if (comMotorDirections[2]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComYellow.setImageResource(if (comMotorDirections[3]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
        }
    }

    override fun onBackPressed() {
        // setResult has to come before super.onBackPressed, because the super call finishes the
        // activity.
        val intent = Intent()
        intent.putExtra(
            MouldControlBatterySettingActivity.BOOLEAN_EXTRA,
            comMotorDirections
        )
        setResult(MouldControlBatterySettingActivity.RESULT_CODE, intent)
        super.onBackPressed()
    }
    companion object {
        private const val TAG = "MouldBatteryActSetting"
        const val BOOLEAN_EXTRA = "boolean_extra"
        /**
         * The caller must check for 555 to accept the returned array.
         */
        const val RESULT_CODE = 555
    }
}
