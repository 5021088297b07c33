/*
 * Lets the user flip the rotation direction of four COM motors, each shown by a coloured image,
 * and returns the four flags to the caller. The flags come in as a boolean array under
 * BOOLEAN_EXTRA, are read in onResume and are flipped by image clicks. onBackPressed, also reached
 * through the title bar back button, sends the array back under the same key with RESULT_CODE. A
 * true flag shows the normal image and false shows the reverse image.
 */
package com.ixtania.syrobot.feature.batterbox.view.common

import android.content.Intent
import android.view.View
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlBatterySettingBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.onClick

class MouldControlBatterySettingActivity : BaseActivity<ActivityMouldControlBatterySettingBinding>() {
    companion object {
        private const val TAG = "MouldBatteryActSetting"
        const val RESULT_CODE = 555
        const val BOOLEAN_EXTRA = "boolean_extra"
    }

    /**
     * Index order is red COM1, black COM2, blue COM3, yellow COM4. All flags stay true when no
     * extra is supplied.
     */
    private var comMotorDirections = booleanArrayOf(true, true, true, true)

    override fun getViewBinding(): ActivityMouldControlBatterySettingBinding {
        return ActivityMouldControlBatterySettingBinding.inflate(this.layoutInflater)
    }

    override fun init() {
    }

    override fun setEvent() {
        super.setEvent()
        binding.titleBar.findViewById<View>(R.id.iv_back)?.onClick {
            this@MouldControlBatterySettingActivity.onBackPressed()
        }
        // The listener's view order differs from the array order, so each view is matched to its
        // index in the when below.
        click(binding.ivComBlue, binding.ivComRed, binding.ivComYellow, binding.ivComBlack) {
            when (it) {
                binding.ivComRed -> {   //COM1
                    // The image is chosen from the old value before flipping it. For example, true
                    // shows the reverse image and becomes false, which matches the mapping used in
                    // onResume.
                    if (comMotorDirections[0]) binding.ivComRed.setImageResource(R.mipmap.bb_setting_com_reverse)
                    else binding.ivComRed.setImageResource(R.mipmap.bb_setting_com_normal)
                    comMotorDirections[0] = !comMotorDirections[0]
                }
                binding.ivComBlack -> {   //COM2
                    if (comMotorDirections[1]) binding.ivComBlack.setImageResource(R.mipmap.bb_setting_com_reverse)
                    else binding.ivComBlack.setImageResource(R.mipmap.bb_setting_com_normal)
                    comMotorDirections[1] = !comMotorDirections[1]
                }
                binding.ivComBlue -> {   //COM3
                    if (comMotorDirections[2]) binding.ivComBlue.setImageResource(R.mipmap.bb_setting_com_reverse)
                    else binding.ivComBlue.setImageResource(R.mipmap.bb_setting_com_normal)
                    comMotorDirections[2] = !comMotorDirections[2]
                }
                binding.ivComYellow -> {   //COM4
                    if (comMotorDirections[3]) binding.ivComYellow.setImageResource(R.mipmap.bb_setting_com_reverse)
                    else binding.ivComYellow.setImageResource(R.mipmap.bb_setting_com_normal)
                    comMotorDirections[3] = !comMotorDirections[3]
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //设置'电机正/反转'设定值
        if (intent.getBooleanArrayExtra(BOOLEAN_EXTRA) != null) {
            comMotorDirections = intent.getBooleanArrayExtra(BOOLEAN_EXTRA)!!
            binding.ivComRed.setImageResource(if (comMotorDirections[0]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComBlack.setImageResource(if (comMotorDirections[1]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComBlue.setImageResource(if (comMotorDirections[2]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
            binding.ivComYellow.setImageResource(if (comMotorDirections[3]) R.mipmap.bb_setting_com_normal else R.mipmap.bb_setting_com_reverse)
        }
    }

    //back处理
    override fun onBackPressed() {
        // This local Intent shadows the activity's own intent and carries only the result.
        val intent = Intent()
        intent.putExtra(BOOLEAN_EXTRA, comMotorDirections)
        // Uses the custom code 555 instead of RESULT_OK, so the caller has to compare against
        // RESULT_CODE.
        setResult(RESULT_CODE, intent)
        // setResult runs before super.onBackPressed finishes the activity, so the result is
        // delivered.
        super.onBackPressed()
    }
}
