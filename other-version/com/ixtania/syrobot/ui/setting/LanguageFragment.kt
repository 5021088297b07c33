/*
 * Shows a fixed list of eleven languages, marks the stored one and lets the user pick another.
 * setEvent builds the beans and their unchecked copies, binds the adapter and sets the initial
 * check from the delegated language property. A click stores the chosen code through that property
 * and then calls changeLanguage, which restarts the app on SuitListActivityNew. The list order
 * fixes which index each language code maps to.
 */
package com.ixtania.syrobot.ui.setting

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import com.miveria.base.base.BaseApp
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.FragmentLanguageBinding
import com.ixtania.syrobot.mvp.BaseFragment
import com.ixtania.syrobot.ui.suit.SuitListActivityNew

class LanguageFragment : BaseFragment<FragmentLanguageBinding>() {

    /**
     * Delegated property: reads and writes go through Preference.string under this key, with
     * App.defLanguage as the fallback value.
     */
    private var language: String by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    private val mAdapter: LanguageListAdapter by lazy { LanguageListAdapter() }

    override fun init() {
    }

    override fun setEvent() {
        super.setEvent()

        // The order here must match the indices used in the when block below. Adding a language
        // means changing both places.
        var languageBeans = arrayOf(
            LanguageBean(LanguageUtil.LanguageType.CHINESE.language, resources.getString(R.string.simple_chinese), false),
            LanguageBean(LanguageUtil.LanguageType.ARABIC.language, resources.getString(R.string.ARABIC), false),
            LanguageBean(LanguageUtil.LanguageType.GERMAN.language, resources.getString(R.string.GERMAN), false),
            LanguageBean(LanguageUtil.LanguageType.ENGLISH.language, resources.getString(R.string.english), false),
            LanguageBean(LanguageUtil.LanguageType.SPANISH.language, resources.getString(R.string.SPANISH), false),
            LanguageBean(LanguageUtil.LanguageType.FRANCE.language, resources.getString(R.string.FRANCE), false),
            LanguageBean(LanguageUtil.LanguageType.ITALY.language, resources.getString(R.string.ITALY), false),
            LanguageBean(LanguageUtil.LanguageType.DUTCH.language, resources.getString(R.string.DUTCH), false),
            LanguageBean(LanguageUtil.LanguageType.POLAND.language, resources.getString(R.string.POLAND), false),
            LanguageBean(LanguageUtil.LanguageType.ROMANIA.language, resources.getString(R.string.ROMANIA), false),
            LanguageBean(LanguageUtil.LanguageType.THAILAND.language, resources.getString(R.string.zh_tw), false)
        ).toMutableList()
        // Unchecked copies used to rebuild the list on every selection
        val languageBeansTmp = languageBeans.map { it.copy() }.toMutableList()

        binding.recyclerView.adapter = mAdapter
        // Each click rebuilds the list from fresh copies of the unchecked templates, so only one
        // item is ever checked. For example, clicking position 3 yields a list where only index 3
        // is checked.
        mAdapter.setOnItemClickListener { _, _, position ->
            languageBeans = ArrayList(languageBeansTmp.map { it.copy() })
            languageBeans[position].checked = true
            mAdapter.setNewInstance(languageBeans)
            // Store the choice before changeLanguage runs, because that call finishes the
            // activity.
            language = languageBeans[position].language
            changeLanguage(language)
        }

        // Maps the stored code to its index in the array above. An unknown code matches no branch
        // and leaves every item unchecked.
        when (language) {
            LanguageUtil.LanguageType.CHINESE.language -> {
                languageBeans[0].checked = true
            }
            LanguageUtil.LanguageType.ARABIC.language -> {
                languageBeans[1].checked = true
            }
            LanguageUtil.LanguageType.GERMAN.language -> {
                languageBeans[2].checked = true
            }
            LanguageUtil.LanguageType.ENGLISH.language -> {
                languageBeans[3].checked = true
            }
            LanguageUtil.LanguageType.SPANISH.language -> {
                languageBeans[4].checked = true
            }
            LanguageUtil.LanguageType.FRANCE.language -> {
                languageBeans[5].checked = true
            }
            LanguageUtil.LanguageType.ITALY.language -> {
                languageBeans[6].checked = true
            }
            LanguageUtil.LanguageType.DUTCH.language -> {
                languageBeans[7].checked = true
            }
            LanguageUtil.LanguageType.POLAND.language -> {
                languageBeans[8].checked = true
            }
            LanguageUtil.LanguageType.ROMANIA.language -> {
                languageBeans[9].checked = true
            }
            LanguageUtil.LanguageType.THAILAND.language -> {
                languageBeans[10].checked = true
            }
            else -> {
            }
        }
        // The initial fill uses the original beans, which were not copied into the templates, so
        // the check set here does not carry over to later clicks.
        mAdapter.setList(languageBeans)
    }

    /**
     * Below API 24 the locale is switched here through LanguageUtil. On newer versions this method
     * only restarts the app.
     */
    fun changeLanguage(language: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(BaseApp.instance, language)
        }

        // NEW_TASK with CLEAR_TASK drops the existing back stack, so every screen is rebuilt under
        // the new language.
        startActivity(Intent(activity, SuitListActivityNew::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        requireActivity().finish()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLanguageBinding =
        FragmentLanguageBinding.inflate(layoutInflater)
}
