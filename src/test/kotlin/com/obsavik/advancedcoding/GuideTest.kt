/*
 * Robolectric tests for the guide screen, an SSViewPager driven by four GuideTabButtons over four
 * fragment pages. Each test clicks a tab, lets a simulated second pass so the pager can settle,
 * then inspects the one resumed fragment. The checks cover which tab is selected, which page class
 * shows, and which texts and images that page contains. Two tests go into the RecyclerView lists
 * of the blocks guide and about blocks pages, checking item view types, index paths, grid span
 * sizes and the strings and images bound to each item.
 */
package com.obsavik.advancedcoding

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.activity.GuideActivity
import com.obsavik.advancedcoding.adapter.AboutCubroidAdapter
import com.obsavik.advancedcoding.adapter.BlocksGuideAdapter
import com.obsavik.advancedcoding.fragment.AboutCubroidFragment
import com.obsavik.advancedcoding.fragment.AboutUsFragmnet
import com.obsavik.advancedcoding.fragment.BlocksGuideFragment
import com.obsavik.advancedcoding.fragment.GuidePage3Fragment
import com.obsavik.advancedcoding.wiget.GuideTabButton
import com.obsavik.advancedcoding.wiget.SSViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class GuideTest {

    /**
     * Depth-first collection of this view and every matching descendant in child order, so index
     * picks such as tabs[index] follow layout order.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> =
        (if (cls.isInstance(this)) listOf(cls.cast(this)) else listOf<T>()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(cls) } else listOf())

    private fun View.texts() = all(TextView::class.java).map { it.text.toString() }

    // the list of the page that the tab at index shows
    private fun listOnTab(index: Int): RecyclerView {
        // A new GuideActivity per call; the page for the clicked tab is found as the only resumed
        // fragment, which must hold exactly one RecyclerView.
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        idle()
        activity.window.decorView.all(GuideTabButton::class.java)[index].performClick()
        idle(1000)
        return activity.supportFragmentManager.fragments.single { it.isResumed }.requireView().all(RecyclerView::class.java).single()
    }

    @Test
    fun eachTabSelectsItselfAndShowsItsPage() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        idle()
        val root = activity.window.decorView
        val tabs = root.all(GuideTabButton::class.java)
        val pager = root.all(SSViewPager::class.java).single()
        // Only tab 0 is selected when the screen opens.
        assertEquals(listOf(0), tabs.indices.filter { tabs[it].isSelected })
        val pages = listOf(AboutUsFragmnet::class.java, AboutCubroidFragment::class.java,
            GuidePage3Fragment::class.java, BlocksGuideFragment::class.java)
        val titles = listOf(listOf(R.string.tab_title1, R.string.guide_about_top), listOf(R.string.tab_title2),
            listOf(R.string.tab_title3, R.string.guide_page3_text), listOf(R.string.tab_title4))
        // Tabs are visited as 3, 1, 2, 0, so each click must also move the pager back or forward
        // from a page other than its neighbour.
        for (index in listOf(3, 1, 2, 0)) {
            tabs[index].performClick()
            idle(1000)
            assertEquals(listOf(index), tabs.indices.filter { tabs[it].isSelected })
            assertEquals(index, pager.currentItem)
            // Exactly one fragment may be resumed after each click, and its class must be the one
            // for that tab.
            val shown = activity.supportFragmentManager.fragments.filter { it.isResumed }
            assertEquals(listOf(pages[index]), shown.map { it.javaClass })
            assertTrue(shown[0].requireView().texts().containsAll(titles[index].map { activity.getString(it) }))
            if (index == 0) {
                // the top text stops at the image's left edge
                val top = shown[0].requireView().all(TextView::class.java).single { it.text == activity.getString(R.string.guide_about_top) }
                // The text's right edge must equal the image's left edge, so the text is laid out
                // up to the image.
                assertEquals(shown[0].requireView().all(ImageView::class.java).single().left, top.right)
            }
        }
    }

    @Test
    fun blocksGuideSectionsRowsAndSpans() {
        val recycler = listOnTab(3)
        val res = recycler.resources
        val adapter = recycler.adapter as BlocksGuideAdapter
        val spans = (recycler.layoutManager as GridLayoutManager).spanSizeLookup
        // 29 items: the rows plus the headers and footers listed in special.
        assertEquals(29, adapter.itemCount)
        val types = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        val special = with(adapter) {
            // Headers at 0, 5, 9 and 13 and footers at 4, 8, 12 and 17 bound four sections; 18 is
            // the motor header, 24 a warning footer and 25 an empty header, and every other
            // position must be a row.
            listOf(0, 5, 9, 13).associateWith { kViewHeader } + listOf(4, 8, 12, 17).associateWith { kViewFooter } +
                mapOf(18 to kViewMotorHeader, 24 to kViewWarningFooter, 25 to kViewEmptyHeader)
        }
        assertEquals((0 until 29).map { special[it] ?: adapter.kViewRow }, types)
        // getIndexPath returns section and row: the motor header at 18 gives section 4 with row
        // -1, and 21, the third item after that header, gives section 4 row 2.
        assertEquals(listOf(4, -1, 4, 2, 1, 2), listOf(18, 21, 8).flatMap { adapter.getIndexPath(it).toList() })
        // headers and footers span the row; rows take 6 / the section's columns (2, 2, 2, 1, 3, 1)
        val spanOf = mapOf(0 to 6, 1 to 3, 4 to 6, 6 to 3, 10 to 3, 14 to 6, 18 to 6, 19 to 2, 24 to 6, 25 to 6, 26 to 6)
        assertEquals(spanOf, spanOf.mapValues { spans.getSpanSize(it.key) })

        // every row binds its own string and image; section 6 shows its first line in bold
        for (position in 0 until adapter.itemCount) {
            // Each row is bound through its own new holder from createViewHolder, so the check
            // covers every row whether or not it is laid out on screen.
            if (types[position] != adapter.kViewRow) continue
            val holder = adapter.createViewHolder(recycler, adapter.kViewRow) as BlocksGuideAdapter.RowHolder
            adapter.bindViewHolder(holder, position)
            val (section, row) = adapter.getIndexPath(position).toList()
            // The resource name is built from the one-based section and row, e.g. section 0 row 0
            // reads block_section1_row1.
            val key = "block_section${section + 1}_row${row + 1}"
            val text = res.getString(res.getIdentifier(key, "string", recycler.context.packageName))
            assertEquals(text, holder.textView.text.toString())
            // bold holds the end of each CustomTypefaceSpan, or null when the text is not Spanned;
            // section index 5 needs one span ending at its first line, and every other row must
            // bind text that is not Spanned at all.
            val bold = (holder.textView.text as? Spanned)?.run { getSpans(0, length, BlocksGuideAdapter.CustomTypefaceSpan::class.java).map { getSpanEnd(it) } }
            assertEquals(if (section == 5) listOf(text.lines().first().length) else null, bold)
            // The key is the failure message, so a missing image names its row.
            assertNotNull(key, holder.imageView.drawable)
        }
        // The motor header at 18 binds the subtitle and its sub line; the texts are trimmed before
        // they are compared.
        val header = adapter.createViewHolder(recycler, adapter.kViewMotorHeader).also { adapter.bindViewHolder(it, 18) }
        assertEquals(listOf(R.string.blocks_subtitle_5, R.string.blocks_subtitle_5_sub).map { res.getString(it) },
            header.itemView.texts().map { it.trim() })
    }

    @Test
    fun aboutBlocksListsSixWithBubblesAndWarning() {
        val recycler = listOnTab(1)
        val res = recycler.resources
        // All six items must be laid out: findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and the cast to a non-null holder would then throw.
        assertEquals(6, recycler.adapter!!.itemCount)
        val holders = (0 until 6).map { recycler.findViewHolderForAdapterPosition(it) as AboutCubroidAdapter.ViewHolder }
        // Bubbles show on items 2, 4 and 5, and the warning only on item 1.
        assertEquals(listOf(false, false, true, false, true, true), holders.map { it.bubbleContainer.visibility == View.VISIBLE })
        assertEquals(listOf(false, true, false, false, false, false), holders.map { it.warningView.visibility == View.VISIBLE })
        assertEquals(res.getString(R.string.guide_block_led_bubble), holders[2].bubbleView.text.toString())
        assertEquals(res.getString(R.string.guide_block_dcmotor_warning), holders[1].warningView.text.toString())
        assertTrue(holders.all { it.imageView.drawable != null })
    }
}
