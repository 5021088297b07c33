/*
 * Shows an account-removal page in a web view and, when the remove button is tapped, blanks the
 * current user's profile and sends it through AccountPresenter. A successful update triggers
 * LogoutPresenter.logout(), and a successful logout wipes local state and returns to
 * LoginActivity. A failed update instead puts the saved profile values back, so the calls always
 * run in the order updateUserInfo, updateSuccess, logout, logoutSuccess.
 */
package com.ixtania.syrobot.ui.main

import android.content.pm.ApplicationInfo
import android.webkit.WebView
import android.widget.Toast
import com.miveria.base.base.ActivityManager
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.miveria.base.util.upload.FileBean
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivityRemoveWebBinding
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.setting.AccountContract
import com.ixtania.syrobot.ui.setting.AccountPresenter
import com.ixtania.syrobot.ui.user.LoginActivity
import com.ixtania.syrobot.ui.user.LoginContract
import com.ixtania.syrobot.ui.user.LogoutPresenter
import com.ixtania.syrobot.widget.CustomWebView
import org.jetbrains.anko.internals.AnkoInternals
import org.litepal.LitePal

/**
 *  des： 注销说明页面
 */
class RemoveWebActivity : BaseActivity<ActivityRemoveWebBinding>() , AccountContract.View, LoginContract.LogoutView{

    override fun getViewBinding(): ActivityRemoveWebBinding = ActivityRemoveWebBinding.inflate(layoutInflater)

    private val mPresenter by lazy { AccountPresenter(this) }

    private val mLogoutPresenter by lazy { LogoutPresenter(this) }

    /**
     * Set on each remove tap to put back the four profile fields it saved. It stays null until a
     * tap finds a loaded user, and then updateFail has nothing to restore.
     */
    private var restoreUser: (() -> Unit)? = null

    override fun init() {
        // Remote debugging of the web view is on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // Pages loaded from file URLs cannot read other file URLs or content from other origins.
        binding.webview.webView.settings.allowFileAccessFromFileURLs = false
        binding.webview.webView.settings.allowUniversalAccessFromFileURLs = false
        binding.webview.loadUrl(getString(R.string.privacy_remove_url))
        // Only the page title is used; load failure and success are ignored.
        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String) {
                binding.titleBar.setTitle(title)
            }

            override fun loadFailed() {

            }

            override fun loadSucceed() {

            }
        })

        binding.btnRemove.onClick {

            // Does nothing if no user info is loaded.
            val userInfo = App.userInfo ?: return@onClick
            // The old values are read before any field is cleared, so the restore closure holds
            // the real profile and not the blanked one.
            val pic = userInfo.userPic
            val name = userInfo.nickName
            val birthday = userInfo.birthday
            val sex = userInfo.sex
            restoreUser = { userInfo.userPic = pic; userInfo.nickName = name; userInfo.birthday = birthday; userInfo.sex = sex }
            // The fields are changed on the object that App.userInfo returned, and the same object
            // is passed to the presenter.
            userInfo.userPic = ""
            userInfo.nickName = ""
            userInfo.birthday = "2010-01-01"
            userInfo.sex = "0"
            mPresenter.updateUserInfo(userInfo)
        }
    }

    /**
     * Logout is requested only after the blanked profile has been saved.
     */
    override fun updateSuccess(data: UserInfo) {
        mLogoutPresenter.logout()
    }

    /**
     * On failure no logout is requested and the blanked profile fields get their values back.
     */
    override fun updateFail(errorMsg: String) {
        restoreUser?.invoke()
        Toast.makeText(this, getString(R.string.setting_remove_fail), Toast.LENGTH_SHORT).show()
    }

    override fun logoutSuccess() {
        // Local data is cleared before the activities close and the login screen opens.
        Preference.clearPreference()
        BleHelper.get().destroy()
        LitePal.deleteAll(MouldDB::class.java)
        ActivityManager.get().finishAllActivity()
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
    }

    override fun uploadSuccess(data: FileBean) {

    }
}
