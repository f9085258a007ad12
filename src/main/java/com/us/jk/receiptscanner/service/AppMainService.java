/*
 * Runs as a foreground service that shows the notification built by NotificationHelper and handles
 * that notification's clicks through the listener callback. The notification and its click
 * receiver are set up in onCreate, and the receiver is released in onDestroy. The service cannot
 * be bound and is not recreated after being killed.
 */
package com.us.jk.receiptscanner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.view.wifi.WifiShareActivity;

public class AppMainService extends Service implements NotificationHelper.ButtonClickListener {

    private NotificationHelper helper;

    public AppMainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startNotification();
    }

    @Override
    public void onDestroy() {
        helper.unregisterClickReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onButtonClick(int id) {
        // Either click opens the share screen below, and the stop button first stops this service
        // as well.
        switch (id) {
            case R.id.btStop:
                stopService(new Intent(this, AppMainService.class));
                break;
            case R.id.lvContainer:
                break;
        }

        Intent intent = new Intent(this, WifiShareActivity.class);
        // A service has no activity task of its own, so the new activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startNotification() {
        helper = NotificationHelper.getInstance(this);
        helper.setListener(this);
        startForeground(NotificationHelper.NOTIFICATION_ID_TRANSFER, helper.buildNotification());
    }
}
