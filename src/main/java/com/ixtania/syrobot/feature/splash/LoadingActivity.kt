/*
 * Plays the splash animation, waits three seconds, then either shows the privacy dialog (until it
 * has been accepted) or goes to the suit list. When a token is stored, it first asks
 * LoadingPresenter for user info. The presenter reports back through getUserInfoSucceed or
 * getUserInfoError, and both open SuitListActivityNew and finish this activity.
 */
package com.ixtania.syrobot.feature.splash

import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ixtania.syrobot.App
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityLoadingBinding
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference
import org.jetbrains.anko.startActivity

class LoadingActivity : BaseActivity<ActivityLoadingBinding>(), LoadingContract.View {

    private val mPresenter: LoadingPresenter by lazy {
        LoadingPresenter(this)
    }

    private val token by Preference.string("token")
    private val isFirst by Preference.boolean("isFirst")

    private lateinit var anim: AnimationDrawable

    private var privacyDialog: PrivacyDialog? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun getViewBinding(): ActivityLoadingBinding {
        return ActivityLoadingBinding.inflate(layoutInflater)
    }

    override fun init() {
        //首页动画
        anim = binding.ivLoading.background as AnimationDrawable
        anim.start()
        //延时跳转页面
        handler.postDelayed({
            // isFirst stays false until the privacy dialog's accept button stores true, so the
            // dialog comes back on every launch until it is accepted.
            if (!isFirst) {
                privacyDialog = PrivacyDialog(this@LoadingActivity, language, true)
                privacyDialog?.showDialog(this@LoadingActivity)
            } else {
                // With an empty token, the user info request is skipped and App.userInfo is not
                // set.
                if (token!!.isEmpty()) {
                    startActivity<SuitListActivityNew>()
                    finish()
                } else {
                    mPresenter.getUserInfo()
                }
            }
        }, 3000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getUserInfoSucceed(data: UserInfo) {
        // Stored on App so that other screens, such as RemoveWebActivity, read this same object.
        App.userInfo = data
        startActivity<SuitListActivityNew>()
        finish()
    }

    override fun getUserInfoError(data: String?) {
        // A failed fetch still continues to the suit list, and App.userInfo is left as it was.
        data?.let { Toast.makeText(this, data, Toast.LENGTH_SHORT).show() }
        startActivity<SuitListActivityNew>()
        finish()
    }
}
