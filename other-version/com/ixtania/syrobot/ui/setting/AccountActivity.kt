/*
 * Edits a profile copied from App.userInfo: nickname, birthday, sex and portrait. init fills the
 * views from the copy and sets listeners that write each choice back into it, so App.userInfo
 * stays unchanged until a save succeeds. A chosen photo is cropped square and uploaded first, and
 * uploadSuccess stores the returned url in the copy. Saving needs a non-empty nickname; on success
 * the returned data replaces App.userInfo, the string "2" is posted on EventBus and the screen
 * closes.
 */
package com.ixtania.syrobot.ui.setting

import android.widget.RadioGroup
import android.widget.Toast
import com.miveria.base.ext.loadPortrait
import com.miveria.base.ext.onClick
import com.miveria.base.util.image.GlideEngine
import com.miveria.base.util.upload.FileBean
import com.flyco.dialog.widget.ActionSheetDialog
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.databinding.ActivityAccountUpdateBinding
import com.ixtania.syrobot.mvp.BaseActivity
import java.io.File
import org.greenrobot.eventbus.EventBus

class AccountActivity : BaseActivity<ActivityAccountUpdateBinding>(), AccountContract.View {

    /**
     * If App.userInfo is null, init returns at once and no listener is attached.
     */
    private var userInfo: UserInfo? = App.userInfo?.copy()
    private val mPresenter by lazy { AccountPresenter(this) }
    /**
     * Assigned in init only after the birthday click listener is set; the listener reads it only
     * when tapped, which comes later.
     */
    private lateinit var selectDateDialog: SelectDateDialog

    override fun getViewBinding() = ActivityAccountUpdateBinding.inflate(layoutInflater)

    override fun init() {
        userInfo ?: return
        binding.etNickname.setText(userInfo?.nickName)
        binding.tvBirthday.text = resources.getString(R.string.account_birthday).format(userInfo?.birthdayString())
        // "1" checks the boy button and "2" the girl button; any other value leaves the group
        // unchecked.
        when (userInfo?.sex) {
            "1" -> binding.rgSex.check(R.id.rb_boy)
            "2" -> binding.rgSex.check(R.id.rb_girl)
        }
        binding.ivPortrait.loadPortrait(userInfo?.userPic)
        binding.viewPortrait.onClick {
            val label = resources.getStringArray(R.array.selectPhoto)
            val actionSheetDialog = ActionSheetDialog(this, label, null)
            // first item opens the camera, the other one the gallery
            actionSheetDialog.setOnOperItemClickL { _, _, position: Int, _ ->
                selectPicture(position == 0)
                actionSheetDialog.dismiss()
            }
            actionSheetDialog.isTitleShow(false).show()
        }
        binding.viewBirthday.onClick {
            selectDateDialog.show()
        }
        binding.ivConfirm.onClick {
            updateUserInfo()
        }
        // The item's tag string becomes both the shown birthday text and the stored birthday.
        selectDateDialog = SelectDateDialog(this) {
            binding.tvBirthday.text = resources.getString(R.string.account_birthday).format(it.tag.toString())
            userInfo?.birthday = it.tag.toString()
        }
        // Any checked id other than the girl button is stored as "1".
        binding.rgSex.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            userInfo?.sex = if (checkedId == R.id.rb_girl) "2" else "1"
        }
    }

    override fun uploadSuccess(data: FileBean) {
        binding.ivPortrait.loadPortrait(data.url)
        userInfo?.userPic = data.url
    }

    override fun updateSuccess(data: UserInfo) {
        Toast.makeText(this, resources.getString(R.string.update_succeed), Toast.LENGTH_SHORT).show()
        lifecycleSubject.publish()
        App.userInfo = data
        EventBus.getDefault().post("2")
        finish()
    }

    override fun updateFail(errorMsg: String) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    private fun selectPicture(hasOpenCam: Boolean) {
        val selector: PictureSelectionModel = if (hasOpenCam) {
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .loadImageEngine(GlideEngine.get())
        } else {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .isPageStrategy(false)
                .loadImageEngine(GlideEngine.get())
        }
        // Only the first result's cropped file is uploaded, under the field name "file"; a cancel
        // does nothing.
        selector.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                mPresenter.uploadFile("file", File(result[0].cutPath))
            }

            override fun onCancel() {
            }

        })

    }

    private fun updateUserInfo() {
        // An empty nickname only shows a toast, and nothing is sent.
        if (binding.etNickname.text.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.edit_nickname_null), Toast.LENGTH_SHORT).show()
            return
        }
        userInfo?.nickName = binding.etNickname.text.toString()
        mPresenter.updateUserInfo(userInfo!!)
    }
}
