/*
 * Shows the splash screen and decides where the app goes next. When the launch intent carries a
 * true notification flag, it places a NotificationFragment with the message in the home container
 * and stays on the splash. Otherwise it slides the banner image back and forth, waits six seconds
 * on a background thread, then opens HomeActivity for registered users or LoginActivity for
 * everyone else and finishes itself. Whether the user is registered is read from
 * SharedPreferenceUtil.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;

public class SplashActivity extends AppCompatActivity {
    public RelativeLayout layoutSplash;

    private void processNotificationMessage(String message) {

        NotificationFragment notificationFragment = new NotificationFragment();
        Bundle args = new Bundle();
        // The message may be null if the intent had the notification flag but no message extra.
        args.putString(Constants.MESSAGE_BUNDLE_PARAM, message);
        notificationFragment.setArguments(args);
        // The splash stays open to show the message.
        navigateToFragment(notificationFragment);

    }

    public void navigateToFragment(Fragment toFragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its simple class name, and the same name is used for its
        // back-stack entry.
        transaction.replace(R.id.layout_home_container, toFragment, toFragment.getClass().getSimpleName());
        // Adding it to the back stack means Back first removes the fragment before leaving the
        // activity.
        transaction.addToBackStack(toFragment.getClass().getSimpleName());
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The system UI flags are set before super.onCreate() and setContentView().
        View decorView = getWindow().getDecorView();
        // Lay out the content behind the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if(getIntent() != null){
            Bundle extras =  getIntent().getExtras();

            if(extras != null) {

                // getBoolean returns false when the extra is absent, so such launches take the
                // normal splash path.
                boolean isNotify = extras.getBoolean(Constants.NOTI_BUNDLE_PARAM);
                if (isNotify) {
                    String message = extras.getString(Constants.MESSAGE_BUNDLE_PARAM);
                    processNotificationMessage(message);
                }else {
                    startSplash();
                }

            }else {
                startSplash();
            }


        }else {
            startSplash();
        }
    }


    public void startSplash(){
        layoutSplash = findViewById(R.id.layout_splash);


        // Moves the banner horizontally from its place to 300 pixels left and leaves the vertical
        // position unchanged.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,-300,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0);
        // Each pass takes 10 seconds, then reverses back and repeats for as long as the view is
        // animating.
        animate.setDuration(10000);
        animate.setRepeatCount(Animation.INFINITE);
        animate.setRepeatMode(Animation.REVERSE);
        animate.setInterpolator(new LinearInterpolator());
        View view = findViewById(R.id.img_banner);
        view.startAnimation(animate);


        // The wait runs off the main thread so the animation keeps running during the six-second
        // sleep.
        Thread background = new Thread() {
            public void run() {
                try {
                    sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the app still navigates on if the sleep is interrupted,
                    // but not once the user left (Back) or the splash was recreated (rotation).
                    if (!isFinishing() && !isDestroyed()) {
                        Intent intent = new Intent();
                        // Unregistered users, the default when no flag is stored, go to
                        // LoginActivity.
                        if(SharedPreferenceUtil.getInstance().getPreferenceIsUserRegistered()){
                            intent.setClass(SplashActivity.this,HomeActivity.class);
                            intent.putExtra(HomeActivity.CALL_PROFILE_KEY, HomeActivity.CALL_WELCOME_AND_OTHER);
                        }else {
                            intent.setClass(SplashActivity.this, LoginActivity.class);
                        }

                        startActivity(intent);
                        // Finishing the splash means Back from the next screen does not return to
                        // it.
                        finish();
                    }
                }
            }
        };
        // start thread
        background.start();

    }

}
