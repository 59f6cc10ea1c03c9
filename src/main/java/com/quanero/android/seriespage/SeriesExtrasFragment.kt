/*
 * Shows the series page's extra content blocks in a vertical RecyclerView, fed from the same
 * activity-scoped SeriesViewModel as the rest of the page. The ContentAdapter is created with the
 * fragment, together with an anonymous ContentNavigator that supplies the activity, the analytics
 * tracker and the login session when asked. setupView attaches the adapter and observes
 * groupsItem, replacing the adapter's blocks on each emission.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import butterknife.BindView
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.ContentNavigator
import se.quanero.android.R

class SeriesExtrasFragment : BaseFragment() {

    @BindView(R.id.recyclerview)
    protected lateinit var blockList: RecyclerView

    /**
     * Built once per fragment instance, so it outlives view recreation; the navigator resolves the
     * activity on every call instead of holding a reference to it.
     */
    val presenter = ContentAdapter(object : ContentNavigator("format page") {
        override val activity: BaseActivity? get() {
            // Returns null while the fragment is detached or its activity is finishing, so
            // navigation is never started on an activity that is going away.
            return if (this@SeriesExtrasFragment.getActivity() == null || this@SeriesExtrasFragment.getActivity()!!.isFinishing) {
                null
            } else {
                this@SeriesExtrasFragment.getActivity() as BaseActivity
            }
        }

        override val tracker: AnalyticsTracker get() {
            // The tracker and the session come from fields inherited from BaseFragment.
            return this@SeriesExtrasFragment.gaTracker
        }

        override val userService: LoginSession get() {
            return this@SeriesExtrasFragment.utils
        }

        override fun onRemoveSeriesClicked(programObject: ProgramObject) {

        }

        override fun onRemoveVideoClicked(programObject: ProgramObject) {

        }
    })

    override fun getContentViewId(): Int = R.layout.vertical_recyclerview

    /**
     * SeriesActivity uses this name as the fragment's tag when adding it, and the same string when
     * looking it up again after recreation.
     */
    override fun getFragmentName(): String = "SeriesExtrasFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupView(contentView: View, savedInstanceState: Bundle?) {
        // Nested scrolling is turned off, so the list does not take part in nested scroll dispatch
        // with the enclosing scrolling layout.
        blockList.isNestedScrollingEnabled = false

        blockList.adapter = presenter

        // Scoping to the activity returns the same SeriesViewModel instance that SeriesActivity
        // and the other page fragments use.
        val model = ViewModelProviders.of(activity!!).get(SeriesViewModel::class.java)

        // A null emission becomes an empty list, which clears the blocks.
        model.visibleItems.observe(this, Observer { presenter.setBlocks(it ?: emptyList()) })

    }

    companion object {

        fun newInstance() = SeriesExtrasFragment()
    }
}
