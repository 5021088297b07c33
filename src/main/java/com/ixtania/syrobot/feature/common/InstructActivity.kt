/*
 * Shows the step-by-step build instructions for one model and tracks the user's progress through
 * them. It loads the model details, steps, programs and remote controls from the local LitePal
 * database using the id passed in the intent. It then pages through the step images with a
 * ViewPager kept in step with a SeekBar. Each selected step loads its image, downloading it into a
 * per-model folder if it is missing, and shows or hides an instruction dialog. Reaching the last
 * step shows a success dialog, marks the model complete in a MouldDB record and reveals the
 * command and code buttons, which route by a stored suit type. The reached step is written back
 * when the activity is destroyed and restored from MouldDB on the next open.
 */
package com.ixtania.syrobot.feature.common

import android.content.ContentValues
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.photoview.PhotoView
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_BLE01
import com.ixtania.syrobot.data.SUIT_TYPE_BLE02
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.databinding.ActivityMouldDetailsBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatteryActivity
import com.ixtania.syrobot.feature.beijing.MouldBeijingActivity
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.mould.MouldControlActivity
import com.ixtania.syrobot.feature.mould.MouldTelecontrolActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.program.ProgrammeBle0xActivity
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import com.ixtania.syrobot.util.common.Preference
import java.io.File
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

/**
 * Acts as its own SeekBar listener, so the arrow buttons, page swipes and dragging the bar all end
 * up in onProgressChanged.
 */
class InstructActivity : BaseActivity<ActivityMouldDetailsBinding>(),
    SeekBar.OnSeekBarChangeListener {

    private lateinit var instructDialog: InstructDialog
    private lateinit var construstSucceedDialog: ConstrustSucceedDialog
    private lateinit var mAdapter: MyViewPagerAdapter
    /**
     * Folder for this model's step images, set in loadMouldDetails; selectImage and the download
     * listener read it, so it must be set before any step is selected.
     */
    lateinit var mouldPath: String
    /**
     * Per-user progress record for this model; it is null when no user is logged in or no record
     * exists yet, and then selectImage or onDestroy creates one.
     */
    private var mouldDB: MouldDB? = null
    /**
     * First row returned by loadDB, with its child lists attached; it stays null when nothing was
     * found.
     */
    var mouldDetails: MouldDetails? = null

    /**
     * Filter shared by the three child-table queries in loadDB, each matched against the details'
     * cacheId.
     */
    private val mouldDbKey = "modelId = ?"
    /**
     * Backed by the Preference delegate under "suitType"; setEvent routes both buttons on this
     * value.
     */
    private var mSuitType by Preference.int("suitType")

    lateinit var id: String

    override fun getViewBinding(): ActivityMouldDetailsBinding {
        return ActivityMouldDetailsBinding.inflate(layoutInflater)
    }

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.white)
        val bundle = intent.extras
        // A missing extra becomes the text "null" through toString rather than a null id.
        id = bundle?.getString("id").toString()
        Log.d("devlog", "init: id: $id ")
        if (App.userInfo != null) {
            // findLast takes the newest matching row if several exist for the same user and model.
            mouldDB =
                LitePal.where("userId = ? and mouldId = ?", App.userInfo!!.userId, id)
                    .findLast(MouldDB::class.java)
        }
        binding.titleBar.setTitle("")
        // Set before loadMouldDetails, because selecting the first step can already start a
        // download.
        downloadUtils.setDownloadListener(downloadListener)
        instructDialog = InstructDialog(this)
        construstSucceedDialog = ConstrustSucceedDialog(this)

        // The loading indicator is hidden by initPage on success or by the failure branch of
        // loadMouldDetails.
        showLoading()
        loadMouldDetails()
        // Arrow buttons move the bar by one within 0..max; the bar's listener then changes the
        // page and image.
        binding.ivLeft.onClick {
            if (binding.seekBar.progress > 0) {
                binding.seekBar.progress = binding.seekBar.progress - 1
            }
        }
        binding.ivRight.onClick {
            if (binding.seekBar.progress != binding.seekBar.max) {
                binding.seekBar.progress = binding.seekBar.progress + 1
            }
        }
        binding.seekBar.setOnSeekBarChangeListener(this)
    }

    override fun setEvent() {
        super.setEvent()
        // the stored suit type decides which control screen opens; other values do nothing
        binding.ivCommand.onClick {
            when (mSuitType) {
                SUIT_TYPE_DOUBLE_MOTOR -> {
                    startActivity(intentFor<DoubleMotorActivity>())
                }
                SUIT_TYPE_BATTERY_BOX -> {
                    startActivity(intentFor<MouldControlBatteryActivity>())
                }
                SUIT_TYPE_BLE01, SUIT_TYPE_BLE02 -> {
                    startActivity<MouldBeijingActivity>()
                }
                SUIT_TYPE_DRAW_BOT -> {
                    startActivity<DrawBotModeSelectActivity>()
                }
                // Opens a screen only when the model has at least one remote control; the first
                // control's type picks the telecontrol screen (type 1) or the generic control
                // screen, and its id is passed as MOULD_COMMAND.
                SUIT_TYPE_MIDDLE_RANK -> if (mouldDetails?.remoteControlList != null && mouldDetails?.remoteControlList!!.size > 0) {
                    val recordList: RemoteControl? = mouldDetails?.remoteControlList?.get(0)
                    if (recordList != null) {
                        if (recordList.type == 1) {
                            startActivity(
                                intentFor<MouldTelecontrolActivity>().putExtra("MOULD_COMMAND", recordList.id)
                            )
                        } else {
                            startActivity(
                                intentFor<MouldControlActivity>().putExtra("MOULD_COMMAND", recordList.id)
                            )
                        }
                    }
                }
            }
        }
        // Opens the programming page for the suit type; the BLE01 and BLE02 suits use the Ble0x
        // activity.
        binding.ivCode.onClick {
            when (mSuitType) {
                SUIT_TYPE_DOUBLE_MOTOR -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_JV))
                }
                SUIT_TYPE_BATTERY_BOX -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_BOX))
                }
                SUIT_TYPE_BLE01 -> {
                    startActivity(intentFor<ProgrammeBle0xActivity>().putExtra("url", App.PROGRAMME_URL_BLE01))
                }
                SUIT_TYPE_BLE02 -> {
                    startActivity(intentFor<ProgrammeBle0xActivity>().putExtra("url", App.PROGRAMME_URL_BLE02))
                }
                SUIT_TYPE_DRAW_BOT -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_DRAW))
                }
                SUIT_TYPE_MIDDLE_RANK -> {
                    val programmeIntent = intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL)
                    // Middle-rank also passes the model's cacheId as productId.
                    startActivity(programmeIntent.putExtra("productId", mouldDetails!!.cacheId))
                }
            }
        }
    }

    /**
     * Builds one empty PhotoView per step, with images filled in later by selectImage, then
     * attaches the adapter and shows the restored step. Tapping any image toggles the title bar
     * and bottom bar together.
     */
    private fun initPage() {
        val views = ArrayList<View>()
        if (mouldDetails != null) {
            showLoading()

            for (mould in mouldDetails!!.modelStepList) {
                val photoView = PhotoView(this)
                photoView.onClick {
                    if (binding.titleBar.visibility == View.INVISIBLE) {
                        binding.titleBar.visibility = View.VISIBLE
                        binding.viewBottom.visibility = View.VISIBLE
                    } else {
                        binding.titleBar.visibility = View.INVISIBLE
                        binding.viewBottom.visibility = View.INVISIBLE
                    }
                }
                views.add(photoView)
            }
            hideLoading()
        }
        mAdapter = MyViewPagerAdapter(views)
        binding.viewPage.adapter = mAdapter
        // Uses the progress restored in loadMouldDetails.
        binding.viewPage.currentItem = binding.seekBar.progress

        if (mouldDetails != null && mouldDetails!!.modelStepList.isNotEmpty()) {
            // The counter is 1-based: progress 2 with max 9 shows "3  / 10".
            binding.tvNumber.text =
                (binding.seekBar.progress + 1).toString() + "  / " + (binding.seekBar.max + 1).toString()
            // The seek bar listener is attached only after loadMouldDetails returns, so this call
            // is what first shows the restored step.
            selectImage(mouldDetails!!.modelStepList[binding.seekBar.progress], binding.seekBar.progress)
        }

        binding.viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Swiping moves the bar, which calls selectImage and sets the same page again.
            override fun onPageSelected(position: Int) {
                binding.seekBar.progress = position
            }
        })
    }

    /**
     * Receives every step change; progress stays within the step indices because max is the step
     * count minus one.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
        if (mouldDetails != null) {
            binding.tvNumber.text =
                (progress + 1).toString() + "  / " + (binding.seekBar.max + 1).toString()
            selectImage(mouldDetails!!.modelStepList[progress], progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Restores the thumb drawable once a drag ends.
        binding.seekBar.thumb = getDrawable(R.drawable.seekbar_thumb)
    }


    /**
     * Uses the first loaded row. A model with 5 steps gives the bar a range of 0..4, and the start
     * position comes from the saved selectIndex. When no row is found, it shows a network error
     * toast instead.
     */
    private fun loadMouldDetails() {
        val mouldDetailsList = loadDB()
        if (mouldDetailsList.isNotEmpty()) {
            mouldDetails = mouldDetailsList[0]
            construstSucceedDialog.setData(mouldDetailsList[0])
            // For example, name "Car" and cacheId 12 give PATH_IMAGES + "Car12/".
            mouldPath = FileConfig.PATH_IMAGES + mouldDetails!!.name + "${mouldDetails!!.cacheId}/"
            binding.seekBar.max = mouldDetails!!.modelStepList.size - 1
            if (mouldDB == null) {
                binding.seekBar.progress = 0
            } else {
                binding.seekBar.progress = mouldDB!!.selectIndex
            }
            initPage()
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            hideLoading()
        }
    }

    /**
     * Finds details rows whose cacheId equals the intent id. For each row it attaches programs,
     * steps and remote controls matched by modelId, and for each remote control its button items
     * matched by remoteControlId. This costs one query per table per row, plus one query per
     * remote control.
     */
    private fun loadDB(): List<MouldDetails> {
        val sql = "cacheId = ?"
        val list = LitePal.where(sql, id).find(MouldDetails::class.java)
        // **************读取到记录中的数据
        val mouldDetailsList = arrayListOf<MouldDetails>()
        for (details in list) {
            val programList = LitePal.where(mouldDbKey, details.cacheId).find(MouldProgram::class.java)
            val stepList = LitePal.where(mouldDbKey, details.cacheId).find(Mould::class.java)
            val remoteControlList = LitePal.where(mouldDbKey, details.cacheId).find(RemoteControl::class.java)
            // **************读取遥控器数据
            remoteControlList.forEachIndexed { index, remoteControl ->
                // 查询列表中每个遥控器的按钮数据
                val itemList = LitePal.where("remoteControlId = ?", remoteControl.cacheId).find(
                    RemoteControlItemList::class.java
                )
                remoteControlList[index].remoteControlItemList = itemList
            }

            details.modelProgramList = programList
            details.modelStepList = stepList
            details.remoteControlList = remoteControlList
            mouldDetailsList.add(details)
        }
        // Returns a read-only copy of the built list.
        return mouldDetailsList.toList()
    }

    /**
     * Shows the step at position, then toggles the instruction dialog. It decides between the
     * success state and the in-progress state, and persists completion.
     */
    private fun selectImage(mould: Mould, position: Int) {
        binding.viewPage.currentItem = position
        // The download runs in the background; the URI set below may point to a file that does not
        // exist yet, and onFinish reloads it when it arrives.
        if (!File(mouldPath + mould.picName()).exists()) {
            downloadUtils.downloadFile(mould.pic, mouldPath, mould.picName(), null)
        }
        // Skips setting the image until the adapter exists.
        if (::mAdapter.isInitialized) {
            val positionView = mAdapter.getPositionView(position)
            if (positionView is PhotoView) {
                positionView.setImageURI(
                    Uri.fromFile(File(mouldPath + mould.picName()))
                )
            }
        }
        // 显示或隐藏说明
        if (mould.instruct.isNotEmpty()) {
            // Refreshes the content even when the dialog is already open.
            instructDialog.setData(mould)
            if (!instructDialog.isShowing) {
                instructDialog.show()
            }
        } else {
            if (instructDialog.isShowing) {
                instructDialog.dismiss()
            }
        }
        // On the last step of an incomplete model, shows the success dialog and falls through to
        // mark it complete. On any other step of an incomplete model, hides the buttons and dialog
        // and returns. Once the model is complete, every step falls through, so the buttons stay
        // visible.
        if (position == binding.seekBar.max && !construstSucceedDialog.isShowing && !(mouldDB != null && mouldDB!!.isComplete)) {
            construstSucceedDialog.show()
        } else if (position != binding.seekBar.max && !(mouldDB != null && mouldDB!!.isComplete)) {
            binding.ivCode.visibility = View.GONE
            binding.ivCommand.visibility = View.GONE
            if (construstSucceedDialog.isShowing) {
                construstSucceedDialog.dismiss()
            }
            return
        }
        // A new record is saved as complete at the current index; an incomplete record is switched
        // to complete; a completed record is not saved again.
        if (mouldDB == null) {
            val userInfo = App.userInfo
            mouldDB = MouldDB()
            mouldDB!!.userId = userInfo?.userId.toString()
            mouldDB!!.mouldId = id
            mouldDB!!.selectIndex = binding.seekBar.progress
            mouldDB!!.isComplete = true
            mouldDB!!.save()
        } else if (!mouldDB!!.isComplete) {
            mouldDB!!.isComplete = true
            mouldDB!!.save()
        }
        binding.ivCode.visibility = View.VISIBLE
        binding.ivCommand.visibility = View.VISIBLE
    }

    /**
     * Saves the reached step. A new record is created without the completion flag, and its userId
     * becomes the text "null" when no user is logged in. An existing record gets only selectIndex
     * updated by id, so isComplete is left as it was.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mouldDB == null) {
            val userInfo = App.userInfo
            mouldDB = MouldDB()
            mouldDB!!.userId = userInfo?.userId.toString()
            mouldDB!!.mouldId = id
            mouldDB!!.selectIndex = binding.seekBar.progress
            mouldDB!!.save()
        } else {
            val cv = ContentValues()
            cv.put("selectIndex", binding.seekBar.progress)
            LitePal.update(MouldDB::class.java, cv, mouldDB!!.id)
        }
    }

    /**
     * Created on first use, which is the listener registration in init.
     */
    private val downloadUtils by lazy { DownloadUtils() }
    private val downloadListener = object : DownloadListener {
        override fun onStart(fileName: String) {

        }

        override fun onProgress(fileName: String, progress: Int) {

        }

        // Runs on the UI thread and only acts when the finished file belongs to the step now
        // shown. Other steps pick up their downloaded file when they are selected again, since the
        // file then exists.
        override fun onFinish(fileName: String) {
            runOnUiThread {
                if (mouldDetails!!.modelStepList[binding.seekBar.progress].picName() == fileName) {
                    (mAdapter.getPositionView(binding.seekBar.progress) as PhotoView).setImageURI(
                        Uri.parse(mouldPath + fileName)
                    )
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        override fun onFailure(fileName: String, errorInfo: String) {

        }
    }

    /**
     * Keeps the pre-built step views. instantiateItem adds the same instance each time,
     * destroyItem removes it, and isViewFromObject compares by identity.
     */
    inner class MyViewPagerAdapter(private val mListViews: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(mListViews[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            return mListViews[position]
        }

        override fun getCount(): Int {
            return mListViews.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        /**
         * Returns the view for position whether or not it is currently attached to the pager.
         */
        fun getPositionView(position: Int): View {
            return mListViews[position]
        }
    }
}
