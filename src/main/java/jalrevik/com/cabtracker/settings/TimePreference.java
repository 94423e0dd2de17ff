/*
 * A dialog preference holding a reminder time as epoch milliseconds. The value is persisted as a
 * long under the preference key and also copied to PrefsStore under "boot_time", and the summary
 * shows it in the device's time format. The initial value comes from storage, else the XML
 * default, else 20:00 today; SavedState carries the time across view state restoration.
 */
package jalrevik.com.cabtracker.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import jalrevik.com.cabtracker.settings2.PrefsStore;

public final class TimePreference extends DialogPreference {

    public static final Companion companion = new Companion(null);
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    private static long defaultTime;
    private long time;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected String onGetDefaultValue(TypedArray typedArray, int i) {
        // The XML default is read as a string and parsed to a long in onSetInitialValue.
        return typedArray.getString(i);
    }

    @Override
    public CharSequence getSummary() {
        // Uses the device's 12- or 24-hour setting, so 20:00 shows as "8:00 PM" or "20:00".
        String format = DateFormat.getTimeFormat(getContext()).format(new Date(time));
        return format;
    }

    public final long getTime() {
        return time;
    }

    /**
     * Asks the preference's change listener whether the picked time may be taken.
     */
    public final boolean shouldUpdateTime(long newTime) {
        // Returns false when a change listener rejects the value; with no listener,
        // callChangeListener returns true.
        return callChangeListener(newTime);
    }

    public final void persistTime(long newTime) {
        persistLong(newTime);
    }

    public final long getPersistedTime() {
        // Falls back to the in-memory time when nothing has been stored yet.
        return getPersistedLong(time);
    }

    public final void setTime(long newTime) {
        // An unchanged value causes no write and no notifyChanged call.
        if (newTime != time) {
            time = newTime;
            persistLong(time);
            // The same time is also mirrored under "boot_time" in PrefsStore.
            PrefsStore.Companion.create(getContext()).saveLong("boot_time", time);
            notifyChanged();
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        Long longValue;
        if (defaultValue != null) {
            String valueOf = String.valueOf(defaultValue);
            // The XML default must be a plain number of milliseconds; Long.parseLong throws
            // NumberFormatException on anything else.
            longValue = valueOf == null ? null : Long.parseLong(valueOf);
        } else {
            longValue = null;
        }
        if (longValue == null) {
            longValue = defaultTime;
        }
        // A stored value wins; the XML or 20:00 default is only used when nothing has been
        // persisted.
        setTime(getPersistedLong(longValue));
        setSummary(getSummary());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only an exact SavedState is unpacked; any other state is handed to the superclass
        // unchanged.
        if (Objects.equals(parcelable.getClass(), SavedState.class)) {
            SavedState savedState = (SavedState) parcelable;
            setTime(savedState.getTime());
            super.onRestoreInstanceState(savedState.getSuperState());
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Stores the current time so a restore can put it back through setTime.
        savedState.setTime(getTime());
        return savedState;
    }

    public TimePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Default reminder time is 20:00 today.
        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds keep the current
        // time's values.
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 0);
        defaultTime = cal.getTimeInMillis();
        // Labels the dialog buttons with the platform OK and Cancel strings.
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    private static final class SavedState extends Preference.BaseSavedState {
        private long time;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then the time.
         */
        SavedState(Parcel parcel) {
            super(parcel);
            time = parcel.readLong();
        }

        /**
         * The Parcelable contract requires this static CREATOR to rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public final long getTime() {
            return time;
        }

        public final void setTime(long time) {
            this.time = time;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeLong(time);
        }
    }
}
