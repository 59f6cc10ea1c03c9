/*
 * Shows login and create-account buttons and passes each click to a listener the parent supplies
 * through setListener. The settings fragment sets itself as that listener when this fragment
 * attaches. Clicks therefore end in its onLoginClicked and onCreateAccountClicked.
 */
package com.quanero.android.myviafree;

import android.os.Bundle;
import android.view.View;

import com.quanero.android.common.BaseFragment;

import se.quanero.android.R;

public class LoginSignupFragment extends BaseFragment {

    private static final String TAG = "b";

    private LoginSignupListener listener;

    public interface LoginSignupListener {
        void onLoginClicked();
        void onCreateAccountClicked();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_login_signup;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public void setListener(LoginSignupListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        View loginButton = view.findViewById(R.id.myviafree_item_login_button);
        View createAccountButton = view.findViewById(R.id.myviafree_item_create_account_button);

        // Each click handler reads the listener field at click time. A listener set after
        // setupView still receives the clicks.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginClicked();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateAccountClicked();
            }
        });
    }
}
