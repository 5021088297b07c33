/*
 * Base for the app's dialogs: the constructor sets up a transparent, dimmed, centered window whose
 * width is the screen's shorter side, and onCreate inflates the subclass's binding, sets it as
 * content and then calls onViewCreated, where subclasses wire their views.
 */
package com.ixtania.syrobot.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import com.ixtania.syrobot.util.common.DisplayUtil

abstract class BaseDialog<T : ViewBinding>(context: Context) : Dialog(context) {

    /**
     * Set once in onCreate.
     */
    private lateinit var _binding: T
    protected val binding: T get() = _binding

    init {
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置主窗体背景透明
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置变暗得窗体背景色：
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        //设置窗体变暗透明度1.0表示完全不透明,0.0表示完全透明
        window?.setDimAmount(0.6f)
        // Zero padding lets the content fill the width set below.
        window!!.decorView.setPadding(0, 0, 0, 0)
        //获得窗体的属性
        val lp = window!!.attributes
        //窗体的高度自动适配
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        //窗体的重心
        lp.gravity = Gravity.CENTER
        //窗体的宽度
        val screenWidth = DisplayUtil.getScreenWidth(context)
        val screenHeight = DisplayUtil.getScreenHeight(context)
        // A 1920x1080 screen gives 1080, so the dialog fits in either orientation.
        lp.width = if (screenWidth >= screenHeight) screenHeight else screenWidth
        //将属性设置给对话框布局
        window!!.attributes = lp
    }

    abstract fun getViewBinding(): T

    // 视图设置完成后回调
    abstract fun onViewCreated()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getViewBinding() inflates a new binding on every call, so it is called once and kept here;
        // binding throws until onCreate has run.
        _binding = getViewBinding()
        setContentView(binding.root)
        // Runs after setContentView, so subclasses can use binding and the window freely here.
        onViewCreated()
    }

    @Suppress("unused")
    var contentView: View? = null
        private set

    /**
     * Only the View overload is overridden to record contentView.
     */
    override fun setContentView(view: View) {
        this.contentView = view
        super.setContentView(view)
    }

}
