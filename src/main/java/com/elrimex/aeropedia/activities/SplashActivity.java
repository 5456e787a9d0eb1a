/*
 * Sets up the entry screen shown before anyone is signed in. It reuses MainActivity as the parent,
 * loads the splash layout, hides the toolbar, header row and share footer, and locks the drawer
 * closed. On every creation it asks SharedPreferencesUtils to clear the "userInfo" and
 * "sessionInfo" stores. It then checks "errorMessageInfo" for a pending error record, shows the
 * dialog fragment named there, and clears that store so the same error is not shown on the next
 * creation. Three click handlers open a products fragment or start the signup or login activity.
 */
package com.elrimex.aeropedia.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.fragments.GetUserErrorFragment;
import com.elrimex.aeropedia.fragments.NoConnectionFragment;
import com.elrimex.aeropedia.fragments.ElrimexProductsFragment;
import com.elrimex.aeropedia.fragments.SimpleMessageFragment;
import com.elrimex.aeropedia.utils.SharedPreferencesUtils;

public class SplashActivity extends MainActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super runs first so MainActivity does its setup. The splash layout set next must contain
        // every view id looked up below, or findViewById returns null and the setVisibility call
        // throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Hide stuff we don't want on the splash page
        LinearLayout containerToolbar = findViewById(R.id.containerToolbar);
        containerToolbar.setVisibility(View.GONE);
        View elrimexHeaderTopRow = findViewById(R.id.elrimexHeaderTopRow);
        elrimexHeaderTopRow.setVisibility(View.GONE);
        LinearLayout footerShare = findViewById(R.id.footerShare);
        footerShare.setVisibility(View.GONE);

        //Clear any user info
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        sharedPreferencesUtils.clearPreferences ("userInfo");
        //Clear any session info
        sharedPreferencesUtils.clearPreferences ("sessionInfo");

        //Lock the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and also stops it being opened by an edge
        // swipe.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // See if there's been an error since we switched pages
        SharedPreferences errorMessageInfo = getSharedPreferences("errorMessageInfo", MODE_PRIVATE);
        // The empty default stands for "no pending error", so a missing key and a stored empty
        // string both skip the block below.
        final String dialogFragmentClassName = errorMessageInfo.getString("dialogFragmentClassName", "");
        if(!dialogFragmentClassName.equals ("")) {

            final String message = errorMessageInfo.getString("message", "");
            final String userName = errorMessageInfo.getString("userName", "");

            errorMessageInfo.getInt("closeCode", -1);

            // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at
            // once instead of queueing it. The values it needs are held in final locals, which is
            // why clearing the store afterwards does not affect what is shown.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Kludgy... can't figure out another way
                    if(dialogFragmentClassName.equals("SimpleMessageFragment")) {
                        SimpleMessageFragment fragment = SimpleMessageFragment.newInstance(message);
                        // With cancelable set to false, the message cannot be dismissed by back or
                        // by an outside touch, only by the fragment's own controls.
                        fragment.setCancelable(false);
                        // commitNowAllowingStateLoss adds the fragment synchronously, and does not
                        // throw if the state was already saved.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(fragment, "fragment_message")
                                .commitNowAllowingStateLoss();
                    }
                    else
                    if(dialogFragmentClassName.equals("GetUserErrorFragment")) {
                        GetUserErrorFragment fragment = GetUserErrorFragment.newInstance(userName);
                        // Unlike the other two branches, this transaction is scheduled rather than
                        // run at once.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(fragment, "fragment_get_user_error")
                                .commitAllowingStateLoss();

                    }
                    else
                    if(dialogFragmentClassName.equals ("NoConnectionFragment")) {
                        NoConnectionFragment fragment = NoConnectionFragment.newInstance();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(fragment, "fragment_no_connection")
                                .commitNowAllowingStateLoss();
                    }

                }
            });
        }

        // Clear the error message info
        sharedPreferencesUtils.clearPreferences ("errorMessageInfo");

        //##################################################################################
        // Learn More
        //##################################################################################
        LinearLayout buttonLearnMore = findViewById(R.id.buttonLearnMore);
        buttonLearnMore.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // A fresh instance is added with no container view, found later by the tag
                        // "fragment_elrimex_products".
                        ElrimexProductsFragment fragment = ElrimexProductsFragment.newInstance();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(fragment, "fragment_elrimex_products")
                                .commitAllowingStateLoss();
                    }
                }
        );

        //##################################################################################
        // Signup
        //##################################################################################
        Button buttonSignup = findViewById(R.id.buttonSignup);
        buttonSignup.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getBaseContext(), SignupActivity.class);
                        // The Class object goes in as a Serializable extra. The target activity
                        // has to read it back under this exact key.
                        intent.putExtra("returnActivitySignup", SplashActivity.class);
                        startActivity(intent);
                    }
                }
        );

        //##################################################################################
        // Login
        //##################################################################################
        Button buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        // Same pattern as signup, but under its own key "returnActivityLogin", so
                        // each target reads a different extra name.
                        intent.putExtra("returnActivityLogin", SplashActivity.class);
                        startActivity(intent);
                    }
                }
        );
    }

}
