/*
 * Base activity for a screen built from a ViewBinding. In onCreate it registers with
 * ActivityManager, inflates the binding from getViewBinding and sets it as the content view. It
 * then wires the title bar, emits CREATE, adds a centered loading spinner and finally calls init
 * and setEvent, in that order. Every lifecycle callback pushes its matching ActivityEvent onto
 * lifecycleSubject after calling super. attachBaseContext applies the stored language, and
 * applyOverrideConfiguration keeps the base configuration for everything except uiMode.
 */
package com.ixtania.syrobot.mvp

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.miveria.base.base.ActivityManager
import com.miveria.base.ext.onClick
import com.miveria.base.util.DisplayUtil
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.RotateLoading
import com.ixtania.syrobot.widget.TitleBar
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject

/**
 * BaseActivity
 */
abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(), IView {

    /**
     * Assigned only when the view with id titleBar is a TitleBar; reading it in any other case
     * throws UninitializedPropertyAccessException.
     */
    lateinit var backButton: ImageButton

    private lateinit var _binding: T

    /**
     * Throws until onCreate has assigned the binding, so subclasses must not read it before
     * getViewBinding has returned.
     */
    val binding: T get() = _binding
    lateinit var rotateLoading: RotateLoading

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so late subscribers still
     * see the current lifecycle state.
     */
    val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()

    /**
     * Read through a preference with App.defLanguage as the fallback. attachBaseContext uses it,
     * and that runs before onCreate.
     */
    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.get().onCreate(this)
        _binding = getViewBinding()
        setContentView(binding.root)
        // This is null when the layout has no titleBar, which is why both of the following blocks
        // use safe calls.
        val titleBarView = findViewById<View>(R.id.titleBar)
        (titleBarView as? TitleBar)?.apply {
            setTitle(title)
                .apply {
                    setTextColor(ContextCompat.getColor(this@BaseActivity, R.color.color_h1))
                    textSize = 16f
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }

            // This button finishes the activity directly and skips onBackPressed.
            backButton = addLeftImageButton(R.drawable.icon_back_selector)
                .apply {
                    onClick {
                        finish()
                    }
                }
        }

        // Unlike the TitleBar button above, an iv_back view inside the title bar goes through
        // onBackPressed.
        titleBarView?.findViewById<View>(R.id.iv_back)?.onClick {
            onBackPressed()
        }

        lifecycleSubject.onNext(ActivityEvent.CREATE)

        // The spinner is added here, before init, so that init and setEvent can already call
        // showLoading.
        initLoading()

        init()
        setEvent()
    }

    private fun initLoading() {
        rotateLoading = RotateLoading(this)
        // An 80dp square is laid over the existing content, centered by the FrameLayout gravity.
        addContentView(
            rotateLoading, FrameLayout.LayoutParams(DisplayUtil.dp2px(this, 80), DisplayUtil.dp2px(this, 80)).apply { gravity = Gravity.CENTER })
    }

    override fun showLoading() {
        rotateLoading.start()
    }

    override fun hideLoading() {
        rotateLoading.stop()
    }

    /**
     * 自定义属性、函数
     */
    abstract fun getViewBinding(): T

    abstract fun init()

    open fun setEvent() {}


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    /**
     * The override takes the base context's configuration, which carries the applied language, and
     * keeps only its own uiMode (for example night mode).
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        // Runs after the DESTROY event, so subscribers are notified before the activity is
        // deregistered.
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
