/*
 * Builds notifications on a single auto-backup channel: an indeterminate progress bar, a
 * determinate progress update, and a tappable notification that opens SplashActivity. Each public
 * builder method registers the channel before it creates a builder for the same channel id.
 * Callers build and post the result themselves, using the fixed ids from the two getters.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evmeria.R;
import com.evmeria.activities.SplashActivity;

public class NotificationHelper {

  public static NotificationCompat.Builder createProgressNotification(Context context) {
    NotificationCompat.Builder builder = buildBaseNotification(context);
    // Passing true makes the bar indeterminate, so the zero max and progress are ignored.
    builder.setProgress(0, 0, true);
    return builder;
  }

    private static void createChannel(Context context) {
    CharSequence name = context.getString(R.string.Auto_Backup);
    // This id must match the one passed to the builders below, or they post to an unregistered
    // channel.
    String id =  "share-apps-auto-backup-1";
    int importance = NotificationManager.IMPORTANCE_DEFAULT;

    NotificationChannel mChannel = new NotificationChannel(id, name, importance);

    long[] pattern = {0L};
    mChannel.setVibrationPattern(pattern);
    mChannel.enableVibration(true);
    // Once a channel exists, later createNotificationChannel calls with this id do not change its
    // sound or vibration settings.
    mChannel.setSound(null, null);

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Without a notification service, the channel is skipped and the builder is still returned.
    if(manager != null) manager.createNotificationChannel(mChannel);

  }
  private static NotificationCompat.Builder buildBaseNotification(Context context) {
    // The channel is registered on every call so a builder never targets a missing channel.
    createChannel(context);
    return new NotificationCompat.Builder(context, "share-apps-auto-backup-1")
      .setSmallIcon(R.drawable.updateappchecker_ic_outline_notifications_none_white_24dp)
      .setContentTitle(context.getString(R.string.Auto_Backup))
            .setVibrate(new long[]{0L})
      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
      .setOnlyAlertOnce(true)
      .setSound(null);
  }

  public static NotificationCompat.Builder createUpdateNotification(Context context, String message, int max, int progress) {
    NotificationCompat.Builder builder = buildBaseNotification(context);
    builder.setContentText(message);
    // With false the bar is determinate. For example, max 10 with progress 4 fills 40 percent.
    builder.setProgress(max, progress, false);
    return builder;
  }

  public static NotificationCompat.Builder createContentNotification(Context context, String message) {
    int api_version = Build.VERSION.SDK_INT;
    createChannel(context);
    // API 31 (S) and above require a mutability flag. FLAG_CANCEL_CURRENT drops any earlier
    // pending intent with request code 1.
    int flags_pending_intent = api_version >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_CANCEL_CURRENT;

    Intent intent = new Intent(context, com.evmeria.activities.SplashActivity.class);
    // Tapping clears the existing task so SplashActivity starts as its root.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags_pending_intent);
    // The message becomes the title, and auto-cancel removes the notification when it is tapped.
    return new NotificationCompat.Builder(context, "share-apps-auto-backup-1")
      .setSmallIcon(R.drawable.updateappchecker_ic_outline_notifications_none_white_24dp)
      .setContentTitle(message)
            .setVibrate(new long[]{0L})
      
      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
      .setContentIntent(pendingIntent)
      .setAutoCancel(true)
      .setSound(null);
  }

  /**
   * Its id differs from the content id, so both notifications can be shown together.
   */
  public static int getProgressNotificationId() {
    return 29831;
  }

  /**
   * Posting again with this id replaces the previous content notification.
   */
  public static int getContentNotificationId() {
    return 53712;
  }


}
