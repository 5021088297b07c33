/*
 * Shows either a login prompt or a summary of the signed-in account, depending on whether the
 * stored token is empty. It also wires the exit, edit, login and remove buttons. Exit asks for
 * confirmation first, then calls LogoutPresenter.logout. On logoutSuccess, preferences are
 * cleared, the BLE helper is destroyed, every MouldDB row is deleted, all activities are finished
 * and login is opened. When AccountActivity saves changes it posts "2", and this fragment re-runs
 * init so the summary shows the new values.
 */
package com.ixtania.syrobot.feature.setting

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.pedant.SweetAlert.SweetAlertDialog
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.ActivityManager
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.FragmentAccountBinding
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.splash.RemoveWebActivity
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.feature.user.LoginContract
import com.ixtania.syrobot.feature.user.LogoutPresenter
import com.ixtania.syrobot.util.common.Preference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AccountFragment : BaseFragment<FragmentAccountBinding>(), LoginContract.LogoutView {

    /**
     * The token is backed by the "token" preference entry, which clearPreference in logoutSuccess
     * is meant to wipe.
     */
    private var token: String by Preference.string("token")
    private val mPresenter: LogoutPresenter by lazy { LogoutPresenter(this) }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentAccountBinding.inflate(layoutInflater)

    override fun init() {
        if (token.isEmpty()) {
            binding.viewLogin.visibility = View.VISIBLE
            binding.viewAccount.visibility = View.GONE
            binding.ivEdit.visibility = View.INVISIBLE
        } else {
            // If a token exists but App.userInfo is null, no visibility is changed and the layout
            // defaults remain.
            if (App.userInfo != null) {
                binding.viewLogin.visibility = View.GONE
                binding.viewAccount.visibility = View.VISIBLE
                binding.ivEdit.visibility = View.VISIBLE
                binding.tvNickname.text = String.format(getString(R.string.account_nickname), App.userInfo!!.nickName)
                binding.tvBirthday.text = String.format(getString(R.string.account_birthday), App.userInfo!!.birthdayString())
                binding.tvSex.text = String.format(getString(R.string.account_sex), App.userInfo!!.sexString())
            }
        }
    }

    override fun setEvent() {
        super.setEvent()
        binding.btnExit.onClick {
            SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.account_exit_title))
                    .setContentText(getString(R.string.account_exit_msg))
                    .setCancelText(getString(R.string.cancel))
                    .setCancelClickListener { dialog -> dialog.dismissWithAnimation() }
                    .setConfirmText(getString(R.string.confirm))
                    .setConfirmClickListener { dialog ->
                        dialog.dismissWithAnimation()
                        // The logout request is sent only after the user confirms; cancelling just
                        // closes the dialog.
                        mPresenter.logout()
                    }
                    .show()
        }
        // AccountActivity copies App.userInfo when it opens, so it needs user info to show
        // anything.
        binding.ivEdit.onClick { context?.startActivity<AccountActivity>() }
        binding.btnLogin.onClick { context?.startActivity<LoginActivity>() }
        binding.btnRemove.onClick { context?.startActivity<RemoveWebActivity>() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(obj: Any) {
        // The check compares toString(), so any posted object whose text is "2" triggers a
        // refresh.
        if (TextUtils.equals(obj.toString(), "2")) init()
    }

    override fun logoutSuccess() {
        // Local state is cleared only after the server reports a successful logout; a failed
        // logout leaves it in place.
        Preference.clearPreference()
        BleHelper.get().destroy()
        org.litepal.LitePal.deleteAll(MouldDB::class.java)
        ActivityManager.get().finishAllActivity()
        context?.startActivity<LoginActivity>()
    }

}
