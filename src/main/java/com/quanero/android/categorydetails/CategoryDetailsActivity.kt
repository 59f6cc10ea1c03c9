/*
 * Shows one category page: a toolbar with an up button and the category name as title, with a
 * content page fragment below it. launch is the entry point and passes the page URL, category name
 * and tracking name as intent extras. onCreate reads those extras and reuses a fragment already
 * registered under the tracking name, or creates one from the URL. It then places that fragment in
 * the content frame.
 */
package com.quanero.android.categorydetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.quanero.android.common.BaseActivity
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.contentpage.ContentPageFragment

import se.quanero.android.R

class CategoryDetailsActivity : BaseActivity() {

    @BindView(R.id.category_title)
    protected lateinit var categoryTitle: TextView

    @BindView(R.id.category_logo)
    protected lateinit var categoryLogo: ImageView

    @BindView(R.id.content_fragment_frame)
    protected lateinit var contentLayout: FrameLayout

    override fun getLayoutResId() = R.layout.activity_content_page

    override fun getStatusBarColor() = R.color.offwhite

    override fun useImmersiveStatus() = true

    /**
     * The same extra is also used as the fragment tag in onCreate.
     */
    override fun getTrackingName() = intent.getStringExtra(EXTRA_TRACKING_NAME)

    override fun getLogTag() = CategoryDetailsActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val otherTag = intent.getStringExtra(EXTRA_TRACKING_NAME)
        val categoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME)

        // The logo is always hidden; only the name is shown.
        categoryLogo.visibility = View.GONE
        categoryTitle.text = categoryName

        // A fragment already held by the fragment manager under this tag, such as one restored
        // with saved state, is reused instead of building a second one.
        val otherPageFragment = if (supportFragmentManager.findFragmentByTag(otherTag) != null) {
            supportFragmentManager.findFragmentByTag(otherTag)
        } else {
            val otherPageUrl = intent.getStringExtra(EXTRA_PAGE_URL)
            // Built from the page URL, with the tracking name also given as its tag.
            ContentPageFragment.createOtherFragment(otherPageUrl, otherTag) as Fragment
        }

        contentLayout.setPadding(0, 0, 0, 0)

        // Registered under otherTag so the lookup above finds it when the activity is created
        // again.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment_frame, otherPageFragment!!, otherTag)
                .commit()
    }

    companion object {

        private val EXTRA_PAGE_URL = "EXTRA_PAGE_URL"
        private val EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME"
        private val EXTRA_TRACKING_NAME = "EXTRA_TRACKING_NAME"

        /**
         * Does nothing for an empty url or on a television device; TextUtils.isEmpty is true for
         * "", so no activity starts without a page to load.
         */
        fun launch(context: Context, name: String, url: String, trackingName: String) {
            if (!TextUtils.isEmpty(url) && !DeviceUtils.isTelevision(context)) {
                val intent =
                    Intent(context, CategoryDetailsActivity::class.java)
                intent.putExtra(EXTRA_PAGE_URL, url)
                intent.putExtra(EXTRA_TRACKING_NAME, trackingName)
                intent.putExtra(EXTRA_CATEGORY_NAME, name)
                context.startActivity(intent)
            }
        }
    }
}
