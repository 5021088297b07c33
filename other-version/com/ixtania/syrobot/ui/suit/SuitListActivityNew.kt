/*
 * Shows a horizontal carousel of suits and a large preview of the chosen one, then opens a control
 * screen for the chosen suit's type. At start it asks the presenter for a fresh list and shows any
 * rows cached in LitePal. A server result replaces both the screen and the cache, while an error
 * falls back to the cache. Choosing an item plays a slide-and-scale animation on the device image
 * and a fade on the name and logo. A start tap made during that animation is held until it ends.
 */
package com.ixtania.syrobot.ui.suit

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.miveria.base.ext.load
import com.miveria.base.util.DisplayUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.MainActivity
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.SuitInfoBean
import com.ixtania.syrobot.databinding.ActivitySuitListNewBinding
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.jcbp.JcbpBleHelper
import com.ixtania.syrobot.ui.jcbp.MouldControlJCBPActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class SuitListActivityNew : BaseActivity<ActivitySuitListNewBinding>(), SuitContract.View {

    companion object {
        private const val TAG = "SuitListActivityNew"
    }

    /**
     * Both are kept in preferences; showBigDevice writes them, and go2aty reads the type to pick
     * the next screen.
     */
    private var mSuitId by Preference.string("suitId")
    private var mSuitType by Preference.int("suitType")
    private val mPresenter by lazy { SuitPresenter(this) }
    /**
     * The same list object is given to the adapter, so changing it here changes what the adapter
     * shows.
     */
    private val originData: MutableList<SuitInfoBean> = mutableListOf()

    //当前点击的item的position
    private var currentPosition = 0
    /**
     * Set when start is tapped while the device animation runs, so the end listener can carry the
     * tap out.
     */
    private var isClickStart = false
    private var mSuitAdapter: SuitListAdapter? = null
    /**
     * Index of the previously chosen item, used to redraw its unselected state.
     */
    private var prePosition = 0

    override fun getViewBinding(): ActivitySuitListNewBinding =
        ActivitySuitListNewBinding.inflate(layoutInflater)

    override fun init() {
        mPresenter.getSuitList()
        showLoading()
        // This runs before the adapter exists, so setList in updateView does nothing yet;
        // originData is filled, and the adapter picks it up at the data assignment below.
        val loadDB = loadDB()

        if (loadDB.isNotEmpty()) {
            updateView(loadDB)
        }

        binding.ivSetting.setOnClickListener {
            JcbpBleHelper.get().destroy()
            startActivity<SettingActivity>()
        }
        mSuitAdapter = SuitListAdapter()
        mSuitAdapter!!.data = originData
        val mLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        (binding.rcvSuit.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rcvSuit.layoutManager = mLayoutManager
        val emptyView = layoutInflater.inflate(R.layout.item_suit_list_empty, null)
        // Blank 70dp header and footer items pad both ends of the row.
        emptyView.layoutParams = ViewGroup.LayoutParams(DisplayUtil.dp2px(this, 70), DisplayUtil.dp2px(this, 70))
        val emptyView2 = layoutInflater.inflate(R.layout.item_suit_list_empty, null)
        emptyView2.layoutParams = ViewGroup.LayoutParams(DisplayUtil.dp2px(this, 70), DisplayUtil.dp2px(this, 70))
        mSuitAdapter!!.addHeaderView(emptyView, -1, 0)
        mSuitAdapter!!.addFooterView(emptyView2, -1, 0)
        binding.rcvSuit.adapter = mSuitAdapter
        mSuitAdapter!!.setOnItemClickListener { adapter, view, position ->
            Log.d(TAG, "init: position:${position}")
            // This call also loads the shared set with animators built from the device view's
            // current position, which the start inside showBigDevice then plays. While the set
            // runs, further clicks are ignored.
            if (getAnimatorSet(binding.ivDevice).isRunning) {
                return@setOnItemClickListener
            }
            //重复点击不处理
            if (currentPosition == position) {
                return@setOnItemClickListener
            }
            mSuitAdapter!!.initAnim(true)
            currentPosition = position
            originData.forEach { it.chosen = false }
            showBigDevice(originData[position].suitInfo, true)
            originData[currentPosition].chosen = true
            // The header takes adapter position 0, so data index n is at adapter position n + 1.
            // For example, moving from index 0 to index 2 redraws positions 1 and 3.
            adapter.notifyItemChanged(prePosition + 1)
            adapter.notifyItemChanged(currentPosition + 1)
            binding.tvSuitName.text = originData[position].suitInfo.name
            prePosition = position
        }
        binding.btnStart.setOnClickListener {
            if (animatorSetScaleTransX.isRunning) {
                isClickStart = true
                return@setOnClickListener
            }
            go2aty()
        }
        initAnim()
    }

    /**
     * Types 0, 1, 2, 4, 5 and 6 open MainActivity and type 3 opens MouldControlJCBPActivity; any
     * other type leaves the screen as it is. The BLE helper is destroyed before leaving.
     */
    private fun go2aty() {
        isClickStart = false
        JcbpBleHelper.get().destroy()
        when (mSuitType) {
            0, 1, 2, 4, 5, 6 -> {
                startActivity<MainActivity>()
            }
            3 -> {
                startActivity<MouldControlJCBPActivity>()
            }
            else -> {

            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs each time focus comes back; initAnim clears old listeners first, so only one
            // end listener is ever attached.
            initAnim()
        }
    }

    var objectAnimator: ObjectAnimator? = null
    private val animatorSetScaleTransX = AnimatorSet()
    private val animatorSetAlpha = AnimatorSet()
    private fun getAnimatorSet(view: View): AnimatorSet {
        val objectAnimatorScaleX =
            ObjectAnimator.ofFloat(view, "scaleX", 0.7F, 1.0F, 1.1F, 1.0F)
        val objectAnimatorScaleY =
            ObjectAnimator.ofFloat(view, "scaleY", 0.7F, 1.0F, 1.1F, 1.0F)
        val objectAnimatorTransX =
            ObjectAnimator.ofFloat(
                view, "translationX", -1 * (view.x + view.width), 0F
            )
        // The slide runs together with a scale that overshoots (0.7 to 1.1, then back to 1.0) over
        // one second, slowing toward the end.
        animatorSetScaleTransX.apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
            play(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorTransX)
        }
        return animatorSetScaleTransX
    }

    private fun getAnimatorAlpha(): AnimatorSet {
        var objectAnimatorScaleX =
            ObjectAnimator.ofFloat(binding.tvSuitName, "scaleX", 0.8F, 1.0F, 1.05F, 1.0F)
        var objectAnimatorScaleY =
            ObjectAnimator.ofFloat(binding.tvSuitName, "scaleY", 0.8F, 1.0F, 1.05F, 1.0F)
        var objectAnimatorScaleX2 =
            ObjectAnimator.ofFloat(binding.ivSuitLogo, "scaleX", 0.8F, 1.0F, 1.05F, 1.0F)
        var objectAnimatorScaleY2 =
            ObjectAnimator.ofFloat(binding.ivSuitLogo, "scaleY", 0.8F, 1.0F, 1.05F, 1.0F)
        var objectAnimatorAlpha =
            ObjectAnimator.ofFloat(binding.tvSuitName, "alpha", 0.0F, 1.0F)
        var objectAnimatorAlpha2 =
            ObjectAnimator.ofFloat(binding.ivSuitLogo, "alpha", 0.0F, 1.0F)
        // The name and logo fade in from transparent and scale from 0.8 with a small overshoot,
        // speeding up over one second, at the same time as the device animation.
        animatorSetAlpha.apply {
            duration = 1000
            interpolator = AccelerateInterpolator()
            play(objectAnimatorScaleX).with(objectAnimatorScaleY)
                .with(objectAnimatorScaleX2).with(objectAnimatorScaleY2)
                .with(objectAnimatorAlpha).with(objectAnimatorAlpha2)
        }
        return animatorSetAlpha
    }

    private fun initAnim() {
        animatorSetScaleTransX.removeAllListeners()
        animatorSetScaleTransX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // a start click made during the animation is carried out once it ends
                if (isClickStart && this@SuitListActivityNew.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    go2aty()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    private fun showBigDevice(suitInfo: SuitInfo, withAnimation: Boolean = true) {
        Log.d(TAG, "showBigDevice: $suitInfo")
        // The views are not touched once the activity is going away.
        if (isDestroyed || isFinishing) return
        binding.ivDevice.load("https://files.example${suitInfo.banner}")
        // The old logo is cleared first, so a suit with no logo path, or one only a single
        // character long, shows no stale image.
        binding.ivSuitLogo.setImageDrawable(null)
        if (suitInfo.logo.length > 1) {
            binding.ivSuitLogo.load("https://files.example${suitInfo.logo}")
        }
        binding.tvSuitName.text = suitInfo.name
        // The shown suit is saved as the current one even when it is only shown by default after a
        // data refresh.
        mSuitType = suitInfo.type
        mSuitId = suitInfo.cacheId
        // Data refreshes pass false, so the list updates without animating.
        if (!withAnimation) return
        animatorSetScaleTransX.start()
        getAnimatorAlpha().start()
    }

    override fun showSuitList(data: MutableList<SuitInfo>) {
        hideLoading()
        updateView(data)
        // The cache is written only after a successful fetch.
        updateDB(data)
    }

    private fun addTestDevice(data: MutableList<SuitInfo>) {
        val suitInfo = SuitInfo()
        suitInfo.type = 2
        suitInfo.name = "电池盒"
        suitInfo.cacheId = "1542844236904521712"
        suitInfo.banner = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
        suitInfo.logo = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
        suitInfo.pic = "/upload/20210623/aa57db59b5f8490aad2aba75849c33a7.jpg"
        data.add(0, suitInfo)
    }

    override fun showSuitListError() {
        val list = loadDB()
        // The cached list is used when the request fails; the toast appears only when there is no
        // cache either.
        if (list.isNotEmpty()) {
            updateView(list)
        } else {
            val toast: Toast =
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT)
            toast.show()
        }
        hideLoading()
    }

    private fun updateDB(data: MutableList<SuitInfo>) {
        //更新缓存
        LitePal.deleteAll(SuitInfo::class.java)
        LitePal.saveAll(data)
    }

    private fun loadDB(): MutableList<SuitInfo> {
        val findAll = LitePal.findAll(SuitInfo::class.java)
        return findAll
    }

    /**
     * Rebuilds the beans with only the first item marked chosen. The suit at currentPosition is
     * shown without animation if that index still exists in the new data.
     */
    private fun updateView(data: List<SuitInfo>) {
        originData.clear()
        data.forEachIndexed { index, suitInfo ->
            originData.add(SuitInfoBean(index == 0, suitInfo))
        }
        //默认数据
        if (currentPosition < originData.size) {
            showBigDevice(originData[currentPosition].suitInfo, false)
        }
        mSuitAdapter?.setList(originData)
    }

    override fun onDestroy() {
        // Releases the BLE helper when the activity ends, as the setting and start paths also do
        // before leaving.
        JcbpBleHelper.get().destroy()
        super.onDestroy()
    }
}
