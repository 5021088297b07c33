/*
 * Builds the about screen from the "language" argument. When that argument equals the Chinese
 * language value, the agreement link is hidden and the Chinese section is shown instead. Several
 * text views open PrivacyWebActivity, each passing the page to load in the "url" extra. The
 * version label is filled in as the app name followed by the installed version.
 */
package com.ixtania.syrobot.feature.setting

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.databinding.FragmentAboutBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.splash.PrivacyWebActivity
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.PackageUtils

class AboutFragment : BaseFragment<FragmentAboutBinding>() {

    /**
     * The layout is inflated with the fragment's own layoutInflater, without a parent, so the
     * inflater and container arguments are unused.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAboutBinding = FragmentAboutBinding.inflate(layoutInflater)

    override fun init() {
        // When there are no arguments or the language differs, both views keep the visibility set
        // in the layout.
        if(arguments?.get("language") == LanguageUtil.LanguageType.CHINESE.language){
            binding.txtAgreement.visibility = View.GONE
            binding.llCnP.visibility = View.VISIBLE
        }

        binding.tvIcpMsg.onClick {
            startActivity(Intent(requireContext(), PrivacyWebActivity::class.java)
                    .putExtra("url", "https://beian.miit.gov.cn"))
        }
        binding.txtAgreement.onClick {
            requireContext().startActivity(Intent(requireContext(), PrivacyWebActivity::class.java)
                    .putExtra("url", getString(R.string.privacy_url)))
        }
        binding.tv2.onClick {
            startActivity(Intent(requireContext(), PrivacyWebActivity::class.java)
                    .putExtra("url", getString(R.string.privacy_url)))
        }
        // This link also passes a bundled asset page as "localUrl" alongside the remote page.
        binding.tv4.onClick {
            startActivity(Intent(requireContext(), PrivacyWebActivity::class.java)
                    .putExtra("url", "https://privacy.robot-maker.example/privacy.html")
                    .putExtra("localUrl", "file:///android_asset/privacy/cn_p.html"))
        }
        // When the fragment is detached, context is null and the version label is left unchanged.
        context?.let {
            binding.tvAdoutVistion.text = getString(R.string.app_name) + " " + PackageUtils.getCurrentVersion(it)
        }
    }

}
