/*
 * Runs the e-mail login screen, which asks for a one-time code and then logs in with it. It reads
 * two preferences and, if the privacy consent flag is false, shows the privacy dialog and stops.
 * Otherwise it wires the click handlers, which pass the network work to LoginPresenter. The
 * presenter answers through the LoginContract.View callbacks below: a code request ends in
 * verifyCodeSuccess or verifyCodeError, and a login ends in loginSuccess. Guest and real logins
 * both set App.userInfo, open SuitListActivityNew and call finishAllActivity; only a real login
 * also stores a token.
 */
package com.ixtania.syrobot.feature.user

import android.util.Log
import android.view.View
import android.widget.Toast
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.ActivityManager
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityLoginBinding
import com.ixtania.syrobot.ext.life
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.splash.PrivacyDialog
import com.ixtania.syrobot.feature.splash.PrivacyWebActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.common.RxUtils
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.util.regex.Pattern

class LoginActivity : BaseActivity<ActivityLoginBinding>(), LoginContract.View {
    private val mPresenter by lazy { LoginPresenter(this) }
    private var token by Preference.string("token")
    /**
     * Read-only consent flag; when it is false, init returns before any click listener is
     * attached.
     */
    private val isFirst by Preference.boolean("isFirst")
    private var privacyDialog: PrivacyDialog? = null
    override fun getViewBinding() = ActivityLoginBinding.inflate(layoutInflater)
    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        // In Chinese, the single agreement link is hidden and the llCnP block, which holds tv2 and
        // tv4, is shown in its place.
        if (language == LanguageUtil.LanguageType.CHINESE.language){
            binding.txtAgreement.visibility= View.GONE
            binding.llCnP.visibility= View.VISIBLE
        }
        if (!isFirst){
            Log.d("TAG", "checkInit: isInitialized !isFirst")
            privacyDialog = PrivacyDialog(this,language,false)
            privacyDialog?.showDialog(this)
            // Returning here leaves every button below without a handler on this pass through
            // init.
            return
        }
        binding.ivBack.onClick {
            finish()
        }
        binding.btnCode.onClick {
            // The field is named editPhone, but it holds the e-mail address that is sent as the
            // account.
            val email = binding.editPhone.text.toString()
            if (email.isNotEmpty()){
                // Accept a valid e-mail address or the fixed test account
                if (!Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)&&email!="13500000000"){
                    Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show()
                }else {
                    showLoading()
                    mPresenter.getVerifyCode(email)
                    // The account stays locked after a code is requested; tapping login or a
                    // failed request unlocks it again.
                    binding.editPhone.isEnabled = false
                }
            }
        }
        binding.btnLogin.onClick {
            val email = binding.editPhone.text.toString()
            val code = binding.editCode.text.toString()
            // Only the code is checked here; the account text is sent as it stands, even if it is
            // empty.
            if (code.isEmpty()){
                Toast.makeText(this, getString(R.string.input_Verification_code), Toast.LENGTH_SHORT).show()
                return@onClick
            }
            mPresenter.login(email,code)
            // This unlocks the field as soon as the request starts, not when its result arrives.
            binding.editPhone.isEnabled=true

        }
        binding.txtTourist.onClick {
            // Guest mode uses a fixed user id, leaves the other fields empty or null, and stores
            // no token.
            App.userInfo= UserInfo("888888", null, "", null, null, null, null, null, null, null, null, null, null, null)
            startActivity<SuitListActivityNew>()
            ActivityManager.get().finishAllActivity()
        }
        binding.txtAgreement.onClick {
            startActivity(
                intentFor<PrivacyWebActivity>().putExtra("url",getString(R.string.privacy_url))
            )
        }
        binding.tv2.onClick {
            startActivity(
                intentFor<PrivacyWebActivity>().putExtra("url",getString(R.string.privacy_url))
            )
        }
        // Unlike the other two links, this one passes both a remote page and a bundled asset page.
        binding.tv4.onClick {
            startActivity(
                intentFor<PrivacyWebActivity>().putExtra("url","https://vendor.example/privacy.html")
                    .putExtra("localUrl","file:///android_asset/privacy/cn_p.html")
            )
        }
    }

    override fun loginSuccess(data: UserInfo) {
        // Assigning the delegated property writes the token to the "token" preference.
        token = data.userToken
        App.userInfo= data
        Log.d(TAG, "loginSuccess: $data")
        startActivity<SuitListActivityNew>()
        ActivityManager.get().finishAllActivity()
    }
    override fun verifyCodeSuccess() {
        hideLoading()
        binding.btnCode.isEnabled=false
        // Disables the button, then shows each remaining second that countdown(60) emits as the
        // label plus "(ns)". life(this) ties the stream to this screen, and doFinally restores the
        // label and the button whether the countdown ends or is disposed.
        RxUtils.countdown(60).life(this).doFinally {
            binding.btnCode.text = resources.getString(R.string.login_get_code)
            binding.btnCode.isEnabled = true
        }.subscribe {
            binding.btnCode.text = "${getString(R.string.get_code)}（${it}s）"
        }
    }

    /**
     * Re-enable the button and the account field, so the address can be corrected and another
     * code requested.
     */
    override fun verifyCodeError() {
        hideLoading()
        binding.btnCode.text = resources.getString(R.string.login_get_code)
        binding.btnCode.isEnabled = true
        binding.editPhone.isEnabled = true
    }

    companion object{
        /**
         * Used by loginSuccess; the log in init uses the literal "TAG".
         */
        private const val TAG = "LoginActivity"
    }
}
