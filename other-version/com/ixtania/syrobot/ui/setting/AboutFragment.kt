/*
 * Builds the about screen. It hides the agreement link and shows the llCnP block when the
 * "language" argument matches the Chinese language code. It wires three links that open
 * PrivacyWebActivity with a "url" extra, and it labels the screen with the app name and current
 * version.
 */
package com.ixtania.syrobot.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miveria.base.ext.onClick
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.PackageUtils
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.FragmentAboutBinding
import com.ixtania.syrobot.mvp.BaseFragment
import com.ixtania.syrobot.ui.main.PrivacyWebActivity
import org.jetbrains.anko.intentFor

class AboutFragment : BaseFragment<FragmentAboutBinding>() {
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAboutBinding {
        // Inflates with the fragment's own layoutInflater and no parent, so the passed container
        // is not used for layout params.
        return FragmentAboutBinding.inflate(layoutInflater)
    }
    override fun init() {
        arguments?.let { bundle ->
            if(bundle["language"] == LanguageUtil.LanguageType.CHINESE.language) {
                binding.txtAgreement.visibility = View.GONE
                binding.llCnP.visibility = View.VISIBLE
            }
        }
        binding.txtAgreement.onClick {
            requireContext().startActivity(
                requireContext().intentFor<PrivacyWebActivity>().apply {
                    putExtra(
                        "url",
                        getString(R.string.privacy_url)
                    )
                }
            )
        }
        binding.tv2.onClick {
            startActivity(
                requireContext().intentFor<PrivacyWebActivity>().apply {
                    putExtra(
                        "url",
                        getString(R.string.privacy_url)
                    )
                }
            )
        }
        // Unlike the other two links, this one opens a fixed address and also passes a page
        // bundled in the app's assets under "localUrl".
        binding.tv4.onClick {
            startActivity(
                requireContext().intentFor<PrivacyWebActivity>().apply {
                    putExtra(
                        "url",
                        "https://cp.example/privacy.html"
                    )
                    putExtra(
                        "localUrl",
                        "file:///android_asset/privacy/cn_p.html"
                    )
                }
            )
        }
        // Only set while attached to a context; an app name "Foo" and version "2.1" give the label
        // "Foo 2.1".
        context?.let {
            binding.tvAdoutVistion.text = "${getString(R.string.app_name)} ${PackageUtils.getCurrentVersion(it)}"
        }
    }
}
