/*
 * Shows a paged series of instruction images, chosen by the stored suit type and the UI language,
 * with a seek bar, left and right arrows, a page counter and a ViewPager that stay in step. init
 * works out the drawable ids, and initPage then builds one PhotoView per id and wraps them in an
 * adapter. selectImage loads an image only into the page being shown. Seek bar changes move the
 * pager, and page swipes move the seek bar.
 */
package com.ixtania.syrobot.feature.program

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.photoview.PhotoView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.databinding.ActivityProgramDetailsBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference

class ProgramDetailsActivity : BaseActivity<ActivityProgramDetailsBinding>(), SeekBar.OnSeekBarChangeListener {

    lateinit var id: String

    /**
     * Read and written through the Preference delegate under the key "suitType".
     */
    private var mSuitType: Int by Preference.int("suitType")

    /**
     * Drawable resource ids, one per page; this stays null unless init matches a known suit type.
     */
    private var instructList: Array<Int?>? = null

    private var mAdapter: MyViewPagerAdapter? = null


    override fun getViewBinding(): ActivityProgramDetailsBinding {
        return ActivityProgramDetailsBinding.inflate(layoutInflater)
    }

    override fun init() {
        showLoading()
        binding.ivLeft.onClick {
            // Changing progress here fires onProgressChanged, which moves the pager and loads that
            // page's image.
            if (binding.seekBar.progress > 0) {
                var i = binding.seekBar.progress
                binding.seekBar.progress = --i
            }
        }
        binding.ivRight.onClick {
            if (binding.seekBar.progress != binding.seekBar.max) {
                var i = binding.seekBar.progress
                binding.seekBar.progress = ++i
            }
        }

        // Only Chinese and Thai have their own images; any other language uses the English set.
        // The code becomes the name suffix, as in "instruct_middle_01_" + language.
        val language: String =
            if (this.language == LanguageUtil.LanguageType.CHINESE.language || this.language == LanguageUtil.LanguageType.THAILAND.language) {
                this.language
            } else {
                LanguageUtil.LanguageType.ENGLISH.language
            }

        binding.seekBar.setOnSeekBarChangeListener(this)



        // Double motor and battery box share one image set. Any other suit type leaves
        // instructList null, so initPage builds no pages.
        when (mSuitType) {
            SUIT_TYPE_MIDDLE_RANK -> {
                instructList = arrayOf(
                    getIdentifier("instruct_middle_01_$language"),
                    getIdentifier("instruct_middle_02_$language"),
                    getIdentifier("instruct_middle_03_$language"),
                    getIdentifier("instruct_middle_04_$language")
                )
            }

            SUIT_TYPE_DOUBLE_MOTOR, SUIT_TYPE_BATTERY_BOX -> {
                instructList = arrayOf(
                    getIdentifier("instruct_double_01_$language"),
                    getIdentifier("instruct_double_02_$language"),
                    getIdentifier("instruct_double_03_$language"),
                    getIdentifier("instruct_double_04_$language")
                )
            }

            else -> {
            }
        }
        initPage()
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    private fun getIdentifier(name: String): Int {
        return resources.getIdentifier(name, "drawable", packageName)
    }

    private fun initPage() {
        val myViewPagers: MutableList<View> = ArrayList()
        showLoading()
        // Pages are only built once a known suit type has set the instructions
        if (instructList != null) {
            for (i in instructList!!.indices) {
                // Views are created empty; selectImage sets each image only when its page is
                // selected.
                val view = PhotoView(this)
                view.onClick {
                    // A tap on any image shows or hides the title bar and the bottom bar together.
                    if (binding.titleBar.visibility == View.INVISIBLE) {
                        binding.titleBar.visibility = View.VISIBLE
                        binding.viewBottom.visibility = View.VISIBLE
                    } else {
                        binding.titleBar.visibility = View.INVISIBLE
                        binding.viewBottom.visibility = View.INVISIBLE
                    }
                }

                myViewPagers.add(view)
            }
            hideLoading()
            mAdapter = MyViewPagerAdapter(myViewPagers)
            binding.viewPage.adapter = mAdapter
            binding.viewPage.currentItem = 0
            // Setting progress to its current value does not notify the listener, so the first
            // image is loaded by the explicit selectImage call below.
            binding.seekBar.progress = 0
            // With four images the range is 0..3, and the counter reads "1  / 4".
            binding.seekBar.max = instructList!!.size - 1
            binding.tvNumber.text = (binding.seekBar.progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
            selectImage(binding.seekBar.progress)
            binding.viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Feeds back to selectImage through onProgressChanged; this stops there
                    // because the pager is already on that page.
                    binding.seekBar.progress = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        binding.tvNumber.text = (progress + 1).toString() + "  / " + (binding.seekBar.max + 1)
        selectImage(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Resets the thumb drawable after each drag ends.
        binding.seekBar.thumb = ContextCompat.getDrawable(this, R.drawable.seekbar_thumb)
    }

    private fun selectImage(position: Int) {
        binding.viewPage.currentItem = position
        val view = mAdapter?.getPositionView(position)
        if (view is PhotoView) {
            // Images loaded earlier stay on their pages; only the current page's image is set
            // here.
            view.setImageResource(instructList!![position]!!)
        }
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem returns the view itself as the page
     * key, so isViewFromObject compares by identity.
     */
    inner class MyViewPagerAdapter(private val mListViews: List<View>) :
        PagerAdapter() {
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
         * Lets selectImage reach a page's view directly, without going through the pager.
         */
        fun getPositionView(position: Int): View {
            return mListViews[position]
        }
    }
}
