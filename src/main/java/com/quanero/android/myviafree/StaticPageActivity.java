/*
 * Shows one HTML page in an activity with a toolbar, titled from the intent. createIntent packs
 * the title and body under the keys that onCreate reads. On a first start, onCreate adds a
 * StaticPageFragment with that body to the details container. Both back and toolbar-home go
 * through onBackPressed. It first lets the fragment step back in its web history and leaves the
 * activity only when there is none.
 */
package com.quanero.android.myviafree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.ui.DeviceUtils;

import se.quanero.android.R;

public class StaticPageActivity extends BaseActivity {
    private static final String TAG = StaticPageActivity.class.getSimpleName();

    private StaticPageFragment pageFragment;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, String pageTitle, String bodyHtml) {
        Intent intent = new Intent(context, StaticPageActivity.class);
        intent.putExtra("Title", pageTitle);
        intent.putExtra("HtmlBody", bodyHtml);
        return intent;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String pageTitle = intent.getStringExtra("Title");
        String bodyHtml = intent.getStringExtra("HtmlBody");
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.staticpage_toolbar);
        this.setSupportActionBar(toolbar);
        // On television devices the up arrow is neither shown nor enabled.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(!DeviceUtils.isTelevision(this.getApplicationContext()));
        this.getSupportActionBar().setHomeButtonEnabled(!DeviceUtils.isTelevision(this.getApplicationContext()));
        this.getSupportActionBar().setTitle(pageTitle);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            // false leaves the web view without the bottom margin used in the embedded pane.
            this.pageFragment = StaticPageFragment.newInstance(bodyHtml, false);
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.staticpage_details, this.pageFragment);
            ft.commit();
        } else {
            this.pageFragment = (StaticPageFragment)this.getSupportFragmentManager().findFragmentById(R.id.staticpage_details);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home is routed through onBackPressed so it also steps back in web history first.
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.pageFragment == null || !this.pageFragment.goBackIfPossible()) {
            super.onBackPressed();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_static_page;
    }

    @Override
    protected String getTrackingName() {
        return null;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.abbey_dark_tone;
    }

    @Override
    protected boolean useImmersiveStatus() {
        return false;
    }
}
