/*
 * Base for view-binding screens. onCreate turns off decor fitting, inflates the binding, pads the
 * root by the status bar height, styles an optional TitleBar, emits CREATE and adds a centered
 * spinner. It then calls init() and then setEvent(). Later lifecycle callbacks push START, RESUME,
 * PAUSE, STOP and DESTROY into lifecycleSubject and tell ActivityManager about resume and destroy.
 * The locale is taken from the stored language in attachBaseContext. Two loading indicators exist:
 * the overlay RotateLoading (showLoading and hideLoading) and a LoadingDialog created on first
 * use.
 */
package com.ixtania.syrobot.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.shared.LoadingDialog
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.TitleBar
import com.ixtania.syrobot.widget.loading.RotateLoading
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(), IView {

    /**
     * Assigned in onCreate before setContentView; reading binding earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: T
    val binding: T get() = _binding
    /**
     * A BehaviorSubject replays the latest event, so a late subscriber still learns the current
     * lifecycle stage.
     */
    val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()
    /**
     * Only assigned when the layout holds a TitleBar with id titleBar; reading it otherwise
     * throws.
     */
    lateinit var backButton: ImageButton
    private var loadingDialog: LoadingDialog? = null
    val language: String by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    fun showLoadingDialog() {
        // Skips showing a dialog on a window that is going away.
        if (isFinishing || isDestroyed) return
        if (loadingDialog == null) loadingDialog=LoadingDialog(this)
        if (loadingDialog?.isShowing == false) loadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        Log.d("TAG", "dismissLoadingDialog: ")
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With decor fitting off, content draws under the system bars, so the insets listener
        // below is what keeps it clear of the status bar.
        WindowCompat.setDecorFitsSystemWindows(window,false) // 或true，取决于你的需求
        ActivityManager.get().onCreate(this)
        _binding = getViewBinding()
        setContentView(binding.root)

        // 请确保这个ViewGroup是所有其他视图的父级
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            // 获取状态栏的inset
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())

            // 设置视图的padding, 以确保内容不被状态栏遮挡
            view.setPadding(0, statusBarInsets.top, 0, 0)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        val titleBar = findViewById<View>(R.id.titleBar)
        // The view may be missing or of another type; either way styling and the back button are
        // skipped.
        if (titleBar != null && titleBar is TitleBar) {
            val textView = titleBar.setTitle(title)
            // 设置标题字体样式
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_h1))
            textView.setTextSize(16f) // Set text size
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)) // Set text style

            backButton = titleBar.addLeftImageButton(R.drawable.icon_back_selector)
            backButton.onClick {
                finish()
            }
        }

        // A separate view with id iv_back goes through onBackPressed, while backButton calls
        // finish() directly.
        titleBar?.findViewById<View?>(R.id.iv_back)?.onClick {
            onBackPressed()
        }

        lifecycleSubject.onNext(ActivityEvent.CREATE)
        initLoading()
        // init and setEvent run after the spinner is added, so subclasses may call showLoading
        // from them.
        init()
        setEvent()
    }

    private fun initLoading() {
        rotateLoading = RotateLoading(this)
        val layoutParams = FrameLayout.LayoutParams(
            DisplayUtil.dp2px(this, 80), DisplayUtil.dp2px(this, 80))
        layoutParams.gravity = Gravity.CENTER
        // addContentView stacks the spinner over binding.root instead of replacing it.
        addContentView(rotateLoading, layoutParams)
    }


    lateinit var rotateLoading: RotateLoading

    /**
     * rotateLoading is lateinit and set in onCreate, so calling this earlier throws.
     */
    override fun showLoading() {
        rotateLoading.start()
    }

    override fun hideLoading() {
        rotateLoading.stop()
    }

    override fun attachBaseContext(newBase: Context) {
        // The stored language, read through the Preference delegate, wraps the base context so
        // this activity's resources load in that locale.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            // The override takes the base context's configuration, keeping what attachBaseContext
            // set, and restores only the requested uiMode.
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    abstract fun getViewBinding():T


    abstract fun init()
    open fun setEvent() {}

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissLoadingDialog()
        // DESTROY is emitted after super.onDestroy, so subscribers tied to it end after the
        // framework teardown.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        ActivityManager.get().onDestroy(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
        ActivityManager.get().onResume(this)
    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(ActivityEvent.STOP)
    }

    override fun onPause() {
        super.onPause()
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
    }
}
