/*
 * Lets the signed-in user edit their nickname, birthday and sex. All edits go onto a private copy
 * of App.userInfo and are sent through AccountPresenter. The presenter reports back through the
 * AccountContract.View callbacks. On success, the returned data replaces App.userInfo, the string
 * "2" is posted on EventBus so listeners refresh, and the activity closes. On failure, the error
 * is only shown as a toast.
 */
package com.ixtania.syrobot.feature.setting

import android.widget.Toast
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityAccountUpdateBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.util.upload.FileBean
import org.greenrobot.eventbus.EventBus

class AccountActivity : BaseActivity<ActivityAccountUpdateBinding>(), AccountContract.View {

    private lateinit var selectDateDialog: SelectDateDialog
    /**
     * A copy of App.userInfo taken when the activity is created, so edits stay here until the
     * update succeeds. A later change to App.userInfo is not seen here.
     */
    private var userInfo: UserInfo? = App.userInfo?.copy()
    private val mPresenter: AccountPresenter by lazy { AccountPresenter(this) }

    override fun getViewBinding() = ActivityAccountUpdateBinding.inflate(layoutInflater)

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        // Returning here leaves every listener unset, and the later !! uses depend on this early
        // exit.
        if (userInfo == null) return
        binding.ivBack.onClick { finish() }
        binding.etNickname.setText(userInfo!!.nickName)
        binding.tvBirthday.text = String.format(getString(R.string.account_birthday), userInfo!!.birthdayString())
        // Sex is stored as "1" for boy and "2" for girl; any other value leaves both buttons
        // unchecked.
        if (userInfo!!.sex == "1") {
            binding.rgSex.check(R.id.rb_boy)
        } else if (userInfo!!.sex == "2") {
            binding.rgSex.check(R.id.rb_girl)
        }
        // The dialog is created further down in init, but a click can only arrive after init
        // returns, so the lateinit field is set by then.
        binding.viewBirthday.onClick { selectDateDialog.show() }
        binding.ivConfirm.onClick { updateUserInfo() }

        // The selected date is carried in the view's tag
        selectDateDialog = SelectDateDialog(this) {
            binding.tvBirthday.text = String.format(getString(R.string.account_birthday), it.tag.toString())
            userInfo!!.birthday = it.tag.toString()
        }
        // Any checked id other than rb_girl maps to "1".
        binding.rgSex.setOnCheckedChangeListener { _, i ->
            userInfo!!.sex = if (i == R.id.rb_girl) "2" else "1"
        }
    }

    override fun uploadSuccess(data: FileBean) {
        // Only the copy gets the new picture URL; it reaches the server with the next update call.
        userInfo!!.userPic = data.url
    }

    override fun updateSuccess(data: UserInfo) {
        Toast.makeText(this, getString(R.string.update_succeed), Toast.LENGTH_SHORT).show()
        lifecycleSubject.publish()
        App.userInfo = data
        // AccountFragment re-runs its init when it receives "2".
        EventBus.getDefault().post("2")
        finish()
    }

    override fun updateFail(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    private fun updateUserInfo() {
        // Only an empty field is rejected; a nickname made of spaces passes.
        if(binding.etNickname.text.isEmpty()){
            Toast.makeText(this, getString(R.string.edit_nickname_null), Toast.LENGTH_SHORT).show()
            return
        }

        userInfo!!.nickName = binding.etNickname.text.toString()
        mPresenter.updateUserInfo(userInfo!!)
    }
}
