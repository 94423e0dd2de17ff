/*
 * Turns dates into text in three ways. A Date can be formatted with any pattern in UTC, or as
 * yyyy-MM-dd in UTC. An RFC 3339 string can be formatted in the device's default time zone. A
 * process-wide pattern, starting as dd/MM/yyyy, sits in a static field that
 * AppSetup.applyDateFormat overwrites from preferences. The Date methods need an instance, while
 * the RFC and Instant helpers on Companion do not.
 */
package jalrevik.com.cabtracker.settings2;

import android.content.Context;

import com.google.api.client.util.DateTime;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {

    private static String datePattern = "dd/MM/yyyy";

    public static final DateFormatter.Companion Companion = new DateFormatter.Companion();
    /**
     * Made once per instance and reused by formatIsoDate, which sets its zone to UTC before each
     * use.
     */
    private final SimpleDateFormat isoFormat;

    public DateFormatter(Context context) {
        this.isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * A new formatter is built per call and pinned to UTC, so the same Date prints the same text
     * on every device, whatever its zone.
     */
    public final String formatDate(Date date, String pattern) {
        SimpleDateFormat format =
                new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String localDate = format.format(date);
        return localDate;
    }

    public final String formatIsoDate(Date date) {
        this.isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String localDate = this.isoFormat.format(date);
        return localDate;
    }

    public static final String getDatePattern() {
        return datePattern;
    }

    public static final void setDatePattern(String pattern) {
        datePattern = pattern;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Parses the text to epoch milliseconds. A null pattern gives the locale's short date-time
         * style in the system zone; otherwise formatInstant applies the pattern. Only
         * NumberFormatException, which the parser throws on malformed text, is caught, so a bad
         * pattern still throws from ofPattern.
         */
        public final String formatRfcDate(String rfcString, String pattern) {
            try {
                long epochMillis = DateTime.parseRfc3339(rfcString).getValue();
                ZonedDateTime atZone = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault());
                LocalDateTime localDateTime = atZone == null ? null : atZone.toLocalDateTime();
                if (pattern == null) {
                    String formatted = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).format(localDateTime);
                    return formatted;
                }
                rfcString = formatInstant(Instant.ofEpochMilli(epochMillis), pattern);
            } catch (NumberFormatException ignored) {
            }
            // Unparseable input is returned unchanged
            return rfcString;
        }

        /**
         * Converts to local time in the system zone first. A null instant leaves localDateTime
         * null, which DateTimeFormatter rejects with an exception, so callers must pass a real
         * instant.
         */
        public final String formatInstant(Instant instant, String pattern) {
            LocalDateTime localDateTime = null;
            if (instant != null) {
                ZonedDateTime atZone = instant.atZone(ZoneId.systemDefault());
                if (atZone != null) {
                    localDateTime = atZone.toLocalDateTime();
                }
            }
            String formatted = DateTimeFormatter.ofPattern(pattern).format(localDateTime);
            return formatted;
        }

        public final String getDatePattern() {
            return DateFormatter.getDatePattern();
        }

        public final void setDatePattern(String pattern) {
            DateFormatter.setDatePattern(pattern);
        }
    }
}
