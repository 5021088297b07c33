/*
 * Keeps the system splash screen up until the view model reports ready, fades it out, then plays
 * an intro animation on the activity's own views before routing onward. Routing runs through
 * checkInit, which is reached from two callers: the end of the intro animation set and a 3100 ms
 * main-thread timer. Each caller sets viewModel.isFinish right after its call, so only the first
 * caller does anything. checkInit shows the privacy dialog when isFirst is false; otherwise it
 * opens the main list screen, first fetching user info when a token is stored.
 */
package com.ixtania.syrobot.feature.splash

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.animation.doOnEnd
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.view.WindowCompat

import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.ActivityManager
import com.ixtania.syrobot.databinding.SplashScreenActivityBinding
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference

import org.jetbrains.anko.startActivity

class SplashScreenActivity : AppCompatActivity() {

    private lateinit var splashScreen: SplashScreen
    private val viewModel: SplashScreenViewModel by viewModels()
    private var privacyDialog:PrivacyDialog?=null
    /**
     * An empty token skips the user-info request in checkInit and goes straight to the main
     * screen.
     */
    private val token by Preference.string("token")
    /**
     * While this is false, checkInit only shows the privacy dialog and never navigates.
     */
    private val isFirst by  Preference.boolean("isFirst")
    private val language by Preference.string(
        "com.miveria.base.LANGUAGE",
        App.defLanguage
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered here and removed again in onDestroy, so the manager's view of live activities
        // stays paired.
        ActivityManager.get().onCreate(this)
        // installSplashScreen must run before super.onCreate for the splash theme to be applied.
        splashScreen = installSplashScreen()
        // The system splash stays drawn for as long as this lambda returns true, i.e. until
        // viewModel.isReady turns true.
        splashScreen.setKeepOnScreenCondition {
            !viewModel.isReady
        }

        super.onCreate(savedInstanceState)
        val binding = SplashScreenActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //检测屏蔽初始化完成之前返回键
            }
        })
        // Runs when the system splash is about to leave: it fades the splash view out over 200 ms,
        // and only when that fade ends does the intro animation start.
        splashScreen.setOnExitAnimationListener { splashScreenViewProvider ->
            Log.d(
                "TAG",
                "onCreate: ${getIconAnimationRemainingDurationMillis(splashScreenViewProvider)}"
            )
            // 透明度渐隐动画
            val alphaAnimator = ObjectAnimator.ofFloat(
                splashScreenViewProvider.view,
                View.ALPHA,
                1f, // 起始透明度
                0f  // 结束透明度
            ).apply {
                interpolator = AnticipateInterpolator()
                duration = 200L
                doOnEnd {
                    playSecondAnimation(binding.bgView,binding.ivCada,binding.ivLogo)
                    // The splash view is removed only after it has faded to fully transparent, so
                    // it never vanishes abruptly.
                    splashScreenViewProvider.remove()
                    Log.d("TAG", "onCreate: alphaAnimator")
                }
                startDelay = 0L
            }

            //播放透明度动画
            alphaAnimator.start()
        }
        // Fallback route: if the 1000 ms intro set has already ended, isFinish is true and this
        // checkInit returns at once; otherwise this timer routes and the later animation end does
        // nothing.
        Handler(Looper.getMainLooper()).postDelayed({
            checkInit()
            viewModel.isFinish = true
        },3100)
    }

    private fun checkInit() {
        // Guard that lets only the first of the two callers act.
        if(viewModel.isFinish) return
        // Prevents a second privacy dialog from stacking on one already shown.
        if(privacyDialog?.isShowing == true) return
        if(!isFirst){
            privacyDialog = PrivacyDialog(this, language, true)
            privacyDialog?.showDialog(this)
            // Navigation is left to the dialog; this method stops here.
            return
        }
        if (token.isEmpty()) {
            // Token 为空，跳转到主页
            go2Main()
        } else {
            // The onError path toasts any message and still opens the main screen, so a failed
            // fetch never blocks the splash.
            viewModel.getUserInfo(onSuccess = {
                App.userInfo = it
                go2Main()
            }, onError = {
                it?.message?.let {
                    Toast.makeText(
                        this,
                        it,
                        Toast.LENGTH_SHORT
                    ).apply {
                        show()
                    }
                }
                go2Main()
            })
        }
    }
    /**
     * Finishing the splash keeps Back from returning to it, and the fade pair replaces the default
     * transition.
     */
    private fun go2Main(){
        startActivity<SuitListActivityNew>()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
    /**
     * 计算当前SplashScreen图标动画剩余时长（毫秒）
     * @param provider 动画提供者
     * @return 剩余动画时长（毫秒）
     */
    private fun getIconAnimationRemainingDurationMillis(provider: SplashScreenViewProvider): Long {
        // 图标动画已播放时长（不小于0）
        val elapsed = (System.currentTimeMillis() - provider.iconAnimationStartMillis).coerceAtLeast(0)

        // 剩余时间 = 图标动画时长 - 已播放时长
        return provider.iconAnimationDurationMillis - elapsed
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made at the start of onCreate.
        ActivityManager.get().onDestroy(this)
    }

    /**
     * Starts five animations together: background and Cada fade in over 500 ms, Cada scales from
     * 0.1 to 1 over 500 ms, Cada slides left over 1000 ms, and the logo fades in last.
     */
    private fun playSecondAnimation(bgView:View,cadaView: View,logoView:View) {
        // 背景透明度动画
        val bgAlpha = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener { v ->
                bgView.alpha = v.animatedFraction.coerceIn(0f,1f)
            }
        }
        // Cada向左平移动画
        val moveLeft = ObjectAnimator.ofFloat(cadaView, "translationX",  -(resources.displayMetrics.widthPixels / 6f)).apply {
            // The slide distance is a sixth of the screen width, e.g. -180 px on a 1080 px screen.
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
        }

        // Cada透明度动画
        val cadaAlpha = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener { v ->
                cadaView.alpha = v.animatedFraction.coerceIn(0f,1f)
            }
        }

        // Cada缩放动画
        val scaleX = ObjectAnimator.ofFloat(cadaView, "scaleX", 0.1f, 1f)
        val scaleY = ObjectAnimator.ofFloat(cadaView, "scaleY", 0.1f, 1f)
        val scaleAnim = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 500
        }
        // Logo渐现动画（启动最晚）
        val logoAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            addUpdateListener { v ->
                val progress = v.animatedFraction
                // The logo stays hidden for the first 40% (400 ms), then maps the remaining 0.6
                // onto 0..1, e.g. fraction 0.7 gives alpha (0.7-0.4)/0.6 = 0.5.
                logoView.alpha = if (progress > 0.4f) {
                    val correctedProgress = (progress - 0.4f) / 0.6f
                    correctedProgress.coerceIn(0f, 1f)
                } else {
                    0f
                }
            }
        }
        // 主动画集合
        AnimatorSet().apply {
            // The set ends when its longest children end, after 1000 ms.
            playTogether(bgAlpha, cadaAlpha, moveLeft, logoAnim, scaleAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // The second route trigger, paired with the timer in onCreate through the isFinish
                // flag.
                override fun onAnimationEnd(animation: Animator) {
                    checkInit()
                    viewModel.isFinish = true
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }.start()
    }
}
