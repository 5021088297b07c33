/*
 * Shows a privacy consent dialog that cannot be dismissed, used from the splash flow or from
 * elsewhere depending on _isFromSplash. Link clicks open PrivacyWebActivity with a "url" extra.
 * The two buttons decide which activities ActivityManager closes. Only accepting writes isFirst =
 * true, the same preference LoadingActivity checks to stop showing this dialog on later launches.
 */
package com.ixtania.syrobot.feature.splash

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.ActivityManager
import com.ixtania.syrobot.databinding.ViewPrivacyBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.dialog.BaseDialog
import org.jetbrains.anko.intentFor

/*** 隐私政策 */
class PrivacyDialog(
    context: Context, private var _language: String, private var _isFromSplash: Boolean
) : BaseDialog<ViewPrivacyBinding>(context) {

    /**
     * Same "isFirst" key that LoadingActivity reads, so writing it here changes the splash flow.
     */
    private var isFirst by Preference.boolean("isFirst")

    override fun getViewBinding(): ViewPrivacyBinding {
        return ViewPrivacyBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        // Back presses and outside touches are blocked, so the user must press one of the two
        // buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        //中文版单独处理
        if (_language == LanguageUtil.LanguageType.CHINESE.language) {
            binding.tvGoto.visibility = View.GONE
            binding.llCnp.visibility = View.VISIBLE
        }
        binding.tvGoto.onClick {
            context.startActivity(
                context.intentFor<PrivacyWebActivity>().putExtra("url", context.getString(R.string.privacy_url))
            )
        }
        binding.tv2.onClick {
            context.startActivity(
                context.intentFor<PrivacyWebActivity>().putExtra("url", context.getString(R.string.privacy_url))
            )
        }
        // Unlike the other links, this one also passes a localUrl extra that points to a page
        // bundled in the app's assets.
        binding.tv4.onClick {
            context.startActivity(
                context.intentFor<PrivacyWebActivity>()
                    .putExtra("url", "https://cp.vendor.example/privacy.html")
                    .putExtra("localUrl", "file:///android_asset/privacy/cn_p.html")
            )
        }
        binding.btnNotToUse.onClick {
            // From the splash, declining still opens the suit list and then finishes all tracked
            // activities. isFirst is not written, so the dialog appears again on the next launch.
            if (_isFromSplash) {
                context.startActivity(context.intentFor<SuitListActivityNew>())
                dismiss()
                ActivityManager.get().finishAllActivity()
            } else {
                // Outside the splash flow, declining closes only LoginActivity.
                dismiss()
                ActivityManager.get().finishActivity(LoginActivity::class.java)
            }
        }
        // isFirst is stored before navigating, then the splash and loading activities are closed.
        binding.btnAccept.onClick {
            isFirst = true
            context.startActivity(context.intentFor<SuitListActivityNew>())
            dismiss()
            ActivityManager.get().finishActivity(SplashScreenActivity::class.java)
            ActivityManager.get().finishActivity(LoadingActivity::class.java)
        }
    }

    fun showDialog(activity: AppCompatActivity?) {
        // Showing a dialog on a finishing or destroyed activity's window fails, so such hosts are
        // skipped.
        if (activity == null || (activity.isFinishing || activity.isDestroyed)) return
        show()
    }
}
