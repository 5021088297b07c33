/*
 * Shows the app's supported languages as a selectable list and marks the saved language as
 * checked. Tapping a row saves that language and restarts the app at SuitListActivityNew so the
 * new language is used. `setEvent` builds the beans, copies them, attaches the adapter and click
 * handler, then checks the saved language and hands the list to `LanguageListAdapter`.
 * `changeLanguage` applies the locale directly only below Android N. On every version it then
 * clears the task and starts `SuitListActivityNew`.
 */
package com.ixtania.syrobot.feature.setting

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseApp
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.databinding.FragmentLanguageBinding
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference

class LanguageFragment : BaseFragment<FragmentLanguageBinding>() {
    /**
     * Reads and writes go through the `Preference.string` delegate under the given key, falling
     * back to `App.defLanguage`; assigning it at the click handler is how a choice is kept.
     */
    private var language: String by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    private val mAdapter: LanguageListAdapter by lazy { LanguageListAdapter() }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLanguageBinding {
        return FragmentLanguageBinding.inflate(layoutInflater)
    }

    public override fun setEvent() {
        super.setEvent()
        var languageBeans: MutableList<LanguageBean> = mutableListOf(
            LanguageBean(LanguageUtil.LanguageType.CHINESE.language, resources.getString(R.string.simple_chinese)),
            LanguageBean(LanguageUtil.LanguageType.ARABIC.language, resources.getString(R.string.ARABIC)),
            LanguageBean(LanguageUtil.LanguageType.GERMAN.language, resources.getString(R.string.GERMAN)),
            LanguageBean(LanguageUtil.LanguageType.ENGLISH.language, resources.getString(R.string.english)),
            LanguageBean(LanguageUtil.LanguageType.SPANISH.language, resources.getString(R.string.SPANISH)),
            LanguageBean(LanguageUtil.LanguageType.FRANCE.language, resources.getString(R.string.FRANCE)),
            LanguageBean(LanguageUtil.LanguageType.ITALY.language, resources.getString(R.string.ITALY)),
            LanguageBean(LanguageUtil.LanguageType.DUTCH.language, resources.getString(R.string.DUTCH)),
            LanguageBean(LanguageUtil.LanguageType.POLAND.language, resources.getString(R.string.POLAND)),
            LanguageBean(LanguageUtil.LanguageType.ROMANIA.language, resources.getString(R.string.ROMANIA)),
            LanguageBean(LanguageUtil.LanguageType.THAILAND.language, resources.getString(R.string.zh_tw))
        )
        // These copies are taken before the `when` block marks the saved language, so they keep
        // the beans' built-in checked state and serve as the baseline for each tap.
        val defaultLanguageBeans = languageBeans.map { it.copy() }.toMutableList()
        binding.recyclerView.setAdapter(mAdapter)
        mAdapter.setOnItemClickListener { _, _, i ->
            Log.d("TAG", "setOnItemClickListener: $i")
            // The list is rebuilt from the baseline so only the tapped row ends up checked;
            // reusing the old list would leave the previous choice checked too.
            languageBeans = defaultLanguageBeans.map { it.copy() }.toMutableList()
            languageBeans[i].checked = true
            mAdapter.setNewInstance(languageBeans)
            // The language is stored before `changeLanguage` runs, because that call finishes the
            // activity.
            language = languageBeans[i].language
            //改变当前语言
            changeLanguage(language)
        }
        // Each branch's index must match the bean's position in the list above; for example, a
        // saved English value checks index 3. A saved value matching no branch leaves every row
        // unchecked.
        when (language) {
            LanguageUtil.LanguageType.CHINESE.language -> languageBeans[0].checked = true
            LanguageUtil.LanguageType.ARABIC.language -> languageBeans[1].checked = true
            LanguageUtil.LanguageType.GERMAN.language -> languageBeans[2].checked = true
            LanguageUtil.LanguageType.ENGLISH.language -> languageBeans[3].checked = true
            LanguageUtil.LanguageType.SPANISH.language -> languageBeans[4].checked = true
            LanguageUtil.LanguageType.FRANCE.language -> languageBeans[5].checked = true
            LanguageUtil.LanguageType.ITALY.language -> languageBeans[6].checked = true
            LanguageUtil.LanguageType.DUTCH.language -> languageBeans[7].checked = true
            LanguageUtil.LanguageType.POLAND.language -> languageBeans[8].checked = true
            LanguageUtil.LanguageType.ROMANIA.language -> languageBeans[9].checked = true
            LanguageUtil.LanguageType.THAILAND.language -> languageBeans[10].checked = true
        }
        mAdapter.setList(languageBeans)
    }

    override fun init() {
    }

    /**
     * Below API 24, `LanguageUtil.changeAppLanguage` is applied to the application instance; from
     * N on, only the restart below runs.
     */
    fun changeLanguage(language: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(BaseApp.instance, language)
        }

        val intent = Intent(activity, SuitListActivityNew::class.java)
        // `CLEAR_TASK` with `NEW_TASK` drops the current task, so every screen is rebuilt from
        // `SuitListActivityNew`.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }
}
