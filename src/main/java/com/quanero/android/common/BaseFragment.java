/*
 * Abstract base for the app's fragments. onCreateView inflates the subclass layout or falls back
 * to createView, then injects services through the application component, binds views and passes
 * the view to setupView. While the fragment is attached, a host activity that implements
 * ContentListener is kept, so showErrorMessage can report an error together with the fragment's
 * name. Disposables live from onCreate to onDestroy.
 */
package com.quanero.android.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    protected LoginSession utils;
    protected AnalyticsTracker gaTracker;
    protected RestService apiService;
    protected UserService userService;
    protected DateFormatter dateFormatter;
    protected AbTestProvider abTestProvider;
    /**
     * Null when the host doesn't implement ContentListener or after detach; showErrorMessage then does
     * nothing.
     */
    private ContentListener listener;
    protected CompositeDisposable disposables;

    /**
     * Provide view to be shown if layout resource is empty will be used as content view
     *
     * @return view to be shown
     */
    protected View createView() {
        return null;
    }

    public abstract String getFragmentName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContentListener) {
            listener = (ContentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        int layoutResource = getContentViewId();
        // Any positive id counts as a layout. Zero or a negative id uses createView, and if that
        // also returns null the fragment throws with its own name.
        if (layoutResource > 0) {
            view = inflater.inflate(layoutResource, container, false);
        } else {
            view = createView();
        }

        if (view == null) {
            throw new RuntimeException(getFragmentName() + " must either return a valid contentLayoutResource from the getContentViewId() method or override the createView() method properly");
        }

        ((BaseApplication) getContext().getApplicationContext()).getComponent().inject(this);

        // Binding comes after injection and before setupView, so setupView sees both the injected
        // services and the bound views.
        ButterKnife.bind(this, view);
        setupView(view, savedInstanceState);
        return view;
    }

    protected abstract void setupView(View view, Bundle savedInstanceState);

    protected abstract int getContentViewId();

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * The message id is passed through unchanged, together with this fragment's name.
     */
    public void showErrorMessage(int errorMessageId) {
        if (listener != null) {
            String fragmentName = getFragmentName();
            listener.onFragmentError(fragmentName, errorMessageId);
        }
    }

    public interface ContentListener {
        void onFragmentError(String fragmentName, int errorMessageId);
    }
}
