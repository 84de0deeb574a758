package com.lorrinor.ezetc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.common.text.builder.StringBuilderUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrinor.ezetc.Launcher;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;

import java.util.Calendar;
import java.util.Map;

/**
 * 接收 Google Firebase Messaging推播訊息並宣告交通推播通知。
 */

public class FCMService extends FirebaseMessagingService {

    /**
     * Builds a notification only when the message has a notification payload, but the unread flag
     * in Settings is set for every message, including data-only ones.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String fr = message.getFrom();

        data.toString();
        StringBuilderUtil.newBuilder("FCMService ezETC Message Notification").append(message.getNotification()).toString();

        String type = data.get("Type");
        String id = data.get("ID");
        Intent intent = new Intent(this, Launcher.class);
        Bundle b = new Bundle();
        b.putString("Type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 只有類型 0 需要帶入 ID，其他類型不帶額外資料
        if ("0".equals(type)) {
            b.putString("ID", id);
        } else if ("1".equals(type)) {
        } else if ("2".equals(type)) {
        } else if ("3".equals(type)) {
        } else if ("4".equals(type)) {
        } else if ("5".equals(type)) {
        } else if ("6".equals(type)) {
        } else if ("7".equals(type)) {
        } else if ("8".equals(type)) {
        } else if ("9".equals(type)) {
        }

        Configure configure = new Configure(this);
        String sound = configure.getNotificationSound();

        if (message.getNotification() != null) {
            message.getNotification().getTitle();
            String title = "ezETC \u901a\u77e5";
            String body = message.getNotification().getBody();

            intent = new Intent(this, Launcher.class);
            // The extras always carry "Type", and carry "ID" only for type "0"; a key absent from
            // the data map is stored as null.
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23. With request code 0 and FLAG_UPDATE_CURRENT,
            // each new message replaces the extras of the previous pending intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = "iKnow99";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            long when = System.currentTimeMillis();
            when = when + 10;
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_etc_notify);

            builder.setLargeIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(body);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // The custom sound is used only from 08:00 to 21:59 device local time and only when a
            // non-empty value is stored; otherwise no sound URI is set here.
            if (sound != null && hour >= 8 && hour < 22) {
                if (sound.length() > 0) {
                    builder.setSound(Uri.parse(sound));
                }
            }
            Notification notification = builder.build();

            NotificationManager manager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Channels are required from API 26; creating an existing channel id again does
                // not duplicate it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "ezETC",
                            NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
                // The fixed id 2 makes each new notification replace the previous one instead of
                // stacking.
                manager.notify(2, notification);
            }
        }

        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasUnreadMessage", true);
        // apply() writes asynchronously, so a read right after this may not see the flag yet.
        editor.apply();
    }

    @Override
    public void onNewToken(String token) {
        Configure configure = new Configure(this);
        configure.setPushToken(token);
    }
}
