package com.dorrevex.cube.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.cube.R;

/**
 * Sign-in page of the account flow, which PasswordResetPage returns to in
 * R.id.account_activity_content. Nothing in the app opens that flow.
 */
public class SignInPage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_page, container, false);
    }
}
