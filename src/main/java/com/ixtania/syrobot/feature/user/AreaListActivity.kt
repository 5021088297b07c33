/*
 * Shows a list of areas with their dialing codes and saves the one the user taps. Each time the
 * screen resumes it asks AreaPresenter for the list, and if that fails it parses the bundled asset
 * JSON instead. Either way, formatAreaCode sorts the list in place, builds the sidebar letters,
 * hands the list to AreaListAdapter and scrolls to the area whose code came in the CODE_EXTRA
 * extra. The sort key, section letter and sidebar matching all follow one language rule: namePy
 * for Chinese and Thai, nameEn otherwise.
 */
package com.ixtania.syrobot.feature.user

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.AreaBean
import com.ixtania.syrobot.databinding.ActivityAreaListBinding
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.common.ReadAssetsJsonUtil
import java.util.Locale

class AreaListActivity : BaseActivity<ActivityAreaListBinding>(), AreaContract.View {

    /**
     * Created lazily with this activity as its view, so results come back through getAreaSuccess
     * and getAreaError.
     */
    private val mPresenter: AreaPresenter by lazy { AreaPresenter(this) }

    private val mAdapter: AreaListAdapter by lazy { AreaListAdapter() }

    // Stored as "code&name&nameEn"
    private var area by Preference.string("com.miveria.base.AREA")

    override fun getViewBinding(): ActivityAreaListBinding = ActivityAreaListBinding.inflate(layoutInflater)

    override fun init() {

        // Saves the tapped area and finishes right away; no result intent is set, so the choice is
        // kept only in the area preference.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as AreaBean
            area = data.internationalAreaCode + "&" + data.name + "&" + data.nameEn
            finish()
        }

        binding.recyclerView.adapter = mAdapter

        // The sidebar shows the letter being touched in sbDialog.
        binding.sidebar.setTextView(binding.sbDialog)
        binding.sidebar.setOnTouchingLetterChangedListener { s ->
            val position = getHeadPosition(s)
            if (position != -1) {
                binding.recyclerView.scrollToPosition(position)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reloads the list; both callbacks hide
        // the loading indicator again.
        showLoading()
        mPresenter.getArea()
    }

    override fun getAreaSuccess(areaBeans: List<AreaBean>) {
        formatAreaCode(areaBeans)
        hideLoading()
    }

    override fun getAreaError() {
        // Falls back to the list parsed from the app's assets so the screen still fills when the
        // request fails.
        formatAreaCode(ReadAssetsJsonUtil.parseNoHeaderJArray(this))
        hideLoading()
    }

    private fun formatAreaCode(areaBeans: List<AreaBean>) {
        // The sort runs inside this log argument and reorders areaBeans in place, so the index
        // search, sidebar letters and adapter below all see sorted order; removing the call would
        // leave the list unsorted.
        Logger.d(getSortedCountryOrRegionList(areaBeans))
        var currentIndex = 0
        // Without the extra the list stays at row 0; with it, the last row whose code equals the
        // extra is used.
        if (intent.getStringExtra(CODE_EXTRA) != null) {
            areaBeans.forEachIndexed { i, areaBean ->
                if (areaBean.internationalAreaCode == intent.getStringExtra(CODE_EXTRA)) {
                    currentIndex = i
                }
            }
        }

        binding.sidebar.letters = getSideBarSortShowItemArray(areaBeans)

        mAdapter.setList(areaBeans)
        mAdapter.recyclerView.scrollToPosition(currentIndex)
    }

    // Sorts the given list in place and returns it
    private fun getSortedCountryOrRegionList(mSourceDateList: List<AreaBean>): List<AreaBean> {

        (mSourceDateList as MutableList<AreaBean>).sortWith { o1, o2 ->
            when {
                (getSortLetters(o1) == "@" && getSortLetters(o2) != "@") || (getSortLetters(o1) != "#" && getSortLetters(o2) == "#") -> -1
                (getSortLetters(o1) == "#" && getSortLetters(o2) != "#") || (getSortLetters(o1) != "@" && getSortLetters(o2) == "@") -> 1
                else -> when (language) {
                    // Within one section, Chinese and Thai compare namePy and all other languages
                    // compare nameEn, using plain string order.
                    LanguageUtil.LanguageType.CHINESE.language,
                    LanguageUtil.LanguageType.THAILAND.language -> o1.namePy.compareTo(o2.namePy)
                    else -> o1.nameEn.compareTo(o2.nameEn)
                }
            }

        }
        return mSourceDateList

    }

    private fun getSortLetters(areaBean: AreaBean): String {
        val mSortLetters: String = when (language) {
            LanguageUtil.LanguageType.CHINESE.language, LanguageUtil.LanguageType.THAILAND.language -> {
                // Takes the first character, so names are expected to be non-empty; for example, a
                // namePy of "zhongguo" gives "Z".
                areaBean.namePy.substring(0, 1).uppercase(Locale.ROOT)
            }
            else -> {
                areaBean.nameEn.substring(0, 1).uppercase(Locale.ROOT)
            }
        }
        // Anything outside A-Z, such as a digit or an accented letter, falls into the "#" section.
        return if (mSortLetters.matches("[A-Z]".toRegex())) {
            mSortLetters.uppercase(Locale.ROOT)
        } else {
            "#"
        }
    }

    /**
     * Keeps each letter once in first-seen order, so sorted rows with sort letters A, A, B, # give
     * a sidebar of A, B, #.
     */
    private fun getSideBarSortShowItemArray(mSourceDateList: List<AreaBean>): Array<String> {
        val mSideBarSortShowItemList: MutableList<String> = mutableListOf()
        for (i in 0 until mSourceDateList.size) {
            val mSortLetters = getSortLetters(mSourceDateList.get(i))
            if (!mSideBarSortShowItemList.contains(mSortLetters)) {
                mSideBarSortShowItemList.add(mSortLetters)
            }
        }
        return mSideBarSortShowItemList.toTypedArray()
    }

    /**
     * The first character is compared as is; the "#" section matches every name whose sort letter
     * is '#'.
     */
    private fun isSameASCII(list: List<AreaBean>, section: String, position: Int): Boolean {
        // Other sections compare the uppercased first character of the language's name field with
        // the section's first character.
        if (section == "#") return getSortLetters(list.get(position)) == "#"
        when (language) {
            LanguageUtil.LanguageType.CHINESE.language, LanguageUtil.LanguageType.THAILAND.language -> return list.get(position).namePy.uppercase(Locale.ROOT).get(0) == section.get(0)
            else -> return list.get(position).nameEn.uppercase(Locale.ROOT).get(0) == section.get(0)
        }
    }

    /**
     * Scans the adapter's current rows in order for the first one in the section, and returns 0
     * when none matches.
     */
    private fun getHeadPosition(section: String): Int {
        for (i in 0 until mAdapter.data.size) {
            if (isSameASCII(
                    mAdapter.data,
                    section,
                    i
                )
            ) {
                return i
            }
        }
        return 0
    }

    companion object {
        private const val CODE_EXTRA = "code_extra"
    }

}
