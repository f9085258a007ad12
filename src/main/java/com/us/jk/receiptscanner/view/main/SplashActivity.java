/*
 * Shows the splash layout, then opens MainActivity after 3000 ms through a main-thread Handler.
 * The delayed callback is removed in onDestroy, so the main screen is never opened from a splash
 * that is already gone. The launch clears the task, so Back from the main screen does not return
 * to the splash.
 */
package com.us.jk.receiptscanner.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import butterknife.ButterKnife;

import com.us.jk.receiptscanner.R;

import base.BaseActivity;

public class SplashActivity extends BaseActivity {

    /**
     * The main-looper handler runs openMainActivity on the UI thread. Keeping one handler lets
     * onDestroy remove exactly the callbacks this screen posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepareActivity runs before the layout is set, ahead of binding and scheduling.
        prepareActivity(this);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        scheduleMainLaunch();
    }

    private void scheduleMainLaunch() {
        handler.postDelayed(this::openMainActivity, 3000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen before the 3 s pass opens no main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes the splash along with the rest of the task, leaving
        // MainActivity as the only screen in the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
