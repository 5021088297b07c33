/*
 * Shows a horizontal carousel of suits. It fetches them through SuitPresenter and caches them in
 * LitePal, and it falls back to that cache when the fetch fails. Tapping an item marks it chosen
 * in originData, animates its large banner into view and writes its type and id to preferences.
 * The start button checks Bluetooth permissions, asking for them through PermissionDialog and
 * RxPermissions if needed, and then opens the activity that matches the chosen suit type. A start
 * tap made while the banner animation is running is deferred until the animation ends. Each resume
 * also checks for an app update.
 */
package com.ixtania.syrobot.feature.suit.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.ixtania.syrobot.MainActivity
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.AppManager
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.SuitInfoBean
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_CLAAS
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_JCBP
import com.ixtania.syrobot.data.SUIT_TYPE_BLE01
import com.ixtania.syrobot.data.SUIT_TYPE_BLE02
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_HW
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_TC
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_LIGHT_HUB
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.data.SUIT_TYPE_SMART_ALL
import com.ixtania.syrobot.data.SUIT_TYPE_SMART_U9
import com.ixtania.syrobot.data.SUIT_TYPE_U8
import com.ixtania.syrobot.data.SUIT_TYPE_U9
import com.ixtania.syrobot.databinding.ActivitySuitListNewBinding
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.ext.load
import com.ixtania.syrobot.feature.batterbox.model.claas.ClaasBleHelper
import com.ixtania.syrobot.feature.batterbox.model.jcb.JcbpBleHelper
import com.ixtania.syrobot.feature.batterbox.view.claas.MouldControlClaasActivity
import com.ixtania.syrobot.feature.batterbox.view.jcb.MouldControlJCBPActivity
import com.ixtania.syrobot.feature.batterbox.view.u8.U8Activity
import com.ixtania.syrobot.feature.batterbox.view.u9.U9Activity
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.lighthub.LightHubActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.smart.SmartActivity
import com.ixtania.syrobot.feature.smart.SmartAllActivity
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.PermissionsUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.net.HttpClient
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

import kotlin.system.exitProcess

import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.litepal.extension.saveAll

class SuitListActivityNew : BaseActivity<ActivitySuitListNewBinding>(), SuitContract.View {
    private val TAG = SuitListActivityNew::class.java.simpleName

    /**
     * Created lazily, so the presenter first comes into being when init requests the suit list.
     */
    private val mPresenter by lazy {
        SuitPresenter(this)
    }

    companion object {
    }

    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * replaced. Indices here are data indices; adapter positions are one higher because of the
     * header view.
     */
    private val originData: MutableList<SuitInfoBean> = mutableListOf()

    /**
     * Persisted server version the user chose to skip; any server version at or below it shows no
     * update dialog.
     */
    private var mIgnoreVersion by Preference.int("ignoreAppVersion")

    private var mSuitId by Preference.string("suitId")

    private var mSuitType by Preference.int("suitType")

    private var mSuitAdapter: SuitListAdapter? = null

    /**
     * Index into originData of the suit now shown large; go2aty launches from it.
     */
    private var currentPosition = 0

    /**
     * One shared set: getAnimatorSet rebuilds its children for the device image, showBigDevice
     * starts it, and the listener from initAnim reacts when it ends.
     */
    private val animatorSetScaleTransX = AnimatorSet()

    private val animatorSetAlpha = AnimatorSet()

    /**
     * Last selected data index, kept so its row can be refreshed when another item is picked.
     */
    private var prePosition = 0

    private var permissionDialog: PermissionDialog? = null

    private var appUpdateDialog: AppUpdateDialog? = null

    /**
     * Set when start is tapped during the device animation; the end listener from initAnim acts on
     * it.
     */
    private var isClickStart = false

    /**
     * Holds the permission request subscriptions so onDestroy can dispose them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * 是否安卓12 即android sdk版本为31及以上
     */
    private val isAndroid12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    override fun getViewBinding() = ActivitySuitListNewBinding.inflate(layoutInflater)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the store or from settings checks for updates
        // again.
        mPresenter.getVersionUpdate()
    }

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)

        // Loading stays on screen until showSuitList or showSuitListError hides it.
        mPresenter.getSuitList()
        showLoading()
        binding.include.ivSetting.setOnClickListener {
            // Both Bluetooth helpers are torn down before settings opens, as go2aty also does
            // before launching a suit screen.
            JcbpBleHelper.get().destroy()
            ClaasBleHelper.get().destroy()
            startActivity<SettingActivity>()
        }
        binding.include.ivAdd.setOnClickListener {
            // Finishes every tracked activity and then ends the process, so the whole app closes.
            AppManager.instance.killAll()
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
        mSuitAdapter = SuitListAdapter().apply {
            setNewInstance(originData)
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (binding.rcvSuit.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rcvSuit.layoutManager = linearLayoutManager
        //头尾占位view
        val topEmptyView = layoutInflater.inflate(R.layout.item_suit_list_empty, null).apply {
            layoutParams = ViewGroup.LayoutParams(
                DisplayUtil.dp2px(this@SuitListActivityNew, 70),
                DisplayUtil.dp2px(this@SuitListActivityNew, 70)
            )
        }
        val bottomEmptyView = layoutInflater.inflate(R.layout.item_suit_list_empty, null).apply {
            layoutParams = ViewGroup.LayoutParams(
                DisplayUtil.dp2px(this@SuitListActivityNew, 70),
                DisplayUtil.dp2px(this@SuitListActivityNew, 70)
            )
        }
        mSuitAdapter?.addHeaderView(topEmptyView, -1, LinearLayout.HORIZONTAL)
        mSuitAdapter?.addFooterView(bottomEmptyView, -1, LinearLayout.HORIZONTAL)
        binding.rcvSuit.adapter = mSuitAdapter
        mSuitAdapter?.setOnItemClickListener { adapter, _, position ->
            Log.d(TAG, "init: position:$position")
            // getAnimatorSet configures the shared set for ivDevice as well as returning it. Taps
            // are ignored while the banner is still sliding in or when the same item is tapped
            // again.
            if (getAnimatorSet(binding.ivDevice).isRunning || currentPosition == position) {
                return@setOnItemClickListener
            }
            mSuitAdapter?.initAnim(true)
            currentPosition = position
            // Every flag is cleared and then only the new index is set. For example, moving from
            // index 0 to 2 refreshes adapter positions 1 and 3.
            originData.forEach {
                it.isChosen = false
            }
            showBigDevice(originData[currentPosition].suitInfo)
            originData[currentPosition].isChosen = true
            adapter.notifyItemChanged(prePosition + 1)
            adapter.notifyItemChanged(currentPosition + 1)
            // Smart All suits show no title, the same rule that showBigDevice applies.
            binding.tvSuitName.text =
                if (originData[position].suitInfo.type == SUIT_TYPE_SMART_ALL) ""
                else originData[position].suitInfo.name
            prePosition = position
        }
        binding.btnStart.setOnClickListener {
            // A start tap during the intro animation is remembered, and the end listener
            // registered in initAnim carries it out once the animation finishes.
            if (animatorSetScaleTransX.isRunning) {
                isClickStart = true
                return@setOnClickListener
            }
            // With permissions already granted the suit opens at once. Otherwise a dialog is built
            // the first time and reused on later taps.
            if (hasPermission()) {
                go2aty()
            } else {
                if (isAndroid12) {
                    if (permissionDialog == null) {
                        permissionDialog = PermissionDialog(
                            this,
                            R.string.blu_permission_nearby_device
                        ) {
                            // RxPermissions emits true only when every requested permission is
                            // granted, so the suit screen opens only in that case.
                            val requestCallback = RxPermissions(this)
                                .request(
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    Manifest.permission.BLUETOOTH_CONNECT
                                ).subscribe {
                                    if (it) {
                                        go2aty()
                                    }
                                }
                            // Registered so that a request still pending when the activity is
                            // destroyed is disposed in onDestroy.
                            requestCallback.addTo(compositeDisposable)
                        }
                    }
                    permissionDialog?.showDialog(this)
                } else {
                    if (permissionDialog == null) {
                        permissionDialog =
                            PermissionDialog(this, R.string.blu_permission_location) {
                                val requestCallback = RxPermissions(this)
                                    .request(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.BLUETOOTH,
                                        Manifest.permission.BLUETOOTH_ADMIN
                                    ).subscribe {
                                        if (it) {
                                            go2aty()
                                        }
                                    }
                                requestCallback.addTo(compositeDisposable)
                            }
                    }
                    permissionDialog?.showDialog(this)
                }
            }
        }
        initAnim()
    }

    /**
     * API 31 and above needs the three nearby-device permissions. Older versions need legacy
     * Bluetooth plus both location permissions. These are the same sets the dialogs request.
     */
    private fun hasPermission(): Boolean {
        return if (isAndroid12) {
            PermissionsUtil.hasPermission(
                this,
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            PermissionsUtil.hasPermission(
                this,
                arrayOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
    }

    /**
     * Clears the deferred-start flag, releases both Bluetooth helpers and stores the chosen type
     * before launching. Nothing opens when the list is empty or the type has no branch.
     */
    private fun go2aty() {
        isClickStart = false
        JcbpBleHelper.get().destroy()
        ClaasBleHelper.get().destroy()
        if (originData.isEmpty() || currentPosition > originData.size + 1) {

        } else {
            mSuitType = originData[currentPosition].suitInfo.type
            when (mSuitType) {
                SUIT_TYPE_MIDDLE_RANK, SUIT_TYPE_DOUBLE_MOTOR, SUIT_TYPE_BATTERY_BOX,
                SUIT_TYPE_BLE01, SUIT_TYPE_BLE02, SUIT_TYPE_DOUBLE_MOTOR_HW,
                SUIT_TYPE_DOUBLE_MOTOR_TC -> {
                    startActivity<MainActivity>()
                }
                SUIT_TYPE_BATTERY_JCBP -> {
                    startActivity<MouldControlJCBPActivity>()
                }
                SUIT_TYPE_DRAW_BOT -> {
                    startActivity<DrawBotModeSelectActivity>()
                }
                SUIT_TYPE_BATTERY_CLAAS -> {
                    startActivity<MouldControlClaasActivity>()
                }
                SUIT_TYPE_U9 -> {
                    startActivity<U9Activity>()
                }
                SUIT_TYPE_SMART_U9 -> {
                    startActivity<SmartActivity>()
                }
                SUIT_TYPE_SMART_ALL -> {
                    startActivity<SmartAllActivity>()
                }
                SUIT_TYPE_LIGHT_HUB -> {
                    startActivity<LightHubActivity>()
                }
                SUIT_TYPE_U8 -> {
                    startActivity<U8Activity>()
                }
                else -> {

                }
            }
        }
    }


    /**
     * Runs each time the window regains focus; removeAllListeners inside initAnim keeps the end
     * listener from being added twice.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            initAnim()
        }
    }

    /**
     * Scales through 0.7, 1.0, 1.1 and back to 1.0 while sliding in from the left. With x = 100
     * and width = 300, translationX starts at -400, so the view begins just past the left edge and
     * ends in place after 1000 ms.
     */
    private fun getAnimatorSet(view: View) = animatorSetScaleTransX.apply {
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1.0f, 1.1f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1.0f, 1.1f, 1.0f)
        val translationXAnimator = ObjectAnimator.ofFloat(
            view, "translationX", -(view.x + view.width), 0f
        )
        playTogether(scaleXAnimator, scaleYAnimator, translationXAnimator)
        duration = 1000
        interpolator = DecelerateInterpolator()
    }

    /**
     * Rebuilds the shared alpha set on each call, fading the suit name and logo in from 0 while
     * they scale from 0.8 up to 1.05 and settle at 1.0.
     */
    private fun getAnimatorAlpha() = animatorSetAlpha.apply {
        val ivSuitTitleScaleTransXAnimator =
            ObjectAnimator.ofFloat(binding.tvSuitName, "scaleX", 0.8f, 1.0f, 1.05f, 1.0f)
        val ivSuitTitleScaleTransYAnimator =
            ObjectAnimator.ofFloat(binding.tvSuitName, "scaleY", 0.8f, 1.0f, 1.05f, 1.0f)
        val ivSuitLogoScaleXAnimator =
            ObjectAnimator.ofFloat(binding.ivSuitLogo, "scaleX", 0.8f, 1.0f, 1.05f, 1.0f)
        val ivSuitLogoScaleYAnimator =
            ObjectAnimator.ofFloat(binding.ivSuitLogo, "scaleY", 0.8f, 1.0f, 1.05f, 1.0f)
        val ivSuitTitleAlphaAnimator = ObjectAnimator.ofFloat(binding.tvSuitName, "alpha", 0f, 1f)
        val ivSuitLogoAlphaAnimator = ObjectAnimator.ofFloat(binding.ivSuitLogo, "alpha", 0f, 1f)
        playTogether(
            ivSuitTitleScaleTransXAnimator,
            ivSuitTitleScaleTransYAnimator,
            ivSuitLogoScaleXAnimator,
            ivSuitLogoScaleYAnimator,
            ivSuitTitleAlphaAnimator,
            ivSuitLogoAlphaAnimator
        )
        duration = 1000
        interpolator = AccelerateInterpolator()
    }

    private fun initAnim() {
        animatorSetScaleTransX.removeAllListeners()
        animatorSetScaleTransX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The deferred start runs only if the screen is still resumed, so a pending tap
                // does not open a suit from the background.
                if (isClickStart && lifecycle.currentState == Lifecycle.State.RESUMED) {
                    if (hasPermission()) {
                        go2aty()
                    } else {
                        // The flag is cleared before re-clicking. Because the animation has ended,
                        // the click now goes straight to the permission dialog path instead of
                        // being deferred again.
                        isClickStart = false
                        binding.btnStart.performClick()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    private fun showBigDevice(suitInfo: SuitInfo, withAnimation: Boolean = true) {
        Log.d(TAG, "showBigDevice: $suitInfo")
        // Network and cache callbacks can arrive after the activity is gone, so image loading is
        // skipped then.
        if (isDestroyed || isFinishing) {
            return
        }
        binding.ivDevice.load(HttpClient.picHost + suitInfo.banner)
        // The old logo is cleared first so that a suit without a logo does not keep showing the
        // previous one. A logo path one character long or shorter is not loaded.
        binding.ivSuitLogo.setImageDrawable(null)
        if (suitInfo.logo.length > 1) {
            binding.ivSuitLogo.load(HttpClient.picHost + suitInfo.logo)
        }
        if (suitInfo.type == SUIT_TYPE_SMART_ALL) {
            binding.tvSuitName.text = ""
        } else {
            binding.tvSuitName.text = suitInfo.name
        }
        // The type and id persist through Preference delegates, so the last shown suit is stored
        // even if start is never tapped.
        mSuitType = suitInfo.type
        mSuitId = suitInfo.cacheId
        // updateView passes false so the first display after loading does not animate.
        if (withAnimation) {
            animatorSetScaleTransX.start()
            getAnimatorAlpha().start()
        }

    }

    override fun showSuitList(data: List<SuitInfo>) {
        hideLoading()
        // The cache is emptied before the new list is saved, so stored suits always equal the
        // latest server response.
        LitePal.deleteAll(SuitInfo::class.java, null)
        data.saveAll()
        updateView(data)
    }

    /**
     * Each entry is inserted at index 0, so they end up ahead of existing items in reverse order:
     * type 21 first, then 20, then 2.
     */
    private fun addTestDevice(data: MutableList<SuitInfo>) {
        val testSuitInfo6 = SuitInfo().apply {
            type = 2
            name = "电池盒"
            cacheId = "1542844236904521712"
            banner = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
            logo = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
            pic = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
        }
        data.add(0, testSuitInfo6)
        val testSuitInfo7 = SuitInfo().apply {
            type = 20
            name = "LIGHT HUB"
            cacheId = "1542844236904521712"
            banner = ""
            logo = "g"
            pic = ""
        }
        data.add(0, testSuitInfo7)

        val testSuitInfo8 = SuitInfo().apply {
            type = 21
            name = "C63010"
            cacheId = "2039873580018360322"
            banner = "/upload/20260403/4739785955a14959a9df9f18eaa6232d.png"
            logo = "/upload/20260403/8f0f62954d4a4b11ae1fab99d5e7878b.png"
            pic = "/upload/20260403/b8b9fab20d1c4e7c80541e0ebafd8779.png"
        }
        data.add(0, testSuitInfo8)
    }

    /**
     * On failure the cached suits are shown if there are any. An empty cache leaves the current
     * list as it is.
     */
    override fun showSuitListError() {
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()

        LitePal.findAll<SuitInfo>().takeIf {
            it.isNotEmpty()
        }?.let {
            updateView(it)
        }
        hideLoading()
    }

    override fun showGetAppVersion(bean: UpdateBean) {
        val serverVersion = bean.versionNum
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists from API 28; older devices use the int versionCode widened to
        // Long so both sides compare as numbers.
        val versionCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        Log.d(TAG, "serverVersion is $serverVersion,versionCode is :$versionCode")
        // Example: local 40, server 42, ignored 42 shows nothing; with ignored 41 the dialog
        // appears.
        if (serverVersion > versionCode) {
            if (serverVersion <= mIgnoreVersion) {
                return
            }
            if (appUpdateDialog == null) {
                // The dialog is built once and reused. bean.isSure == 1 is passed as its boolean
                // flag, the first callback opens the store page and the second records the skipped
                // version.
                appUpdateDialog = AppUpdateDialog(this,
                    bean.isSure == 1,
                    {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.data =
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ixtania.syrobot")
                        startActivity(intent)
                    }, {
                        mIgnoreVersion = serverVersion
                        // Dropping the reference makes the next newer version build a fresh
                        // dialog.
                        appUpdateDialog = null
                    })
            }
            appUpdateDialog?.showDialog(this)
        } else {
            Log.d(TAG, "now is new,but server version is :$bean")
        }
    }

    /**
     * Rebuilds originData in place with only the first suit marked chosen, shows the suit at
     * currentPosition without animation, then hands the list to the adapter.
     */
    private fun updateView(data: List<SuitInfo>) {
        originData.clear()
        data.forEachIndexed { index, suitInfo ->
            originData.add(SuitInfoBean(index == 0, suitInfo))
        }
        // 列表为空或当前位置越界时不显示大图
        originData.getOrNull(currentPosition)?.let {
            showBigDevice(it.suitInfo, false)
        }
        mSuitAdapter?.setList(originData)
    }

    override fun showGetAppVersionError() {
    }

    override fun onDestroy() {
        // Pending permission requests are disposed and both Bluetooth helpers are released before
        // the base class tears down.
        compositeDisposable.dispose()
        JcbpBleHelper.get().destroy()
        ClaasBleHelper.get().destroy()
        super.onDestroy()
    }
}
