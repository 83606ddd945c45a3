/*
 * Builds a ViewPager with one page for each group name; each page is a text view showing that
 * name.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class ProxyDesign(context: Context, groupNames: List<String>) {
    class Binding(val pagesView: ViewPager)

    val binding = Binding(ViewPager(context).apply {
        adapter = object : PagerAdapter() {
            override fun getCount() = groupNames.size

            // Each page's key object is the view itself, so comparing by identity is enough.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            // The view is added to the container before it is returned as the key, as PagerAdapter
            // requires.
            override fun instantiateItem(container: ViewGroup, position: Int) =
                TextView(context).apply { text = groupNames[position] }.also(container::addView)

            // Removal relies on the key being the same view that instantiateItem added.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    })
}
