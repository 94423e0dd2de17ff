/*
 * Lets the user pick a time of day for a TimePreference in a preference dialog. onCreateDialogView
 * creates the TimePicker, onBindDialogView then fills it, and onDialogClosed reads it back. Both
 * later calls therefore depend on the picker created first.
 */
package jalrevik.com.cabtracker.settings

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat
import java.util.Calendar

class TimePreferenceDialog : PreferenceDialogFragmentCompat() {
    private var timePicker: TimePicker? = null

    override fun onBindDialogView(v: View) {
        // The picker starts at the current time, not at a stored value. hour and minute exist from
        // API 23; older versions use currentHour and currentMinute.
        val calendar = Calendar.getInstance()
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           timePicker!!.hour = calendar[Calendar.HOUR_OF_DAY]
           timePicker!!.minute = calendar[Calendar.MINUTE]
        } else {
           timePicker!!.currentHour = calendar[Calendar.HOUR_OF_DAY]
           timePicker!!.currentMinute = calendar[Calendar.MINUTE]
        }
    }

    override fun onCreateDialogView(context: Context): View {
        timePicker =  TimePicker(context)
       return timePicker as TimePicker
    }



    /**
     * Acts only on a positive result. The picked hour and minute go onto today's date, keeping the
     * current seconds and milliseconds. The time is stored only when shouldUpdateTime accepts it.
     * The check above LOLLIPOP_MR1 is the same API 23 cut as in onBindDialogView.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val hours: Int
            val mins: Int
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                hours =  timePicker!!.hour
                mins =  timePicker!!.minute
            } else {
                hours =  timePicker!!.currentHour
                mins =  timePicker!!.currentMinute
            }
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = hours
            calendar[Calendar.MINUTE] = mins
            val time = calendar.timeInMillis
            val timePreference = preference as TimePreference
            if (timePreference.shouldUpdateTime(time)) {
                timePreference.time = time
                timePreference.persistTime(timePreference.persistedTime)
            }
        }
    }

    companion object {
        /**
         * The base class finds its preference through the "key" argument, so this must be the
         * TimePreference's key.
         */
        fun newInstance(key: String): TimePreferenceDialog {
            val dialog = TimePreferenceDialog()
            val bundle = Bundle()
            bundle.putString("key", key)
            Log.d("TimePreferenceDialog","insde newInstance" + key)
            dialog.arguments = bundle
            return dialog
        }
    }

}
