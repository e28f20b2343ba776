/*
 * Shows the loading animation while AppRepository loads, then starts the main screen and finishes
 * itself, so back does not return here.
 */
package com.evmeria.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.evmeria.shrethis.appshare.R;

import app.utils.AppRepository;

/**
 * The launcher: shows the loading animation until the installed apps are read, then hands on to
 * the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.root)
    View mRoot;

    @BindView(R.id.loadingAnimation)
    LottieAnimationView mLoadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Binding has to come after setContentView, because the annotated views are looked up in
        // that layout.
        ButterKnife.bind(this);

        AppRepository.getInstance().load(this, false, new AppRepository.LoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFinished() {
                // If the user has already left this screen, the main screen is not started.
                if (!isFinishing()) {
                    startActivity(MainActivity.createIntent(SplashActivity.this));
                    finish();
                }
            }
        });
    }
}
