/*
 * Renders a given HTML body in a WebView with a shared stylesheet from the app's assets. It also
 * lets the host step back through the web view's history. newInstance stores the body and a
 * bottom-margin flag as arguments. setupView reads them, loads the page and adjusts the layout.
 */
package com.quanero.android.myviafree;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ui.Logger;

import se.quanero.android.R;

public class StaticPageFragment extends BaseFragment {

    private static final String TAG = StaticPageFragment.class.getSimpleName();

    @BindView(R.id.staticpage_webview)
    protected WebView mWebView;

    public static StaticPageFragment newInstance(String bodyHtml, boolean addBottomMargin) {
        Bundle args = new Bundle();
        args.putString("HtmlBody", bodyHtml);
        args.putBoolean("addBottomMargin", addBottomMargin);

        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_static_page;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        String bodyHtml = getArguments().getString("HtmlBody");
        // A null or empty body is only logged, and the web view stays blank.
        if (!TextUtils.isEmpty(bodyHtml)) {
            this.loadHtml(bodyHtml);
        } else {
            Logger.errorFormat(TAG, "Failed to open static page body: " + bodyHtml);
        }

        boolean addMargin = getArguments().getBoolean("addBottomMargin", false);
        if (addMargin) {
            // The cast requires the web view's parent to give it FrameLayout params. The margin
            // size comes from a dimension resource.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bar_compensation_extra_height);
        }

        // The WebResourceRequest overload exists only from API 21, so older devices keep the
        // default link handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return false;
                }
            });
        }
    }

    private void loadHtml(String html) {
        String styles = "<link rel=\"stylesheet\" type=\"text/css\" href=\"static_pages_style.css\" />";
        // Prepending the link lets its relative href resolve against the asset base URL, so
        // static_pages_style.css is loaded from the app's assets.
        html = styles + html;
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    public boolean goBackIfPossible() {
        // Returns true when a history step was taken, so the caller treats the back press as
        // handled. False means the caller should do its own back handling.
        boolean canGoBack = mWebView.canGoBack();
        if (canGoBack) {
            mWebView.goBack();
        }
        return canGoBack;
    }
}
