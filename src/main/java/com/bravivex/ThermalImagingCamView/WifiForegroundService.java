/*
 * Foreground service that stays running with a low-priority ongoing notification and watches Wi-Fi
 * broadcasts. Each connect broadcast schedules an SSID lookup two seconds later. If the network
 * name starts with a fixed prefix, the lookup marks the camera server reachable through
 * MainActivity's static flag. onCreate must create the notification channel before
 * startForeground, and onDestroy unregisters the receiver and drops pending lookups.
 */
package com.bravivex.ThermalImagingCamView;

import app.contact.DimenIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class WifiForegroundService extends Service {
    /**
     * Bound to the main looper, so the delayed SSID check runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver wifiReceiver;
    private WifiManager wifiManager;

    /**
     * A single shared runnable instance lets removeCallbacks in onDestroy cancel every pending
     * post of it at once.
     */
    private Runnable delayedCheck = () -> checkSsid();

    // 构建前台服务通知
    private Notification buildNotification() {
        // The channel id must match the one created in createNotificationChannel, or the
        // notification has no channel on O+.
        return new NotificationCompat.Builder(this, "wifi_service_channel")
                .setContentTitle("WiFi 服务运行中")
                .setContentText("正在获取网络信息")
                .setSmallIcon(DimenIds.notificationIcon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }
    // 创建通知渠道（Android 8.0+ 需要）
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must stay equal to the one buildNotification posts to, and the low importance
            // matches that notification's low priority.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "wifi_service_channel",
                    "WiFi 服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
    /**
     * Each connect broadcast posts the check again, so several checks can be pending at once. Always
     * returns null, and the caller only logs it.
     */
    private String scheduleSsidCheck() {
        // 2秒后获取SSID
        handler.postDelayed(delayedCheck, 2000);
        return null;
    }
    /**
     * Can only set the reachable flag to true. A null wifiInfo, a null or empty SSID, or a
     * non-matching name all leave the flag unchanged.
     */
    private void checkSsid() {
        // 获取SSID
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if(ssid == null || ssid.isEmpty())
                return;
            // Quotes are stripped before the prefix test. Without location permission Android
            // reports a placeholder SSID, and the test then fails.
            Log.d("WifiService", "延迟获取 SSID: " + ssid);
            // getSSID returns a UTF-8 SSID in double quotes.
            if(ssid.replace("\"", "").startsWith("ExampleCam_Ai"))
                MainActivity.setServerReachable(true);
        }
    }
    // 注册 WiFi 状态监听广播
    private void registerWifiReceiver() {
        // Only connected network-state broadcasts schedule the SSID check.
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(
                            WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        String nextCheck = scheduleSsidCheck();
                        Log.d("WifiService", "获取到 SSID: " + nextCheck);
                    }
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // WiFi 开关状态改变
                    int state = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN
                    );
                }
            }
        };

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Kept registered for the whole service lifetime and released in onDestroy.
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        createNotificationChannel();
        // Follows channel creation because on API 26 and newer the notification needs an existing
        // channel. A service started through startForegroundService must make this call promptly.
        startForeground(1, buildNotification());
        // 注册WiFi状态监听器
        registerWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除广播接收器
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        // Drops any checks still queued, so none runs after the service is gone.
        if (delayedCheck != null) {
            handler.removeCallbacks(delayedCheck);
        }
    }

}
