package com.obsavik.advancedcoding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obsavik.advancedcoding.fragment.AboutCubroidFragment
import com.obsavik.advancedcoding.fragment.AboutUsFragmnet
import com.obsavik.advancedcoding.fragment.BlocksGuideFragment
import com.obsavik.advancedcoding.fragment.GuidePage3Fragment

/**
 * The guide's four pages, in the order of GuideActivityUI's tabs.
 */
class GuideAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
    override fun getCount(): Int = 4

    override fun getItem(position: Int): Fragment
    {
        return when (position)
        {
            0 -> AboutUsFragmnet()
            1 -> AboutCubroidFragment()
            2 -> GuidePage3Fragment()
            else -> BlocksGuideFragment()
        }
    }
}
