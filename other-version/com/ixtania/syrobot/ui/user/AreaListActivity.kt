/*
 * Shows international area codes so the user can pick one. On every resume it shows loading and
 * asks AreaPresenter for areas. A success uses the returned list and a failure uses a list parsed
 * from assets. Both go through formatAreaCode, which sorts in place, builds the side-bar letters,
 * fills the adapter and scrolls to the entry whose code came in the intent. Tapping a row stores
 * it in the area preference and closes the screen, and touching a side-bar letter jumps to the
 * first row of that letter.
 */
package com.ixtania.syrobot.ui.user

import com.miveria.base.bean.AreaBean
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.miveria.base.util.ReadAssetsJsonUtil
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.databinding.ActivityAreaListBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.widget.SideBar

class AreaListActivity : BaseActivity<ActivityAreaListBinding>(), AreaContract.View {

    // Stored as "code&name&nameEn"
    private var area by Preference.string("com.miveria.base.AREA")

    private val mAdapter: AreaListAdapter by lazy {
        AreaListAdapter()
    }

    override fun getViewBinding(): ActivityAreaListBinding {
        return ActivityAreaListBinding.inflate(layoutInflater)
    }

    override fun init() {
        mAdapter.setOnItemClickListener { _, _, i ->
            val bean = mAdapter.data[i]
            area = "${bean.internationalAreaCode}&${bean.name}&${bean.nameEn}"
            finish()
        }
        binding.recyclerView.adapter = mAdapter
        binding.sidebar.setTextView(binding.sbDialog)
        binding.sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Scrolls to the first row whose name starts with the touched letter.
                val position = getHeadPosition(s!!)
                if (position != -1) {
                    binding.recyclerView.scrollToPosition(position)
                }
            }
        })
    }

    override fun getAreaSuccess(areaBeans: MutableList<AreaBean>) {
        formatAreaCode(areaBeans)
        hideLoading()
    }

    override fun getAreaError() {
        formatAreaCode(ReadAssetsJsonUtil.parseNoHeaderJArray(this))
        hideLoading()
    }

    /**
     * Reloading in onResume refetches the list and shows loading each time the screen comes back
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        mPresenter.getArea()
    }

    private fun formatAreaCode(areaBeans: MutableList<AreaBean>) {
        // sortWith sorts in place, so list and areaBeans are the same object, and the code search,
        // side bar and adapter below all see the sorted order.
        val list = getSortedCountryOrRegionList(areaBeans)
        Logger.d(list)
        var mStartScrollIndex = 0
        // If several entries share the code, the last match wins because the loop never stops
        // early. With no match, or no extra, the list stays at the top.
        if (intent.getStringExtra(CODE_EXTRA) != null) {
            areaBeans.forEachIndexed { index, bean ->
                if (bean.internationalAreaCode == intent.getStringExtra(CODE_EXTRA)) {
                    mStartScrollIndex = index
                }
            }
        }
        // The side-bar letters follow the sorted rows, so they appear in the same order as the
        // groups.
        binding.sidebar.setB(getSideBarSortShowItemArray(areaBeans))
        mAdapter.setList(areaBeans)
        mAdapter.recyclerView.scrollToPosition(mStartScrollIndex)
    }

    // "@" entries go first, "#" entries last, the rest by name
    private fun getSortedCountryOrRegionList(countryOrRegionList: MutableList<AreaBean>): MutableList<AreaBean> {
        // Example: an entry grouped "B" against one grouped "#" gives -1, so "B" comes first, and
        // two "#" entries compare as 0. Two letter entries are ordered by the full name string, so
        // "Albania" comes before "Brazil".
        countryOrRegionList.sortWith { o1: AreaBean, o2: AreaBean ->
            when {
                getSortLetters(o1) == "@" -> {
                    -1
                }
                getSortLetters(o2) == "#" -> {
                    if (getSortLetters(o1) == "#") 0 else -1
                }
                getSortLetters(o1) == "#" -> {
                    1
                }
                getSortLetters(o2) == "@" -> {
                    1
                }
                else -> {
                    // The same language check as getSortLetters, so the grouping letter and the
                    // ordering come from the same field.
                    if (getLanguage() == LanguageUtil.LanguageType.CHINESE.language
                            || getLanguage() == LanguageUtil.LanguageType.THAILAND.language) {
                        o1.namePy.compareTo(o2.namePy)
                    } else {
                        o1.nameEn.compareTo(o2.nameEn)
                    }
                }
            }
        }
        return countryOrRegionList
    }


    /**
     * Takes the first character of namePy, for Chinese or Thai, or of nameEn, and uppercases it.
     * Example: "albania" gives "A", while "Åland" or "1st" gives "#". The name must be non-empty
     * or substring throws.
     */
    private fun getSortLetters(areaBean: AreaBean): String {
        val letters = if (getLanguage() == LanguageUtil.LanguageType.CHINESE.language || getLanguage() == LanguageUtil.LanguageType.THAILAND.language) {
            areaBean.namePy.substring(0, 1).uppercase()
        } else {
            areaBean.nameEn.substring(0, 1).uppercase()
        }
        return if ("[A-Z]".toRegex().matches(letters)) {
            letters.uppercase()
        } else {
            "#"
        }
    }

    /**
     * Collects the distinct grouping letters in the order they first appear, for example A, B, D,
     * #.
     */
    private fun getSideBarSortShowItemArray(mSourceDateList: MutableList<AreaBean>): Array<String?> {
        val list: MutableList<String> = ArrayList()
        for (i in mSourceDateList.indices) {
            val letters = getSortLetters(mSourceDateList[i])
            if (!list.contains(letters)) {
                list.add(letters)
            }
        }
        return list.toTypedArray()
    }

    private fun isSameASCII(list: List<AreaBean>, section: String, position: Int): Boolean {
        if (section == "#") return getSortLetters(list[position]) == "#"
        // Uppercases the whole name and compares its first character with the section's first
        // character.
        val result = if (getLanguage() == LanguageUtil.LanguageType.CHINESE.language || getLanguage() == LanguageUtil.LanguageType.THAILAND.language) {
            // Only the first character is compared; a "#" section is matched above by the
            // grouping letter instead.
            list[position].namePy.uppercase()[0] == section[0]
        } else {
            list[position].nameEn.uppercase()[0] == section[0]
        }
        return result
    }

    /**
     * Scans the adapter data linearly and returns the first row matching the section.
     */
    private fun getHeadPosition(section: String): Int {
        val list: List<AreaBean> = mAdapter.data
        for (position in list.indices) {
            if (isSameASCII(list, section, position)) {
                return position
            }
        }
        // With no match, 0 is returned, so the side-bar listener scrolls to the top.
        return 0
    }

    /**
     * Lazy, so the presenter is created on its first use in onResume.
     */
    private val mPresenter: AreaPresenter by lazy {
        AreaPresenter(this)
    }

    companion object {
        private const val CODE_EXTRA = "code_extra"
    }
}
