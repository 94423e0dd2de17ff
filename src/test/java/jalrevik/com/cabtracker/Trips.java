package jalrevik.com.cabtracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Test data as the app stores it, and a day picked the way a user picks one. */
public final class Trips {

    public static CabDatabase open() {
        return new CabDatabase(RuntimeEnvironment.getApplication()).open();
    }

    /** Adds one expense on the day, with date "yyyy-MM-dd" and column_date yyyyMMdd. */
    public static void add(CabDatabase db, Calendar day, int vehicle, String from, String to, double start, double end,
                           double litres, double diesel, double cash, double online, double other) {
        String date = iso(day);
        // column_date is the date without dashes: "2024-03-01" gives 20240301. Cost per km is
        // always 2.0.
        db.insertExpense(start, end, from, to, litres, diesel, cash, online, other, date,
                Integer.parseInt(date.replace("-", "")), vehicle, 2.0, "note");
    }

    /** Lays the list out so its rows are bound, and returns row i. */
    public static View row(RecyclerView list, int i) {
        // The fixed 1080×4000 size lays out enough rows to bind them. A row that isn't laid out
        // has no view holder, and this fails on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String iso(Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatted in the calendar's own zone, so a UTC day is not shifted by the default zone.
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    /** A UTC day (the picker's days) other than today in this month, so the picker shows it. */
    public static Calendar pickableDay() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Stays in this month and off today: on the 2nd it gives the 5th, on the 10th the 7th.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_MONTH) > 3 ? -3 : 3);
        return day;
    }

    /** Clicks the given day in the open "Picker" dialog's month grid, then its OK button. */
    public static void pick(FragmentActivity activity, Calendar day) {
        // Lets the dialog finish showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<?> picker =
                (MaterialDatePicker<?>) activity.getSupportFragmentManager().findFragmentByTag("Picker");
        View root = picker.requireDialog().getWindow().getDecorView();
        // Because the calendar is in UTC, subtracting the remainder of 86,400,000 ms leaves that
        // day's UTC midnight, the value that the picker's month grid holds.
        if (!clickDay(root, day.getTimeInMillis() - day.getTimeInMillis() % 86_400_000L)) {
            throw new AssertionError("the picker does not show " + iso(day));
        }
        root.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first; stops at the first grid cell whose item equals the midnight.
     */
    private static boolean clickDay(View view, Long utcMidnight) {
        if (view instanceof GridView) {
            GridView month = (GridView) view;
            for (int i = 0; i < month.getCount(); i++) {
                if (utcMidnight.equals(month.getAdapter().getItem(i))) {
                    return month.performItemClick(month.getChildAt(i), i, i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickDay(((ViewGroup) view).getChildAt(i), utcMidnight)) {
                return true;
            }
        }
        return false;
    }
}
