/*
 * Builds and posts a notification whose tap opens a given Intent, on one default-importance
 * channel keyed by the application ID. showNotification wraps the Intent in a PendingIntent with a
 * time-based request code and makes sure the channel exists. It then fills a NotificationCompat
 * builder and posts under a tag and an ID that is either passed in or drawn from a counter kept in
 * shared preferences. showSimpleNotification is the shortcut that always draws from the counter.
 */
package app.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.utils.SharedPreferencesHelper
import com.ieventapp.vip_americas_2022.BuildConfig
import com.ieventapp.vip_americas_2022.R

class NotificationHelper() {
    /**
     * Holds the request code of the latest PendingIntent. It is rewritten on every
     * showNotification call and read nowhere else.
     */
    private var mRequestCode: Int = 0

    companion object Holder {
        private val TAG: String = NotificationHelper::class.java.simpleName
    }

    /**
     * Reads the last ID (1 if none is stored), adds one, then stores and returns it, so a stored 5
     * gives 6. When the count reaches Integer.MAX_VALUE / 2 it restarts at 0, and that 0 is both
     * stored and returned.
     */
    private fun nextNotificationId(context: Context): Int {
        var lastId: Int = SharedPreferencesHelper.getInstance(context).getInt(
            "PREFERENCE_LAST_NOTIF_ID", 1)
        lastId++

        //we dont want to overflow to negative id
        if (lastId == Integer.MAX_VALUE / 2) lastId = 0
        SharedPreferencesHelper.getInstance(context).putInt("PREFERENCE_LAST_NOTIF_ID", lastId)

        return lastId
    }

    /**
     * Runs before every post. Creating a channel that already exists with the same values does
     * nothing, so repeat calls keep its importance and the user's settings.
     */
    private fun createChannel(context: Context, notificationManager: NotificationManager){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // NotificationChannel exists only on API 26+
            return
        }

        val name: String = context.getString(R.string.app_name)
        val description = "$name Notification Channel"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(BuildConfig.APPLICATION_ID, name, importance)
        mChannel.description = description

        // Register the channel with the system.
        notificationManager.createNotificationChannel(mChannel)
    }

    fun showNotification(context: Context, title: String?, message: String,
                         notificationId: Int, tag: String, basicIntent: Intent,
                         generateId: Boolean){

        // Masking to the low 28 bits keeps the code non-negative, at most 268435455. A different
        // code on each call keeps FLAG_UPDATE_CURRENT from overwriting an earlier notification's
        // PendingIntent.
        mRequestCode = (System.currentTimeMillis() and 0xfffffff).toInt()

        Log.i(TAG, "mRequestCode (request code for pending intent): $mRequestCode")


        val contentIntent = PendingIntent.getActivity(context, mRequestCode,
            basicIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // INITIALIZE NOTIFICATION ==========
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        createChannel(context, mNotificationManager)

        val mBuilder = NotificationCompat.Builder(context, BuildConfig.APPLICATION_ID)
            .setSmallIcon(R.drawable.ic_notification)                //Set small icon that will appear on notification bar
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_notification))

        // SET TEXTS AND IMAGE ===============
        mBuilder.setContentTitle(title ?: context.getString(R.string.app_name))
        mBuilder.setContentText(message)

        mBuilder.setStyle(
            NotificationCompat.BigTextStyle()
                .bigText(message)
        )


        // CLICK AND SOUND ===============
        mBuilder.setOnlyAlertOnce(true)
        // Tapping dismisses the notification. setOnlyAlertOnce keeps a later post with the same
        // tag and ID from sounding or vibrating again.
        mBuilder.setAutoCancel(true)
        mBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        mBuilder
            .setContentIntent(contentIntent)
            .setChannelId(BuildConfig.APPLICATION_ID)

        //notification ID=================
        if (generateId) {
            // Under generateId, a non-zero notificationId is kept as given and 0 draws the next
            // counter value.
            if (notificationId != 0) {
                Log.i(TAG, "NotificationId: $notificationId")
                mNotificationManager.notify(tag, notificationId, mBuilder.build())
            } else {
                val id = nextNotificationId(context)

                Log.i(TAG, "NotificationId: $id")
                mNotificationManager.notify(tag, id, mBuilder.build())
            }
        } else {
            // Without generateId the given ID is posted as is, even 0. A post with the same tag
            // and ID replaces the notification already shown.
            Log.i(TAG, "NotificationId: $notificationId")
            mNotificationManager.notify(tag, notificationId, mBuilder.build())
        }
    }

    fun showSimpleNotification(
            context: Context,
            title: String?,
            message: String,
            basicIntent: Intent
    ){
        // The tag is empty and the id is drawn from the counter.
        showNotification(context, title, message, 0, "", basicIntent, true)
    }
}
