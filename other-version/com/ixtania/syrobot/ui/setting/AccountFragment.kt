/*
 * Shows either a login prompt or the signed-in user's details, depending on whether the stored
 * token is empty, and routes its buttons to the edit, login, removal and logout actions. Logout
 * goes through LogoutPresenter. Its success callback wipes local state and reopens login. An event
 * whose text is "2" redraws the screen by running init again.
 */
package com.ixtania.syrobot.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pedant.SweetAlert.SweetAlertDialog

import com.miveria.base.base.ActivityManager
import com.miveria.base.ext.loadPortrait
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.FragmentAccountBinding
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.mvp.BaseFragment
import com.ixtania.syrobot.ui.main.RemoveWebActivity
import com.ixtania.syrobot.ui.user.LoginActivity
import com.ixtania.syrobot.ui.user.LoginContract
import com.ixtania.syrobot.ui.user.LogoutPresenter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class AccountFragment : BaseFragment<FragmentAccountBinding>(), LoginContract.LogoutView {

    /**
     * Read on every init call, and an empty value is treated as signed out.
     */
    private var token: String by Preference.string("token")

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentAccountBinding.inflate(layoutInflater)

    /**
     * Created on first use, which is the first confirmed logout.
     */
    private val mPresenter by lazy { LogoutPresenter(this) }

    override fun init() {
        if (token.isEmpty()) {
            binding.viewLogin.visibility = View.VISIBLE
            binding.viewAccount.visibility = View.GONE
            binding.ivEdit.visibility = View.INVISIBLE
        } else {
            // A non-empty token with no cached App.userInfo leaves all three views as they are
            // until a later event runs init again.
            if (App.userInfo != null) {
                binding.viewLogin.visibility = View.GONE
                binding.viewAccount.visibility = View.VISIBLE
                binding.ivEdit.visibility = View.VISIBLE

                binding.ivPortrait.loadPortrait(App.userInfo!!.userPic)
                binding.tvNickname.text = String.format(getString(R.string.account_nickname), App.userInfo!!.nickName)
                binding.tvBirthday.text = String.format(getString(R.string.account_birthday), App.userInfo!!.birthdayString())
                binding.tvSex.text = String.format(getString(R.string.account_sex), App.userInfo!!.sexString())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(event: Any) {
        // Matches on the event's string form, so any posted object whose toString returns "2"
        // refreshes the screen. All other events are ignored.
        when (event.toString()) {
            "2" -> init()
        }
    }

    override fun setEvent() {
        super.setEvent()
        binding.btnExit.onClick {
            SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.account_exit_title))
                .setContentText(getString(R.string.account_exit_msg))
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener { sDialog -> sDialog.dismissWithAnimation() }
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener { sDialog ->
                    sDialog.dismissWithAnimation()
                    // Runs only after the user confirms the warning dialog. Cancelling just
                    // dismisses it.
                    mPresenter.logout()
                }
                .show()
        }

        binding.ivEdit.onClick {
            context?.startActivity<AccountActivity>()
        }

        binding.btnLogin.onClick {
            context?.startActivity<LoginActivity>()
        }

        binding.btnRemove.onClick {
            context?.startActivity<RemoveWebActivity>()
        }
    }

    /**
     * Clears saved preferences, tears down the BLE helper and deletes every MouldDB row before
     * finishing all tracked activities. LoginActivity is then started only if the fragment still
     * has a context.
     */
    override fun logoutSuccess() {
        Preference.clearPreference()
        BleHelper.get().destroy()
        LitePal.deleteAll(MouldDB::class.java)
        ActivityManager.get().finishAllActivity()
        context?.startActivity<LoginActivity>()
    }
}
