/*
 * Turns each alarm broadcast into a reminder notification that opens ExpenseList, plus a toast.
 * showNotification builds a back stack for the target activity and wraps it in a PendingIntent. It
 * then makes sure the notification channel exists on Android 8.0 and later before posting.
 */
package jalrevik.com.cabtracker.settings

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import jalrevik.com.cabtracker.ExpenseList
import jalrevik.com.cabtracker.R

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        showNotification(context, ExpenseList::class.java,
            "Day to Day Vehicle Maintenance","Time to note down your vehicle expenses")
        Toast.makeText( context, "Alarm!!", Toast.LENGTH_LONG).show()
    }

    fun showNotification(context: Context, cls: Class<*>?, title: String?, content: String?) {
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationIntent = Intent(context, cls)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val stackBuilder = TaskStackBuilder.create(context)
        // addParentStack adds the parent activities declared for cls, so Back from the opened
        // screen leads to them. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target.
        stackBuilder.addParentStack(cls)
        stackBuilder.addNextIntent(notificationIntent)

        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
        // updating its extras.
        val pendingIntent: PendingIntent ?= stackBuilder
                .getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var channelId = "default-car"
        // Channels exist only from Android 8.0. Registering the same id again does not add a
        // second channel, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId, "Default-car",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(mChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setSound(soundUri)

        // Notification id 100 makes each new reminder replace the previous one instead of
        // stacking.
        notificationManager.notify(100, notificationBuilder.build())
    }
}
