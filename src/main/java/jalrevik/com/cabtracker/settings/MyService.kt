package jalrevik.com.cabtracker.settings

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class MyService : IntentService("MyService") {
    /**
     * Sets a daily inexact repeating alarm starting at alarm_time; a missing extra gives -1, a
     * time in the past, so the alarm fires at once. It is AlarmScheduler's PendingIntent (request
     * code 100), so it replaces the scheduler's alarm and AlarmScheduler.cancelAlarm ends it.
     */
    override fun onHandleIntent(intent: Intent?) {
        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(this, AlarmReceiver::class.java)
        val pi = PendingIntent.getBroadcast(this, 100, i, PendingIntent.FLAG_UPDATE_CURRENT)
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
            intent!!.getLongExtra("alarm_time", -1),
            AlarmManager.INTERVAL_DAY, pi)
    }
}
