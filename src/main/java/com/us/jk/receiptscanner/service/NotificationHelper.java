/*
 * Builds the ongoing foreground notification from a custom layout and turns clicks on its two
 * views into listener calls. Each clickable view gets a broadcast PendingIntent carrying its view
 * id, and buildNotification registers clickReceiver for that action so the id reaches the
 * listener. Callers get the helper through getInstance, set a listener, call buildNotification,
 * and later call unregisterClickReceiver.
 */
package com.us.jk.receiptscanner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.us.jk.receiptscanner.R;

public class NotificationHelper {
    // Used both as the foreground notification id and as the channel id
    static final int NOTIFICATION_ID_TRANSFER = 1555;
    /**
     * The click intents and the receiver's filter must use this exact string, or clicks never
     * arrive.
     */
    private static final String ACTION_CLICK_NOTIFICATION = "action click notification";
    private static final String EXTRA_CLICK_BUTTON = "extra click button";

    /**
     * Kept for one caller's context; a caller with another context (a restarted service) gets a
     * new instance.
     */
    private static NotificationHelper instance;
    private final Context context;
    private NotificationManager notificationManager;
    private ButtonClickListener listener;

    /**
     * Forwards each click's view id to whichever listener is set at that moment, and drops the
     * click if none is set.
     */
    public BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent, which matches neither clickable view.
            int value = intent.getIntExtra(EXTRA_CLICK_BUTTON, -1);
            if (listener != null) listener.onButtonClick(value);
            // Asks the system to close the notification shade after a click; from API 31 the
            // system refuses this broadcast with a SecurityException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            }
        }
    };

    private NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The channel id is the notification id as the string "1555", the same id the builder uses.
     * Below API 26 nothing is created.
     */
    private void createChannel(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String txtChannelName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(
                    String.valueOf(id),
                    txtChannelName,
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static NotificationHelper getInstance(Context context) {
        // Contexts are compared by identity, so any other context object replaces the instance
        // along with its listener.
        if (instance == null || instance.context != context) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private void addClickHandlers(RemoteViews container) {
        // Each view uses its own id as the request code, so the two PendingIntents stay distinct
        // even though their intents differ only in extras.
        container.setOnClickPendingIntent(R.id.btStop, createClickIntent(context, R.id.btStop));
        container.setOnClickPendingIntent(R.id.lvContainer, createClickIntent(context, R.id.lvContainer));
    }

    public PendingIntent createClickIntent(Context context, int requestCode) {
        Intent intent = new Intent(ACTION_CLICK_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CLICK_BUTTON, requestCode);
        // Apps targeting API 31 or later must mark PendingIntents mutable or immutable, and the
        // flag exists only from API 23.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public Notification buildNotification() {
        RemoteViews container = new RemoteViews(context.getPackageName(), R.layout.layout_notification_transfer);
        addClickHandlers(container);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLICK_NOTIFICATION);

        // Unregistering first stops repeated builds from registering the same receiver twice.
        unregisterClickReceiver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver is registered as not exported, so only this app's
                // broadcasts reach it.
                context.registerReceiver(clickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(clickReceiver, intentFilter);
            }
        } catch (Exception e) {}

        createChannel(NOTIFICATION_ID_TRANSFER);

        // Ongoing and not auto-cancelled, so neither a swipe nor a tap dismisses it.
        return new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID_TRANSFER))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo)
                .setCustomContentView(container)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
    }

    /**
     * An unregistered receiver makes this call throw, and the exception is swallowed, so it may
     * run before any build or twice.
     */
    public void unregisterClickReceiver() {
        try {
            context.unregisterReceiver(clickReceiver);
        } catch (Exception e) {}
    }

    public interface ButtonClickListener {
        void onButtonClick(int id);
    }
}
