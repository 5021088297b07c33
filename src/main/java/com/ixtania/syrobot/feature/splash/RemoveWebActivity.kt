/*
 * Shows the account removal web page. The remove button blanks the current user's profile on the
 * server, then logs out and wipes local data. Control runs from AccountPresenter.updateUserInfo to
 * updateSuccess, which calls LogoutPresenter.logout, and then to logoutSuccess, which clears
 * preferences, the Bluetooth helper and the MouldDB rows, finishes all activities and opens login.
 * restoreUser keeps the earlier profile values so that a failed update can roll back the shared
 * App.userInfo.
 */
package com.ixtania.syrobot.feature.splash

import android.webkit.WebView
import android.widget.Toast
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.ActivityManager
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivityRemoveWebBinding
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.setting.AccountContract
import com.ixtania.syrobot.feature.setting.AccountPresenter
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.feature.user.LoginContract
import com.ixtania.syrobot.feature.user.LogoutPresenter
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.upload.FileBean
import com.ixtania.syrobot.widget.CustomWebView
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class RemoveWebActivity : BaseActivity<ActivityRemoveWebBinding>(), AccountContract.View, LoginContract.LogoutView {

    private val mPresenter by lazy {
        AccountPresenter(this)
    }

    private val mLogoutPresenter by lazy {
        LogoutPresenter(this)
    }

    /**
     * Null until the first press; after that, it holds the values captured before the most recent
     * blanking.
     */
    private var restoreUser: (() -> Unit)? = null

    override fun getViewBinding(): ActivityRemoveWebBinding {
        return ActivityRemoveWebBinding.inflate(layoutInflater)
    }

    override fun init() {
        // Remote WebView debugging and cross access from file URLs are turned off before the
        // removal page loads.
        WebView.setWebContentsDebuggingEnabled(false)
        binding.webview.webView.settings.allowFileAccessFromFileURLs = false
        binding.webview.webView.settings.allowUniversalAccessFromFileURLs = false
        binding.webview.loadUrl(getString(R.string.privacy_remove_url))
        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String?) {
                binding.titleBar.setTitle(title!!)
            }

            override fun loadFailed() {

            }

            override fun loadSucceed() {
            }

        })
        binding.btnRemove.onClick {
            // Does nothing if no user info is loaded, for example after a failed splash fetch.
            val user = App.userInfo ?: return@onClick
            val pic = user.userPic
            val name = user.nickName
            val birthday = user.birthday
            val sex = user.sex
            // The closure keeps the values from before the change; updateFail calls it to put them
            // back.
            restoreUser = { user.userPic = pic; user.nickName = name; user.birthday = birthday; user.sex = sex }
            // This modifies the shared App.userInfo object in place before sending it. The text
            // fields are blanked and reset to fixed defaults; they are put back if the update fails.
            user.userPic = ""
            user.nickName = ""
            user.birthday = "2010-01-01"
            user.sex = "0"
            mPresenter.updateUserInfo(user)
        }
    }

    override fun updateSuccess(data: UserInfo) {
        // Logout starts only after the profile update succeeds, and App.userInfo keeps the blanked
        // values.
        mLogoutPresenter.logout()
    }

    override fun updateFail(errorMsg: String) {
        // Only the four profile fields on the in-memory App.userInfo are restored.
        restoreUser?.invoke()
        Toast.makeText(this, getString(R.string.setting_remove_fail), Toast.LENGTH_SHORT).show()
    }

    override fun logoutSuccess() {
        // Local state is cleared before the activities close, and LoginActivity is started after
        // every tracked activity is finished.
        Preference.clearPreference()
        BleHelper.get().destroy()
        LitePal.deleteAll(MouldDB::class.java)
        ActivityManager.get().finishAllActivity()
        startActivity<LoginActivity>()
    }

    /**
     * Upload results are not used on this screen.
     */
    override fun uploadSuccess(data: FileBean) {

    }
}
