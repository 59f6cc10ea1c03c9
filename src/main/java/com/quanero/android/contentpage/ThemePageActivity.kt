/*
 * Hosts a content page fragment under a collapsing app bar and shows the page theme's logo, or its
 * title when there is no logo. onCreate reuses or creates the fragment, keyed by the tracking
 * name. When the fragment reports a theme through onThemeChanged, a logo sizes the app bar and
 * starts the offset listener. On each scroll offset, onOffsetChanged shrinks the logo from its
 * expanded size toward action-bar height and slides it from screen centre toward a left margin.
 */
package com.quanero.android.contentpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.quanero.android.common.BaseActivity
import com.quanero.android.common.data.rest.dto.Theme
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.loadImageWithPlaceholder

import se.quanero.android.R

class ThemePageActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, ContentPageFragment.ThemeListener {
    @BindView(R.id.app_bar_layout)
    protected lateinit var appBarLayout: View

    @BindView(R.id.app_bar_layout_space_height)
    protected lateinit var appBarSpace: View

    @BindView(R.id.category_logo)
    protected lateinit var categoryLogo: ImageView

    @BindView(R.id.category_title)
    protected lateinit var categoryTitle: TextView

    /**
     * Pixel measurements; expandedLogoHeight also acts as a flag, where zero means the values are
     * not yet measured.
     */
    private var expandedLogoHeight = 0f
    private var expandedLogoWidth = 0f
    private var collapsedLogoHeight = 0f
    private var logoStartX = 0f
    private var logoTargetX = 0
    private var screenWidth = 0
    /**
     * Starting at -1 lets the first callback at offset 0 pass the duplicate check.
     */
    private var lastOffset = -1f

    override fun getLayoutResId() = R.layout.activity_content_page

    override fun getLogTag(): String = ThemePageActivity::class.java.simpleName

    override fun getStatusBarColor() : Int = R.color.offwhite

    override fun useImmersiveStatus() = true

    override fun getTrackingName(): String? = intent.getStringExtra("EXTRA_TRACKING_NAME")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels

        // The tracking name doubles as the fragment tag, so a fragment already held by the
        // manager, as after recreation, is reused instead of rebuilt.
        val tag = intent.getStringExtra("EXTRA_TRACKING_NAME")
        var fragment: Fragment?

        if (supportFragmentManager.findFragmentByTag(tag) != null) {
            fragment = supportFragmentManager.findFragmentByTag(tag)
        } else {
            fragment = ContentPageFragment.createOtherFragment(intent.getStringExtra("EXTRA_PAGE_URL"), tag)
        }

        supportFragmentManager.beginTransaction().replace(R.id.content_fragment_frame, fragment!!, tag).commit()
    }

    override fun onThemeChanged(theme: Theme) {
        // An empty or null returned URL means no logo was loaded, so the plain title is shown and
        // no scroll animation is set up.
        val url = categoryLogo.loadImageWithPlaceholder(theme.logoUrl, height = Math.round(resources.getDimension(R.dimen.category_logo_height)), placeholder = null)

        if (url.isNullOrEmpty()) {
            categoryLogo.visibility = View.GONE
            categoryTitle.text = theme.title
            return
        }

        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(this)

        val lpSpace = appBarSpace.layoutParams as AppBarLayout.LayoutParams
        val lpAppBar = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams

        // The app bar and its spacer both take the logo height, so the expanded bar fits the full
        // logo.
        val currentHeight = resources.getDimension(R.dimen.category_logo_height).toInt()
        lpAppBar.height = currentHeight
        lpSpace.height = currentHeight

        appBarSpace.layoutParams = lpSpace
        appBarLayout.layoutParams = lpAppBar
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        // Repeated offsets are ignored, so layout is only redone when the bar actually moved.
        if (verticalOffset.toFloat() == lastOffset) return

        lastOffset = verticalOffset.toFloat()

        val maxOffset = appBarLayout.totalScrollRange
        val abs = Math.abs(verticalOffset)
        // The fraction runs from 0 when fully expanded to 1 when fully collapsed.
        val offset = abs.toFloat() / maxOffset

        // Measured once, on the first real offset, and kept for later callbacks.
        if (expandedLogoHeight == 0f) {
            val tv = TypedValue()
            getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
            val actionBarHeight = TypedValue.complexToDimension(tv.data, resources.displayMetrics)
            collapsedLogoHeight = actionBarHeight
            expandedLogoHeight = resources.getDimension(R.dimen.category_logo_height)
            expandedLogoWidth = resources.getDimension(R.dimen.category_logo_width)
            logoStartX = (screenWidth / 2 - expandedLogoWidth / 2)
            logoTargetX = resources.getDimension(R.dimen.category_logo_target_margin).toInt()
        }

        val layoutParams = categoryLogo.layoutParams as Toolbar.LayoutParams
        // With expanded 200 px, collapsed 56 px and offset 0.5, height is (56 - 200) * 0.5 + 200 =
        // 128; with a 300 px expanded width, width keeps the ratio: 300 * 128 / 200 = 192.
        val height = ((collapsedLogoHeight - expandedLogoHeight) * offset + expandedLogoHeight).toInt()
        val width = (expandedLogoWidth * (height / expandedLogoHeight)).toInt()

        layoutParams.height = height
        layoutParams.width = width

        categoryLogo.layoutParams = layoutParams
        // With a 1080 px screen and 300 px logo, the start is 540 - 150 = 390; with a 16 px target
        // at offset 0.5, x is 390 + (16 - 390) * 0.5 = 203.
        categoryLogo.x = logoStartX + (logoTargetX - logoStartX) * offset
        categoryLogo.requestLayout()
    }

    companion object Launcher {
        fun start(context: Context, url: String, trackingName: String = "") {
            // Does nothing for an empty URL or on television, so this page never opens there.
            if (TextUtils.isEmpty(url) || DeviceUtils.isTelevision(context)) return

            val intent = Intent(context, ThemePageActivity::class.java)
            intent.putExtra("EXTRA_PAGE_URL", url)
            intent.putExtra("EXTRA_TRACKING_NAME", trackingName)
            context.startActivity(intent)
        }
    }
}
