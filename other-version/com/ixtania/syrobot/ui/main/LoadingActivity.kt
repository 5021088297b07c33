/*
 * Splash screen that plays a frame animation and, three seconds later, either shows the privacy
 * dialog or moves on to the suit list. While the stored isFirst flag is false, the dialog takes
 * over navigation. Otherwise an empty token goes straight to the list, and a stored token first
 * asks the presenter for the user profile. Both of its callbacks then open the list and finish
 * this screen.
 */
package com.ixtania.syrobot.ui.main

import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityLoadingBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.suit.SuitListActivityNew

import org.jetbrains.anko.startActivity

class LoadingActivity : BaseActivity<ActivityLoadingBinding>(), LoadingContract.View {

    private lateinit var anim: AnimationDrawable
    private var privacyDialog: PrivacyDialog? = null

    private val mPresenter by lazy { LoadingPresenter(this) }

    private val token by Preference.string("token")
    private val isFirst: Boolean by Preference.boolean("isFirst")

    override fun getViewBinding(): ActivityLoadingBinding {
        return ActivityLoadingBinding.inflate(layoutInflater)
    }

    override fun init() {
        // The cast expects the layout to give ivLoading an AnimationDrawable background; any other
        // drawable throws ClassCastException.
        anim = binding.ivLoading.background as AnimationDrawable
        anim.start()
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed task can run after the user has left, so it skips showing a dialog or
            // starting screens from a dying activity.
            if (isFinishing || isDestroyed) return@postDelayed
            if (!isFirst) {
                privacyDialog = PrivacyDialog(
                    this,
                    language
                )
                privacyDialog?.showDialog(this)
                return@postDelayed
            } else {
                if (token.isNullOrEmpty()) {
                    startActivity<SuitListActivityNew>()
                    finish()
                } else {
                    mPresenter.getUserInfo()
                }
            }
        }, 3000)

    }

    override fun getUserInfoSucceed(data: UserInfo) {
        App.userInfo = data
        startActivity<SuitListActivityNew>()
        finish()
    }

    /**
     * A failed profile load does not block startup: the message is toasted only when non-null, and
     * the list opens anyway.
     */
    override fun getUserInfoError(data: String?) {
        data?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        startActivity<SuitListActivityNew>()
        finish()
    }
}
