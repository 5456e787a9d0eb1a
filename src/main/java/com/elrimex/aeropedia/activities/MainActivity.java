/*
 * Base screen for the app's activities: its setContentView override nests each subclass layout
 * inside one drawer layout and wires the logos and drawer rows, and setupToolbarBase configures
 * the shared toolbar. Static helpers post dialogs and store a pending message for SplashActivity
 * through the context and activity last set in onCreate or onResume, so background work such as
 * the login task can call them. checkForConnectionAndToken sends the user to the splash screen
 * when offline or without a stored token. Logging out clears the same two preference files the
 * login writes.
 */
package com.elrimex.aeropedia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.fragments.AboutFragment;
import com.elrimex.aeropedia.fragments.InviteFragment;
import com.elrimex.aeropedia.fragments.SimpleMessageFragment;
import com.elrimex.aeropedia.utils.AuthUtils;
import com.elrimex.aeropedia.utils.NetworkUtils;
import com.elrimex.aeropedia.utils.SessionTracker;
import com.elrimex.aeropedia.utils.SharedPreferencesUtils;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

/**
 * Base activity for the app's screens. It wraps each screen's layout inside the shared drawer, and
 * its static context and mainActivity point at the most recently created or resumed instance.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Root drawer built in setContentView; the subclass layout is inflated into activityContainer
     * inside it.
     */
    private DrawerLayout layout;
    private FrameLayout activityContainer;
    private static Context context;
    private static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics are overwritten on every onCreate and onResume. Static helpers such as
        // showMessageDialogInMainThread and setMessageToShowOnSplash act on whichever activity was
        // created or resumed last.
        context = MainActivity.this;
        mainActivity = this;
        // Registers the tracker obtained for the application context as an observer of the whole
        // process lifecycle, not only of this activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(SessionTracker.getInstance(getApplicationContext()));

        // Starts the Sentry error reporting client with the Android client factory.
        Sentry.init("https://PUBLIC_KEY@sentry.io/PROJECT_ID", new AndroidSentryClientFactory(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen the user comes back to, after a later one was closed, takes the statics back
        // from that closed screen.
        context = MainActivity.this;
        mainActivity = this;
    }

    /**
     * Subclasses call this with their own layout, so the drawer, toolbar and logos exist before
     * they call findViewById or setupToolbarBase; the logo and drawer row views looked up below
     * must be present in the inflated views.
     */
    @Override
    public void setContentView(int layoutResID) {
        layout = (DrawerLayout)getLayoutInflater().inflate(R.layout.activity_main, null);
        activityContainer = layout.findViewById(R.id.contentFrame);
        // With attachToRoot true, the subclass views are added straight into the content frame.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(layout);
        ImageView logoElrimexTop = findViewById(R.id.logoElrimexTop);
        ImageView logoElrimexBottom = findViewById(R.id.logoElrimexBottom);
        logoElrimexTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToElrimex();
            }
        });
        logoElrimexBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToElrimex();
            }
        });
        NavigationView navigationView = findViewById(R.id.navigationView);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        LinearLayout rowCycleValue = navigationView.findViewById(R.id.rowCycleValue);
        rowCycleValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getResources().getString(R.string.CALC_APP_PACKAGE));
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    // The flag opens the store page as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + context.getResources().getString(R.string.CALC_APP_PACKAGE)));
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        // Same launch-or-store logic as the row above, for the EM_APP_PACKAGE package.
        LinearLayout rowEngineManager = navigationView.findViewById(R.id.rowEngineManager);
        rowEngineManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getResources().getString(R.string.EM_APP_PACKAGE));
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + context.getResources().getString(R.string.EM_APP_PACKAGE)));
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        LinearLayout rowLogout = navigationView.findViewById(R.id.rowLogout);
        rowLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                // Clearing both files logs the user out: checkForConnectionAndToken then finds no
                // token and sends the user to the splash screen.
                SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context);
                preferencesUtils.clearPreferences("userInfo");
                preferencesUtils.clearPreferences("sessionInfo");
                Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout rowAbout = navigationView.findViewById(R.id.rowAbout);
        rowAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                AboutFragment aboutFragment = AboutFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(aboutFragment, "fragment_about").commitNowAllowingStateLoss();
            }
        });
        LinearLayout rowInvite = navigationView.findViewById(R.id.rowInvite);
        rowInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                InviteFragment inviteFragment = InviteFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(inviteFragment, "fragment_invite").commitNowAllowingStateLoss();
            }
        });
    }

    /**
     * Each visibility argument takes View.VISIBLE, View.INVISIBLE or View.GONE; textSize is in
     * scaled pixels, the unit TextView.setTextSize uses. Call it after setContentView, since it
     * looks the toolbar up in the inflated views.
     */
    public void setupToolbarBase(int visibilityButtonMenu, int visibilityButtonArrowBack, int visibilityButtonHome, String titleText, int textSize) {
        View toolbar = findViewById(R.id.toolbar);
        View buttonMenu = toolbar.findViewById(R.id.buttonMenu);
        buttonMenu.setVisibility(visibilityButtonMenu);
        View buttonArrowBack = toolbar.findViewById(R.id.buttonArrowBack);
        buttonArrowBack.setVisibility(visibilityButtonArrowBack);
        View buttonHome = toolbar.findViewById(R.id.buttonHome);
        buttonHome.setVisibility(visibilityButtonHome);
        TextView labelTitle = toolbar.findViewById(R.id.labelTitle);
        labelTitle.setTextSize(textSize);
        labelTitle.setText(titleText);
    }

    /**
     * A stored token is passed to AuthUtils with the root content view, an empty one sends the
     * user to the splash screen, and when offline the splash screen is told to show
     * NoConnectionFragment.
     */
    public void checkForConnectionAndToken() {
        if (NetworkUtils.haveConnection(context)) {
            SharedPreferences preferences = getSharedPreferences("sessionInfo", Context.MODE_PRIVATE);
            String token = preferences.getString("token", "");
            if (!token.equals("")) {
                AuthUtils.checkTokenForExpiration(this, this.findViewById(android.R.id.content));
            } else {
                Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                startActivity(intent);
            }
        } else {
            MainActivity.setMessageToShowOnSplash("NoConnectionFragment", "", "", -1);
            Intent intent = new Intent(this.context, SplashActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Safe to call from background threads because the dialog is posted to the UI thread. It is
     * non-cancelable and is added to the last created or resumed activity, not necessarily the
     * caller.
     */
    public static void showMessageDialogInMainThread(final String message) {
        // mainActivity stays null until the first MainActivity onCreate runs, so this needs a
        // created screen.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleMessageFragment simpleMessageFragment = SimpleMessageFragment.newInstance(message);
                simpleMessageFragment.setCancelable(false);
                mainActivity.getSupportFragmentManager().beginTransaction().add(simpleMessageFragment, "fragment_message").commitNowAllowingStateLoss();
            }
        });
    }

    /**
     * Writes the message to the messageOnStartup preferences, then closes this screen and starts
     * TitleActivity.
     */
    public void reloadTitleActivityWithMessage(String message) {
        SharedPreferences sharedPreferences = getSharedPreferences("messageOnStartup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("message", message);
        editor.commit();
        editor.apply();
        finish();
        Intent intent = new Intent(this.getBaseContext(), TitleActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the four values to errorMessageInfo through the static context, so it works from any
     * screen once one has been created; the dialog class is named by a string, e.g.
     * NoConnectionFragment from checkForConnectionAndToken.
     */
    public static void setMessageToShowOnSplash(String dialogFragmentClassName, String message, String userName, int closeCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("errorMessageInfo", Context.MODE_PRIVATE).edit();
        editor.putString("dialogFragmentClassName", dialogFragmentClassName);
        editor.putString("message", message);
        editor.putString("userName", userName);
        editor.putInt("closeCode", closeCode);
        editor.apply();
        editor.commit();
    }

    /**
     * Opens the URL string resource in whichever app handles ACTION_VIEW for it; both logo images
     * call this.
     */
    public void goToElrimex() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ELRIMEX_URL)));
        startActivity(intent);
    }
}
