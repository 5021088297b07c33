/*
 * Shows three model choices and opens SmartActivity with a smart_type for the one the user picks.
 * Each time the screen resumes, it requests the model list for the stored suit id, asking for the
 * first page of up to 20 entries. Each returned picture is then loaded into the image view whose
 * name matches. Clicks on the large, medium and mini images map to smart_type 1, 2 and 3, and the
 * left button closes the screen.
 */
package com.ixtania.syrobot.feature.smart

import android.util.Log
import com.ixtania.syrobot.R
import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.databinding.ActivitySmartAllBinding
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.load
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import com.ixtania.syrobot.util.common.Preference
import org.jetbrains.anko.startActivity

class SmartAllActivity : BaseActivity<ActivitySmartAllBinding>() {

    private val api = HttpClient.retrofit.create(MouldApi::class.java)
    /**
     * Read from persisted preferences under the key suitId and sent as the id parameter of the
     * list request.
     */
    private var mSuitId by Preference.string("suitId")

    override fun getViewBinding(): ActivitySmartAllBinding =
        ActivitySmartAllBinding.inflate(layoutInflater)


    override fun init() {

        window.setNavigationBarColor(resources.getColor(R.color.splash_screen_bg))

    }

    override fun setEvent() {

        click(binding.btnLeft, binding.ivLarge, binding.ivMedium, binding.ivMiniCar) {

            when (it) {
                binding.btnLeft -> {
                    finish()
                }

                binding.ivLarge -> {

                    go2SmartLarge()
                }

                binding.ivMedium -> {

                    go2SmartMedium()

                }

                binding.ivMiniCar -> {

                    go2SmartMini()

                }

            }

        }

    }



    /**
     * Refetching here rather than in init means the images refresh whenever the user returns from
     * SmartActivity.
     */
    override fun onResume() {
        super.onResume()

        var rp = RequestModel()
        rp.addParams("id", mSuitId)
        rp.addParams("pageNo", 1)
        rp.addParams("pageSize", 20)

        callback(api.getmouldList(rp.build()), {
            // Names other than Large, Medium and Mini are ignored, and an empty list changes no
            // image.
            it.forEach { list->
                when(list.name){
                    "Large"-> binding.ivLarge.load(HttpClient.picHost + list.pic)
                    "Medium"-> binding.ivMedium.load(HttpClient.picHost + list.pic)
                    "Mini"-> binding.ivMiniCar.load(HttpClient.picHost + list.pic)
                }


            }
        }, {
            // The failure handler only logs, so the views keep whatever images they already had.
            Log.d("TAG", "getmouldList error: $it")
        })

    }


    override fun onBackPressed() {
        super.onBackPressed()

    }

    private fun go2SmartLarge(){

        startActivity<SmartActivity>("smart_type" to 1)
    }

    private fun go2SmartMedium(){

        startActivity<SmartActivity>("smart_type" to 2)
    }
    private fun go2SmartMini(){

        startActivity<SmartActivity>("smart_type" to 3)
    }
}
