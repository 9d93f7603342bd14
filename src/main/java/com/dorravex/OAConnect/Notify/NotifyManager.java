/*
 * Posts a status-bar notification for a message and clears all of them. postNotification makes
 * sure the channel exists on API 26 and later. It then builds an intent to MainActivity carrying
 * the conversation kind and key. The key's hash serves as both the notification id and the
 * pending-intent request code, so a new message with the same key replaces the older notification
 * and its tap target.
 */
package com.dorravex.OAConnect.Notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.QrCodeHelper;

/**
 * Status-bar notifications of new messages, one per conversation key; tapping one opens
 * MainActivity, which routes to the conversation.
 */
public final class NotifyManager {

    private static final String CHANNEL_ID = "chat";

    private NotifyManager() {
    }

    public static void postNotification(Context context, NotificationManager notificationManager, String content, String msgSource, String key) {
        // A null key becomes empty so hashCode below cannot fail; keyless messages then all share
        // one notification id.
        if (key == null) {
            key = "";
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is allowed by the platform, so this runs
            // on every post.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start MainActivity, and CLEAR_TOP drops activities
        // above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any other source adds no extras, so tapping only opens MainActivity.
        if ("NewChat".equals(msgSource)) {
            putChatExtras(intent, msgSource, "jid", key);
        } else if ("NewGroupChat".equals(msgSource)) {
            putChatExtras(intent, msgSource, "roomid", key);
        } else if ("NewPublicChat".equals(msgSource)) {
            putChatExtras(intent, msgSource, "publicid", key);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent with the same request code,
        // so the latest message's intent is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(QrCodeHelper.getImageIconSmallResId(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(key.hashCode(), builder.build());
    }

    /**
     * Every chat notification carries source=chat and the message source, with the key stored
     * under jid, roomid or publicid depending on the kind.
     */
    private static void putChatExtras(Intent intent, String msgSource, String keyName, String key) {
        intent.putExtra("source", "chat");
        intent.putExtra("MsgSource", msgSource);
        intent.putExtra(keyName, key);
    }

    /**
     * Clears every notification this app has shown, not only chat ones; it does nothing if the
     * service cannot be obtained.
     */
    public static void cancelNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
