/*
 * Shows a two-page ViewPager whose pages are inflated once in NavAdapter and then reused, with two
 * indicator images that switch color to mark the selected page.
 */
package com.mellavel.toothbrush_O1

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import views.AutoAdaptiveSizeImageView

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_scan_pop_search_fail)
        val pageAdapter = NavAdapter(this)
        findViewById<ViewPager>(R.id.viewpager).adapter = pageAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,  //当前第几页
                positionOffset: Float, // 当前页面滑动的偏移比例
                positionOffsetPixels: Int // 当前页面，滑动的像素距离
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 darkens the first indicator and greys the second; position 1 does the
                // reverse.
                findViewById<AutoAdaptiveSizeImageView>(R.id.nav_page1).setBackgroundResource(if (position==0) R.drawable.circle_4b4b5f_shape else R.drawable.circle_999_shape)
                findViewById<AutoAdaptiveSizeImageView>(R.id.nav_page2).setBackgroundResource(if (position==1) R.drawable.circle_4b4b5f_shape else R.drawable.circle_999_shape)
            }

        })
    }
    /**
     * Both page views are inflated eagerly with a null parent, so each stays detached until
     * instantiateItem adds it to the pager.
     */
    class NavAdapter(context: Context) : PagerAdapter() {
        //多个页面
        val views = arrayOf(
            LayoutInflater.from(context).inflate(R.layout.ac_scan_pop_search_fail_nav_page1,null),
            LayoutInflater.from(context).inflate(R.layout.ac_scan_pop_search_fail_nav_page2,null)
        )
        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so a page matches its key
            // only when they are the same view.
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            // The cached view is removed rather than discarded, so it can be added again when the
            // page comes back.
            container.removeView(views[position])
        }

        override fun getCount(): Int {
            return views.size
        }
        }
    }
