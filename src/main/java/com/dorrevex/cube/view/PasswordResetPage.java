/*
 * Shows the password reset screen inside the account activity's content container. Both the cancel
 * button and the cancel menu item swap this fragment for SignInPage in that container. The
 * send-mail button only logs its click.
 */
package com.dorrevex.cube.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.FontManager;
import com.dorrevex.cube.model.SmallParagraph;

public class PasswordResetPage extends Fragment {
    private TextView cancelButton;
    private SmallParagraph sendMailButton;
    /**
     * Fragments need a public no-argument constructor so the framework can rebuild them after the
     * activity is recreated.
     */
    public PasswordResetPage(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_reset_page, container, false);
        // Runs on the whole inflated tree before the buttons are looked up and returned.
        FontManager.changeFonts((ViewGroup) rootView,getActivity());
        Log.d("dh","PasswordResetPage");
        cancelButton=(TextView)rootView.findViewById(R.id.forget_pw_cancel_button);
        sendMailButton=(SmallParagraph) rootView.findViewById(R.id.send_mail_button);
        // Must run after both findViewById calls, because it dereferences the two button fields.
        setListener();
        return rootView;
    }
    private void setListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dh","cancelButton onClick");

                // replace removes this page from the container rather than stacking SignInPage on
                // top, and no back stack entry is added. commit schedules the swap and does not
                // run it at once.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.account_activity_content, new SignInPage())
                        .commit();
            }
        });
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dh","sendMailButton onClick");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu for this fragment, and
        // the cancel item would not appear.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.password_reset_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // Does the same swap to SignInPage as the cancel button. Any other item goes to the
        // default handling, whose result is returned.
        if (item.getItemId() == R.id.cancel) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.account_activity_content, new SignInPage())
                    .commit();
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }
}
