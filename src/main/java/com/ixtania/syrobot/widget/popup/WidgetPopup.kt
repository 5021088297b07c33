/*
 * A popup that lists widget choices in a wrapping flexbox grid. onViewCreated builds a fixed list
 * of 44 entries: eleven tags, each in colors 1 to 4. It wires the buttons and gives the list to a
 * WidgetAdapter. A tap toggles an entry's selected flag, and a long press stores the entry's tag
 * in chosenWidgetId for callers to read. The popup slides in from the right and leaves downward.
 */
package com.ixtania.syrobot.widget.popup

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.ixtania.syrobot.R
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class WidgetPopup(context: Context) : BasePopupWindow(context) {
    /**
     * Nullable because it is created in onViewCreated rather than at construction. The listeners
     * use !! because they can only run after it has been assigned.
     */
    private var adapter: WidgetAdapter? = null
    /**
     * 0 means no entry has been long-pressed yet. It is reset each time onViewCreated runs, and
     * only this class can set it.
     */
    var chosenWidgetId = 0
        private set

    init {
        setContentView(R.layout.view_popup_widget)
    }


    @SuppressLint("WrongConstant")
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        chosenWidgetId = 0
        val iv_back: ImageButton = findViewById(R.id.iv_back)
        val ibtn_control: ImageButton = findViewById(R.id.ibtn_control)
        val ibtn_display: ImageButton = findViewById(R.id.ibtn_display)
        val rcv_widget: RecyclerView = findViewById(R.id.rcv_widget)
        // Lays entries out in rows that wrap, centers them within each line, and spreads the spare
        // space around them.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.CENTER
            justifyContent = JustifyContent.SPACE_AROUND
        }
        rcv_widget.layoutManager = layoutManager
        // Each entry's itemType is the first two digits of its tag, e.g. 22 with 221, so the
        // adapter finds the right layout. List order is display order, so 224 and 442 come last.
        val data = mutableListOf<MultipleItem>()
        data.add(MultipleItem(22, 221,1,false))
        data.add(MultipleItem(22, 221,2,false))
        data.add(MultipleItem(22, 221,3,false))
        data.add(MultipleItem(22, 221,4,false))
        data.add(MultipleItem(22, 222,1,false))
        data.add(MultipleItem(22, 222,2,false))
        data.add(MultipleItem(22, 222,3,false))
        data.add(MultipleItem(22, 222,4,false))
        data.add(MultipleItem(22, 223,1,false))
        data.add(MultipleItem(22, 223,2,false))
        data.add(MultipleItem(22, 223,3,false))
        data.add(MultipleItem(22, 223,4,false))
        data.add(MultipleItem(21, 211,1,false))
        data.add(MultipleItem(21, 211,2,false))
        data.add(MultipleItem(21, 211,3,false))
        data.add(MultipleItem(21, 211,4,false))
        data.add(MultipleItem(23, 231,1,false))
        data.add(MultipleItem(23, 231,2,false))
        data.add(MultipleItem(23, 231,3,false))
        data.add(MultipleItem(23, 231,4,false))
        data.add(MultipleItem(44, 441,1,false))
        data.add(MultipleItem(44, 441,2,false))
        data.add(MultipleItem(44, 441,3,false))
        data.add(MultipleItem(44, 441,4,false))
        data.add(MultipleItem(52, 521,1,false))
        data.add(MultipleItem(52, 521,2,false))
        data.add(MultipleItem(52, 521,3,false))
        data.add(MultipleItem(52, 521,4,false))
        data.add(MultipleItem(25, 251,1,false))
        data.add(MultipleItem(25, 251,2,false))
        data.add(MultipleItem(25, 251,3,false))
        data.add(MultipleItem(25, 251,4,false))
        data.add(MultipleItem(25, 252,1,false))
        data.add(MultipleItem(25, 252,2,false))
        data.add(MultipleItem(25, 252,3,false))
        data.add(MultipleItem(25, 252,4,false))
        data.add(MultipleItem(22, 224,1,false))
        data.add(MultipleItem(22, 224,2,false))
        data.add(MultipleItem(22, 224,3,false))
        data.add(MultipleItem(22, 224,4,false))
        data.add(MultipleItem(44, 442,1,false))
        data.add(MultipleItem(44, 442,2,false))
        data.add(MultipleItem(44, 442,3,false))
        data.add(MultipleItem(44, 442,4,false))
        iv_back.setOnClickListener {
            dismiss()
        }
        ibtn_control.setOnClickListener {
            // Scrolls back to the first entry.
            rcv_widget.smoothScrollToPosition(0)
        }
        ibtn_display.setOnClickListener {
            // With 44 entries this targets index 39, the last of the 224 entries near the end of
            // the list.
            rcv_widget.smoothScrollToPosition(adapter!!.data.size - 5)
        }
        // Assigned after the button listeners are set, but those listeners only run on a click, by
        // which time this is set.
        adapter = WidgetAdapter(data)
        // The lambda's adapter parameter shadows the field. data is the same list the adapter
        // holds, so flipping selected and notifying that position rebinds the one row.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            Log.d(TAG, "onItemClick:$position")
            data[position].selected=!data[position].selected
                adapter.notifyItemChanged(position)
        }
        adapter!!.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ): Boolean {
                // Stores the tag, not the position. So 221 in color 1 and 221 in color 3 both give
                // 221.
                chosenWidgetId = data[position].tag
                Log.d(TAG, "onItemLongClick:  $chosenWidgetId")
                // Returning false leaves the long press unconsumed. Android may then also deliver
                // a click on release, which toggles selected.
                return false
            }
        })
        rcv_widget.adapter = adapter
    }

    /**
     * The popup enters by translating in from the right edge.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_RIGHT)
            .toShow()
    }

    /**
     * The popup leaves by translating toward the bottom.
     */
    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toDismiss()
    }

    override fun onDismiss() {

        super.onDismiss()
    }

    companion object {
        /**
         * Log tag for the click and long-click messages.
         */
        private const val TAG = "WidgetPopup"
        private const val TEST = 15
    }
}
