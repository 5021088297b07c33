/*
 * Runs the e-mail verification-code login screen. init wires every click: asking for a code hands
 * the address to LoginPresenter, which answers through verifyCodeSuccess or verifyCodeError, and
 * the login button sends the address and code. loginSuccess stores the token and user in App, then
 * opens the suit list and calls finishAllActivity. Tourist mode skips the server and goes straight
 * to the same screen with a fixed UserInfo.
 */
package com.ixtania.syrobot.ui.user

import android.util.Log
import android.view.View
import android.widget.Toast
import com.miveria.base.base.ActivityManager
import com.miveria.base.ext.onClick
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.miveria.base.util.RxUtils
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityLoginBinding
import com.ixtania.syrobot.ext.life
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.main.PrivacyWebActivity
import com.ixtania.syrobot.ui.suit.SuitListActivityNew
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.util.regex.Pattern

class LoginActivity: BaseActivity<ActivityLoginBinding>(), LoginContract.View {

    private val mPresenter by lazy { LoginPresenter(this) }
    /**
     * Reads and writes go through the Preference delegate under the key "token", so the assignment
     * in loginSuccess goes to that store, not to a plain field.
     */
    private var token: String? by Preference.string("token")

    override fun getViewBinding(): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun init() {
        // For Chinese, the agreement link is hidden and the llCnP block is shown, whose tv2 and
        // tv4 links open the privacy pages instead.
        if (language == LanguageUtil.LanguageType.CHINESE.language) {
            binding.txtAgreement.visibility = View.GONE
            binding.llCnP.visibility = View.VISIBLE
        }
        binding.btnCode.onClick {
            val email = binding.editPhone.text.toString()
            // An empty field does nothing at all, not even the error toast.
            if (email.isNotEmpty()) {
                // a fixed account is let through without the e-mail check
                if (Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\$",email) ||
                    email == "13500000000") {
                    showLoading()
                    mPresenter.getVerifyCode(email)
                    // The field is locked once a code is requested. The login button or a failed
                    // request unlocks it, so the account can't be edited in between.
                    binding.editPhone.isEnabled = false
                } else {
                    Toast.makeText(this@LoginActivity, getString(R.string.email_error), Toast.LENGTH_SHORT).show()
                }
            }
        }

        binding.btnLogin.onClick {
            val phone = binding.editPhone.text.toString()
            val code = binding.editCode.text.toString()
            // Only the code is checked here; the account text is sent as it stands, even if no
            // code was ever requested for it.
            if (code.isEmpty()) {
                Toast.makeText(this@LoginActivity, getString(R.string.input_Verification_code), Toast.LENGTH_SHORT).show()
                return@onClick
            }
            mPresenter.login(phone, code)
            // The account field is unlocked as soon as the request is sent, without waiting for
            // the login result.
            binding.editPhone.isEnabled = true
        }

        // No network call and no token are stored here; App.userInfo gets a fixed id with every
        // other field empty or null.
        binding.txtTourist.onClick {
            App.userInfo = UserInfo("888888", null, "", null, null, null, null, null, null, null, null, null,
                null, null)
            startActivity<SuitListActivityNew>()
            ActivityManager.get().finishAllActivity()
        }

        binding.txtAgreement.onClick {
            startActivity(
                intentFor<PrivacyWebActivity>()
                    .putExtra("url", getString(R.string.privacy_url))
            )
        }

        binding.tv2.onClick { startActivity(
            intentFor<PrivacyWebActivity>()
                .putExtra("url", getString(R.string.privacy_url))
        ) }
        // Unlike tv2, this link hands PrivacyWebActivity both a remote page and a bundled asset
        // page under "localUrl".
        binding.tv4.onClick { startActivity(
            intentFor<PrivacyWebActivity>()
                .putExtra("url", "https://cp.example/privacy.html")
                .putExtra("localUrl", "file:///android_asset/privacy/cn_p.html")
        ) }
    }

    override fun loginSuccess(data: UserInfo) {
        // Token and App.userInfo are both set before the next screen starts and the current
        // activities are finished.
        token = data.userToken
        App.userInfo = data
        Log.d("LoginActivity", "loginSuccess: ${data.userId}")
        startActivity<SuitListActivityNew>()
        ActivityManager.get().finishAllActivity()
    }

    override fun verifyCodeSuccess() {
        hideLoading()
        // The button stays disabled during the countdown, whose emitted seconds show as "(Ns)" in
        // the label. life(this) ties the subscription to this activity, and doFinally restores the
        // label and re-enables the button when the countdown completes, fails or is disposed.
        binding.btnCode.isEnabled = false
        RxUtils.countdown(60)
            .life(this)
            .doFinally {
                binding.btnCode.text = resources.getString(R.string.login_get_code)
                binding.btnCode.isEnabled = true
            }
            .subscribe {
                binding.btnCode.text = getString(R.string.get_code) + "（" + it + "s）"
            }
    }

    override fun verifyCodeError() {
        hideLoading()
        // Resets the code button and unlocks the account field so the address can be corrected and
        // sent again.
        binding.btnCode.text = resources.getString(R.string.login_get_code)
        binding.btnCode.isEnabled = true
        binding.editPhone.isEnabled = true
    }

    companion object {
        private const val TAG = "LoginActivity"
    }
}
