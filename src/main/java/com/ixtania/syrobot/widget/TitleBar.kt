/*
 * Builds a title bar on a RelativeLayout with a centred single-line title and buttons stacked in
 * from the left and right edges. Each add call places the new view next to the previous one on its
 * side by id, so call order sets screen order. The title view is created on first setTitle, and
 * all pieces are sized from one cached dimension.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.ResUtil

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0): RelativeLayout(context, attrs, defaultStyle) {

    companion object {
        private const val DEFAULT_VIEW_ID = -1
    }

    private var titleView: TextView? = null
    private var leftViewList = ArrayList<View>()
    private var rightViewList = ArrayList<View>()
    /**
     * Holds the id of the last view added on that side, or DEFAULT_VIEW_ID while that side is
     * empty; the next view on the side anchors to it.
     */
    private var leftLastViewId = DEFAULT_VIEW_ID
    private var rightLastViewId = DEFAULT_VIEW_ID
    private var titleBarHeight = -1

    fun setTitle(title: CharSequence): TextView {
        val titleView = getTitleView()
        titleView.text = title
        return titleView
    }

    /**
     * The view is created and added only once, so repeated setTitle calls just change the text.
     */
    private fun getTitleView(): TextView {
        var textView = titleView
        if (textView == null) {
            textView = TextView(context)
            titleView = textView
            textView.gravity = Gravity.CENTER
            textView.isSingleLine = true
            textView.ellipsize = TextUtils.TruncateAt.MIDDLE
            addView(textView, generateTitleViewLayoutParams())
        }
        return textView
    }

    /**
     * viewId becomes the button's id and the anchor for the next left view.
     */
    fun addLeftImageButton(drawableId: Int = R.mipmap.ic_back, viewId: Int = View.generateViewId()): ImageButton {
        val imageButton = generateTopBarImageButton(drawableId)
        addLeftView(imageButton, viewId, generateImageButtonLayoutParams())
        return imageButton
    }

    fun addRightImageButton(drawableId: Int, viewId: Int = View.generateViewId()): ImageButton {
        val imageButton = generateTopBarImageButton(drawableId)
        addRightView(imageButton, viewId, generateImageButtonLayoutParams())
        return imageButton
    }

    fun addRightTextButton(text: String, viewId: Int = View.generateViewId()): Button {
        val button = generateButton(text)
        addRightView(button, viewId, generateTextButtonLayoutParams())
        return button
    }

    /**
     * The first left view is pinned to the parent's left edge, and each later one goes right of
     * the previous, so A then B shows as [A][B]. With alignWithParent, RelativeLayout uses the
     * parent edge when the anchor cannot be found.
     */
    private fun addLeftView(view: View, viewId: Int, layoutParams: LayoutParams) {
        if (leftLastViewId == DEFAULT_VIEW_ID) {
            layoutParams.addRule(ALIGN_PARENT_LEFT)
        } else {
            layoutParams.addRule(RIGHT_OF, leftLastViewId)
        }
        layoutParams.alignWithParent = true
        this.leftLastViewId = viewId
        view.id = viewId
        leftViewList.add(view)
        addView(view, layoutParams)
    }

    /**
     * Mirrors addLeftView from the right edge inward, so A then B shows as [B][A].
     */
    private fun addRightView(view: View, viewId: Int, layoutParams: LayoutParams)  {
        if (rightLastViewId == DEFAULT_VIEW_ID) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT)
        } else {
            layoutParams.addRule(LEFT_OF, rightLastViewId)
        }
        layoutParams.alignWithParent = true
        this.rightLastViewId = viewId
        view.id = viewId
        rightViewList.add(view)
        addView(view, layoutParams)
    }

    private fun generateTopBarImageButton(resId: Int): AppCompatImageButton {
        return AppCompatImageButton(context).apply {
            background = ResUtil.getAttrDrawable(context, android.R.attr.selectableItemBackground)
            setImageResource(resId)
        }
    }

    /**
     * Strips the default minimum sizes and padding so the text and layout params set the size. A
     * minimum width equal to the bar height keeps short labels at least square.
     */
    private fun generateButton(text: String): AppCompatButton {
        return AppCompatButton(context).apply {
            background = ResUtil.getAttrDrawable(context, android.R.attr.selectableItemBackground)
            gravity = Gravity.CENTER
            minWidth = getTitleBarHeight()
            minHeight = 0
            minimumHeight = 0
            minimumWidth = 0
            setPadding(0, 0, 0, 0)
            setText(text)
        }
    }

    private fun generateImageButtonLayoutParams(): LayoutParams {
        return LayoutParams(getTitleBarHeight(), getTitleBarHeight())
    }

    private fun generateTextButtonLayoutParams(): LayoutParams {
       return LayoutParams(LayoutParams.WRAP_CONTENT, getTitleBarHeight())
    }

    private fun generateTitleViewLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, getTitleBarHeight())
    }
    
    /**
     * Reads the dimension once, truncated to whole pixels; -1 means it has not been read yet.
     */
    private fun getTitleBarHeight(): Int {
        if (titleBarHeight == -1) {
            titleBarHeight = resources.getDimension(R.dimen.titlebar_height).toInt()
        }
        return titleBarHeight
    }
}
