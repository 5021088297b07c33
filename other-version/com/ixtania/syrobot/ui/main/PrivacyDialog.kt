/*
 * Modal privacy prompt shown by the loading screen. Back presses and outside taps cannot close it,
 * so the user must press a button. Declining closes every activity through ActivityManager.
 * Accepting stores isFirst as true, which stops LoadingActivity from showing the dialog again,
 * then opens the suit list and closes the loading screen. Text links open PrivacyWebActivity with
 * a policy address in the "url" extra.
 */
package com.ixtania.syrobot.ui.main

import android.content.Context
import android.view.View
import com.miveria.base.base.ActivityManager
import com.miveria.base.ext.onClick
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewPrivacyBinding
import com.ixtania.syrobot.ui.suit.SuitListActivityNew
import com.ixtania.syrobot.widget.BaseDialog

import org.jetbrains.anko.intentFor

class PrivacyDialog : BaseDialog<ViewPrivacyBinding> {

    private var isFirst: Boolean by Preference.boolean("isFirst")
    private var _language: String = ""

    constructor(context: Context, language: String) : super(context) {
        _language = language
    }

    override fun getViewBinding(): ViewPrivacyBinding {
        return ViewPrivacyBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Only the Chinese language hides tvGoto and shows llCnp; other languages keep the
        // layout's default visibility.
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

        // Unlike the other links, this one also passes a "localUrl" asset path next to the remote
        // address.
        binding.tv4.onClick {
            context.startActivity(
                context.intentFor<PrivacyWebActivity>()
                    .putExtra("url", "https://company.example/privacy.html")
                    .putExtra("localUrl", "file:///android_asset/privacy/cn_p.html")
            )
        }
        binding.btnNotToUse.onClick {
            dismiss()
            ActivityManager.get().finishAllActivity()
        }
        binding.btnAccept.onClick {
            // Written before navigating, so the next launch skips the dialog.
            isFirst = true
            context.startActivity(context.intentFor<SuitListActivityNew>())
            dismiss()
            // Removes the splash screen so that pressing back from the list does not return to it.
            ActivityManager.get().finishActivity(LoadingActivity::class.java)
        }
    }

    fun showDialog(activity: LoadingActivity?) {
        // Showing a dialog on a finishing or destroyed activity fails with a window error, so the
        // call does nothing then.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            show()
        }
    }
}
