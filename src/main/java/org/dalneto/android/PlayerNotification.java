/*
 * Builds the notification on the given channel, with the program image as the large icon and a tap
 * target that opens the streaming screen with keepState set. While playing, the notification is
 * ongoing so it can't be swiped away. When paused, it shows a resume prompt. A playing live stream
 * shows the live label. A playing non-live item has no content text.
 */
package org.dalneto.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import org.dalneto.android.activities.StreamingActivity;

/**
 * Builds the notification the player service shows while it is in the foreground.
 */
public class PlayerNotification {

    public static Notification buildNotification(Context context, String title, Bitmap programImage,
                                                 boolean isPlaying, boolean isLiveStream, String channelId) {
        // tapping the notification returns to the player screen as it is
        Intent intent = new Intent(context, StreamingActivity.class);
        intent.putExtra("keepState", true);
        // Needed because the context may be a service rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent and
        // refresh its extras; newer API levels require an explicit mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.btn_circle_notification)
                .setLargeIcon(programImage)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (!isPlaying) {
            builder.setContentText(context.getString(R.string.press_play_to_resume));
        } else if (isLiveStream) {
            builder.setContentText(context.getString(R.string.streaming_live));
        }
        return builder.build();
    }
}
