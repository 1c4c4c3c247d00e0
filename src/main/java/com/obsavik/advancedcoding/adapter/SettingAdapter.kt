package com.obsavik.advancedcoding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obsavik.advancedcoding.fragment.AngleFragment
import com.obsavik.advancedcoding.fragment.DelayFragment
import com.obsavik.advancedcoding.fragment.LightFragment
import com.obsavik.advancedcoding.fragment.RuntimeFragment

/**
 * The settings pages in tab order; BaseSettingFragment.page gives each the same index.
 */
class SettingAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
    override fun getCount(): Int = 4

    override fun getItem(position: Int): Fragment
    {
        return when (position)
        {
            0 -> DelayFragment()
            1 -> RuntimeFragment()
            2 -> AngleFragment()
            else -> LightFragment()
        }
    }
}
