/*
 * Starts and stops the daily reminder alarm that broadcasts to AlarmReceiver. Both functions, like
 * MyService, build that broadcast PendingIntent with request code 100 and the same intent, so they
 * all refer to one alarm.
 */
package jalrevik.com.cabtracker.settings

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

object AlarmScheduler {
    /**
     * Keeps only the hour and minute of time and places them on today's date with seconds zeroed.
     * If time is 21:30 and it is now 10:00, the first trigger is today at 21:30. If it is now
     * 22:00, that moment has passed and the alarm fires soon after being set.
     */
    fun scheduleAlarm(context: Context?, time: Long?) {
        val target = Calendar.getInstance()
        target.timeInMillis = time!!
        val midnight = Calendar.getInstance()
        midnight.timeInMillis = System.currentTimeMillis()
        midnight[Calendar.HOUR_OF_DAY] = target[Calendar.HOUR_OF_DAY]
        midnight[Calendar.MINUTE] = target[Calendar.MINUTE]
        midnight[Calendar.SECOND] = 0
        val intent = Intent(context, AlarmReceiver::class.java)
        val pi = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Checks for a PendingIntent with request code 0, which nothing creates, so the service
        // is always started; it sets this same code-100 alarm at the same time.
        val isAlarmSet = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null
        if (!isAlarmSet) {
            val myServiceIntent = Intent(context, MyService::class.java)
            myServiceIntent.putExtra("alarm_time", midnight.timeInMillis)
            context.startService(myServiceIntent)
        }
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, midnight.timeInMillis,
            AlarmManager.INTERVAL_DAY, pi)
    }

    fun cancelAlarm(context: Context?) {
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent or an equal new one, and cancel
        // removes any alarm matching it.
        val intent = PendingIntent.getBroadcast(context, 100,
            Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(intent)
    }
}
