/*
 * Shows a paged set of four instruction images in a ViewPager, with a SeekBar, arrow buttons and a
 * page counter kept in step with the pager. init chooses drawable ids from the stored suit type
 * and language, then initPage builds one empty PhotoView per id and attaches the pager. Every
 * SeekBar progress change goes through onProgressChanged to selectImage, which moves the pager and
 * loads that page's drawable. Pager swipes write back to the SeekBar, so both paths end in the
 * same place.
 */
package com.ixtania.syrobot.ui.programme

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.miveria.base.ext.onClick
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.luck.picture.lib.photoview.PhotoView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ActivityProgramDetailsBinding
import com.ixtania.syrobot.mvp.BaseActivity

class ProgramDetailsActivity : BaseActivity<ActivityProgramDetailsBinding>(), SeekBar.OnSeekBarChangeListener {
    override fun getViewBinding(): ActivityProgramDetailsBinding =
        ActivityProgramDetailsBinding.inflate(layoutInflater)
    lateinit var id: String
    /**
     * Drawable resource ids in display order, indexed the same as the pager pages and SeekBar
     * progress.
     */
    private var instructList: Array<Int>? = null
    private var mAdapter: MyViewPagerAdapter? = null

    /**
     * Read from the stored "suitType" preference: 0 selects the middle image set, 1 or 2 the
     * double set.
     */
    private var mSuitType: Int by Preference.int("suitType")

    override fun init() {
        showLoading()
        binding.apply {
            ivLeft.onClick {
                val progress: Int = binding.seekBar.progress
                if (progress > 0) {
                    binding.seekBar.progress = progress - 1
                }
            }
            ivRight.onClick {
                val progress: Int = binding.seekBar.progress
                // Stops at max, which initPage sets to the last page index.
                if (progress != binding.seekBar.max) {
                    binding.seekBar.progress = progress + 1
                }
            }
            // Images exist only for Chinese and Thai; everything else falls back to English
            var language = getLanguage()
            if (getLanguage() != LanguageUtil.LanguageType.CHINESE.language && getLanguage() != LanguageUtil.LanguageType.THAILAND.language) {
                language = LanguageUtil.LanguageType.ENGLISH.language
            }
            seekBar.setOnSeekBarChangeListener(this@ProgramDetailsActivity)
            when(mSuitType){
                0 -> {
                    instructList = arrayOf(
                        getIdentifier("instruct_middle_01_${language}"),
                        getIdentifier("instruct_middle_02_${language}"),
                        getIdentifier("instruct_middle_03_${language}"),
                        getIdentifier("instruct_middle_04_${language}"),
                    )
                }
                1,2 -> {
                    instructList = arrayOf(
                        getIdentifier("instruct_double_01_${language}"),
                        getIdentifier("instruct_double_02_${language}"),
                        getIdentifier("instruct_double_03_${language}"),
                        getIdentifier("instruct_double_04_${language}"),
                    )
                }
            }
            initPage()
        }
    }

    private fun getIdentifier(name: String): Int {
        // Resolves a drawable by name in this app's package and returns its resource id.
        return resources.getIdentifier(name, "drawable", packageName)
    }

    private fun initPage() {
        val list: ArrayList<View> = ArrayList()
        showLoading()
        instructList?.apply {
            for (i in indices) {
                // Only the id count is used here; the drawable itself is loaded later by
                // selectImage.
                val id = instructList!![i]
                val imageView = PhotoView(this@ProgramDetailsActivity)
                imageView.onClick {
                    // Tapping an image toggles the title bar and bottom bar together; INVISIBLE
                    // keeps their layout space, so the image does not move.
                    if (binding.titleBar.visibility == View.INVISIBLE) {
                        binding.titleBar.visibility = View.VISIBLE
                        binding.viewBottom.visibility = View.VISIBLE
                    } else {
                        binding.titleBar.visibility = View.INVISIBLE
                        binding.viewBottom.visibility = View.INVISIBLE
                    }
                }
                list.add(imageView)
            }
            hideLoading()
            mAdapter = MyViewPagerAdapter(list)
            binding.viewPage.adapter = mAdapter!!
            binding.viewPage.currentItem = 0
            // Progress is already 0 here, so no change callback fires; the explicit selectImage
            // call below loads the first image.
            binding.seekBar.progress = 0
            // For four images, max is 3 and the counter reads "1  / 4".
            binding.seekBar.max = instructList!!.size - 1
            binding.tvNumber.text =
                (binding.seekBar.progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
            selectImage(binding.seekBar.progress)
            binding.viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // A swipe updates the SeekBar, which calls onProgressChanged and then
                    // selectImage, so the new page gets its image.
                    binding.seekBar.progress = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }


    /**
     * Pages are the prebuilt views in mListViews, reused as they move on and off screen.
     */
    inner class MyViewPagerAdapter(private val mListViews: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only detaches the view from the container; it stays in the list for reuse.
            container.removeView(mListViews[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            // The view is its own page key, matched by identity in isViewFromObject.
            return mListViews[position]
        }

        override fun getCount(): Int = mListViews.size

        /**
         * Lets selectImage reach the page view by index.
         */
        fun getPositionView(position: Int): View = mListViews[position]

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        binding.tvNumber.text =
            (progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
        selectImage(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Resets the thumb drawable once a drag ends.
        binding.seekBar.thumb = ContextCompat.getDrawable(this, R.drawable.seekbar_thumb)
    }

    private fun selectImage(position: Int) {
        binding.viewPage.currentItem = position
        mAdapter?.apply {
            val positionView: View = getPositionView(position)
            if (positionView is PhotoView) {
                val photoView = positionView
                // Images are set only when a page is selected, so a page stays blank until it has
                // been shown once.
                photoView.setImageResource(instructList!![position])
            }
        }
    }
}
