/*
 * Shows a model's build steps as one image per page, keeping a ViewPager, a seek bar and arrow
 * buttons in step, and remembers the user's step and completion in a MouldDB record. init looks up
 * the saved record and loads the model with its steps, programs and remote controls from LitePal,
 * and only then attaches the seek bar listener. From then on every step change goes through
 * selectImage, which loads or downloads the step picture, shows the step's instruction dialog and
 * unlocks the command and code buttons at the last step. The suit type preference decides which
 * control or programming screen those buttons open, and onDestroy writes the current step back.
 */
package com.ixtania.syrobot.ui.instruct

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.miveria.base.FileConfig
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.luck.picture.lib.photoview.PhotoView
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ActivityMouldDetailsBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.bbox.MouldControlBatteryActivity
import com.ixtania.syrobot.ui.ble.MouldControlBleActivity
import com.ixtania.syrobot.ui.dmotor.MouldControlJV7016Activity
import com.ixtania.syrobot.ui.drawbot.DrawBotModeSelectActivity
import com.ixtania.syrobot.ui.mould.MouldControlActivity
import com.ixtania.syrobot.ui.mould.MouldTelecontrolActivity
import com.ixtania.syrobot.ui.programme.ProgrammeActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import java.io.File

class InstructActivity : BaseActivity<ActivityMouldDetailsBinding>(), SeekBar.OnSeekBarChangeListener {
    private lateinit var mAdapter: MyViewPagerAdapter
    /**
     * Set from the first result of loadDB; it stays null when nothing is found, and the step
     * handlers check it before indexing its step list.
     */
    var mouldDetails: MouldDetails? = null
    /**
     * Folder for step pictures, built from the model name and cacheId and ending in a slash, so a
     * file name can be appended directly; it is set in queryMouldDetails.
     */
    lateinit var mouldPath: String
    /**
     * The saved progress record for this user and model, or null if none; it supplies the starting
     * step and the isComplete flag.
     */
    private var mouldDB: MouldDB? = null
    /**
     * Read and written through the "suitType" preference; setEvent branches on its value.
     */
    private var mSuitType: Int by Preference.int("suitType")
    private lateinit var instructDialog: InstructDialog
    private lateinit var construstSucceedDialog: ConstrustSucceedDialog
    lateinit var id: String
    /**
     * Filter shared by the step, program and remote-control queries in loadDB.
     */
    private val mouldDbKey = "modelId = ?"

    private val downloadUtils: DownloadUtils by lazy { DownloadUtils() }
    private val downloadListener = object : DownloadListener {
        override fun onStart(fileName: String) {}

        override fun onProgress(fileName: String, progress: Int) {}

        override fun onFinish(fileName: String) {
            runOnUiThread {
                // A download may finish after the user has moved on, so the picture is applied
                // only when its name matches the step at the current seek bar position; other
                // files just stay on disk for later.
                if (mouldDetails!!.modelStepList[binding.seekBar.progress].picName() == fileName) {
                    val positionView: PhotoView = mAdapter.getPositionView(binding.seekBar.progress) as PhotoView
                    positionView.setImageURI(Uri.parse("$mouldPath$fileName"))
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        override fun onFailure(fileName: String, errorInfo: String) {}

    }

    override fun getViewBinding(): ActivityMouldDetailsBinding = ActivityMouldDetailsBinding.inflate(layoutInflater)

    override fun init() {
        // A missing extra becomes the text "null" through toString, not a Kotlin null.
        id=intent.extras?.getString("id").toString()
        Log.d("jojo", "init: id" + ": " + id + " ")
        // Runs only with a logged-in user; otherwise mouldDB stays null and viewing starts at step
        // 0. findLast takes the last matching row.
        App.userInfo?.run { mouldDB = LitePal.where("userId = ? and mouldId = ?", userId, this@InstructActivity.id).findLast(MouldDB::class.java) }
        binding.titleBar.setTitle("")
        downloadUtils.downloadListener = downloadListener
        instructDialog = InstructDialog(this@InstructActivity)
        construstSucceedDialog = ConstrustSucceedDialog(this@InstructActivity)
        showLoading()
        // queryMouldDetails sets the seek bar before the listener below is attached, so restoring
        // the saved step does not fire onProgressChanged; initPage shows that step itself.
        queryMouldDetails()
        binding.ivLeft.onClick {
            // The arrows keep progress within 0..max, and each change reaches onProgressChanged
            // and so selectImage.
            if (binding.seekBar.progress > 0)
                binding.seekBar.progress = binding.seekBar.progress - 1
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
        binding.ivCommand.onClick {
            // Suit type 0 opens the model's first remote control: type 1 goes to the telecontrol
            // screen and any other type to the plain control screen, while no remote control means
            // the tap does nothing. Types 1, 2 and 4 to 6 open fixed screens; other values do
            // nothing.
            when (mSuitType) {
                0 -> {
                    var remoteControl: RemoteControl? = null
                    if (mouldDetails?.remoteControlList != null) {
                        if (mouldDetails?.remoteControlList!!.size > 0) {
                            remoteControl = mouldDetails?.remoteControlList?.get(0)
                        }
                    }
                    if (remoteControl != null) {
                        if (remoteControl.type == 1) {
                            startActivity(intentFor<MouldTelecontrolActivity>().putExtra("MOULD_COMMAND", remoteControl.id))
                        } else {
                            startActivity(intentFor<MouldControlActivity>().putExtra("MOULD_COMMAND", remoteControl.id))
                        }
                    }
                }
                1 -> {
                    startActivity(Intent(this@InstructActivity, MouldControlJV7016Activity::class.java))
                }
                2 -> {
                    startActivity(Intent(this@InstructActivity, MouldControlBatteryActivity::class.java))
                }
                4 -> {
                  startActivity<DrawBotModeSelectActivity>()
                }
                5, 6 -> {
                   startActivity<MouldControlBleActivity>()}
            }
        }
        binding.ivCode.onClick {
            // Each suit type picks its own programming URL; only type 0 also passes the model's
            // cacheId, which needs mouldDetails to be loaded.
            when (mSuitType) {
                0 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL).putExtra("productId", mouldDetails!!.cacheId))
                }
                1 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_JV))
                }
                2 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_BOX))
                }
                4 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_DRAW))
                }
                5 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_BLE01))
                }
                6 -> {
                    startActivity(intentFor<ProgrammeActivity>().putExtra("url", App.PROGRAMME_URL_BLE02))
                }
            }
        }
    }

    /**
     * Builds one PhotoView per step up front; tapping any page flips the title bar and bottom view
     * together between visible and invisible.
     */
    private fun initPage() {
        val views = arrayListOf<View>()
        if (mouldDetails != null) {
            showLoading()
            mouldDetails!!.modelStepList.forEach {
                val view = PhotoView(this@InstructActivity)
                view.onClick {
                    if (binding.titleBar.visibility == View.INVISIBLE) {
                        binding.titleBar.visibility = View.VISIBLE
                        binding.viewBottom.visibility = View.VISIBLE
                    } else {
                        binding.titleBar.visibility = View.INVISIBLE
                        binding.viewBottom.visibility = View.INVISIBLE
                    }
                }
                views.add(view)
            }
            hideLoading()
        }
        // With no details the adapter is built over an empty list.
        mAdapter = MyViewPagerAdapter(views)
        binding.viewPage.adapter = mAdapter
        binding.viewPage.currentItem = binding.seekBar.progress
        if (mouldDetails != null && mouldDetails!!.modelStepList.isNotEmpty()) {
            // Example: 12 steps give max 11, so progress 0 reads "1  / 12".
            binding.tvNumber.text = (binding.seekBar.progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
            selectImage(mouldDetails!!.modelStepList[binding.seekBar.progress], binding.seekBar.progress)
        }
        // A swipe moves the seek bar, whose listener calls selectImage, which sets the pager's
        // current item back to the same page.
        binding.viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                binding.seekBar.progress = position
            }

        })
    }

    /**
     * Fires for changes made in code too, such as arrow taps and page swipes; the total shown is
     * max + 1.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (mouldDetails != null) {
            binding.tvNumber.text = (progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
            selectImage(mouldDetails!!.modelStepList[progress], progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Restores the normal thumb drawable once a drag ends.
        binding.seekBar.thumb = getDrawable(R.drawable.seekbar_thumb)
    }

    private fun queryMouldDetails() {
        var list = loadDB()
        // With no stored details for this id, the activity shows a network error toast and builds
        // no pages.
        if (list.size > 0) {
            mouldDetails = list[0]
            construstSucceedDialog.setData(list[0])
            mouldPath = FileConfig.PATH_IMAGES + mouldDetails!!.name + mouldDetails!!.cacheId + "/"
            // Example: 12 steps give max 11; the SeekBar clamps a saved selectIndex above max down
            // to max.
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
     * Rebuilds the details from separate tables: steps, programs and remote controls are matched
     * by modelId against the details' cacheId, and each remote control gets the items whose
     * remoteControlId equals its own cacheId. The lists are attached to the found objects in
     * memory only; nothing is saved here.
     */
    private fun loadDB(): MutableList<MouldDetails> {
        val remoteList = LitePal.where("cacheId = ?", id).find(MouldDetails::class.java)
        val localList = mutableListOf<MouldDetails>()
        remoteList.forEach {
            val programList = LitePal.where(mouldDbKey, it.cacheId).find(MouldProgram::class.java)
            val stepList = LitePal.where(mouldDbKey, it.cacheId).find(Mould::class.java)
            val remoteControls = LitePal.where(mouldDbKey, it.cacheId).find(RemoteControl::class.java)
            remoteControls.forEachIndexed { index, remoteControl ->
                val remoteControlItems = LitePal.where("remoteControlId = ?", remoteControl.cacheId).find(RemoteControlItemList::class.java)
                remoteControls[index].remoteControlItemList = remoteControlItems
            }
            it.run {
                modelProgramList = programList
                modelStepList = stepList
                remoteControlList = remoteControls
            }
            localList.add(it)
        }
        return localList
    }

    /**
     * Called on every step change, both from initPage and from onProgressChanged.
     */
    private fun selectImage(mould: Mould, position: Int) {
        binding.viewPage.currentItem = position
        // A missing picture is requested from mould.pic into mouldPath; the image set below may
        // show nothing until downloadListener.onFinish fills it in.
        var exists = File("$mouldPath${mould.picName()}").exists()
        if (!exists) {
            downloadUtils.downloadFile(mould.pic, mouldPath, mould.picName(), null)
        }
        // Only the image line depends on this check; the instruction dialog handling after it runs
        // every time.
        if (::mAdapter.isInitialized)
            mAdapter.getPositionView(position).apply { if (this is PhotoView) this.setImageURI(Uri.fromFile(File("$mouldPath${mould.picName()}"))) }
            // Steps with instruction text show it in the dialog, reusing it if already open; steps
            // without text close it.
            if (mould.instruct.isNotEmpty()) {
                instructDialog.setData(mould)
                if (!instructDialog.isShowing) {
                    instructDialog.show()
                }
            } else {
                if (instructDialog.isShowing) {
                    instructDialog.dismiss()
                }
            }

        // The last step, or a mould already finished before, unlocks the command and code buttons
        if (position == binding.seekBar.max || mouldDB?.isComplete == true) {
            // The success dialog appears only while the record is not yet complete, so it is not
            // shown again on later visits.
            if (!construstSucceedDialog.isShowing && mouldDB?.isComplete != true) {
                construstSucceedDialog.show()
            }
            // An existing record is marked complete if it is not yet. A missing one is created,
            // already marked complete, at the current step.
            if (mouldDB == null) {
                mouldDB = MouldDB()
                mouldDB!!.userId = App.userInfo?.userId.toString()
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
        } else {
            // Earlier steps of an unfinished model hide both buttons and close the success dialog.
            binding.ivCode.visibility = View.GONE
            binding.ivCommand.visibility = View.GONE
            if (construstSucceedDialog.isShowing) {
                construstSucceedDialog.dismiss()
            }
        }
    }

    /**
     * Saves the current step on leaving. A new record is created without setting isComplete, while
     * an existing one has only its selectIndex column updated by id, so its stored completion flag
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mouldDB == null) {
            mouldDB = MouldDB()
            mouldDB!!.userId = App.userInfo?.userId.toString()
            mouldDB!!.mouldId = id
            mouldDB!!.selectIndex = binding.seekBar.progress
            mouldDB!!.save()
        } else {
            var values = ContentValues()
            values.put("selectIndex", binding.seekBar.progress)
            LitePal.update(MouldDB::class.java, values, mouldDB!!.id)
        }
    }

    /**
     * Each page is one of the pre-built views, so instantiateItem returns the view itself as the
     * page key and isViewFromObject compares by identity.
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
         * Returns the view for a position even when the pager has not attached it, so a picture
         * can be set before the page is displayed.
         */
        fun getPositionView(position: Int): View {
            return mListViews[position]
        }
    }
}
