/*
 * A self-reposting Runnable on a main-thread Handler keeps the connection up, so startReconnect
 * always runs on the main thread. onStartCommand restarts that chain and onDestroy ends it.
 */
package com.dranodor.ypyt.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;

/**
 * Keeps App's MQTT connection up while it runs: on each start and then every KEEP_MS it asks
 * App.startReconnect to connect or subscribe again where needed. Started as a foreground service
 * (Android 8 and later) it shows a notification saying so.
 */
public class PushService extends Service {

    private static final long KEEP_MS = 30 * 1000;
    private static final String CHANNEL = "push";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs once, then schedules itself again KEEP_MS later, forming a chain that lasts until the
     * callbacks are removed.
     */
    private final Runnable keep = new Runnable() {
        @Override
        public void run() {
            App.getInstence().startReconnect();
            handler.postDelayed(this, KEEP_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            // Uses notification id 1 on a low-importance channel, so the notice appears without
            // sound. On releases before Android 8 the service runs without a notification.
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Receiving device messages")
                    .build());
        }
        // Removing the callback first keeps a single chain when the service is started again;
        // otherwise each start would add another chain.
        handler.removeCallbacks(keep);
        handler.post(keep);
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the chain again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(keep);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
