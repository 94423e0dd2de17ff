/*
 * Formats dates under a zone far from UTC: plain dates are formatted in UTC, while RFC timestamps
 * are converted to the device zone. The default zone is set to India before each test, and the
 * zone captured when the test instance was made is restored afterwards, so the two results differ
 * by a day.
 */
package jalrevik.com.cabtracker.settings2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
    /** 20:00 UTC on 5 March 2024 is already 01:30 on 6 March in India. */
    private static final String RFC = "2024-03-05T20:00:00.000Z";
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void liveInIndia() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesAreFormattedInUtc() {
        DateFormatter formatter = new DateFormatter(RuntimeEnvironment.getApplication());
        Date date = new Date(1709668800000L);
        // Had the India zone been used, the same instant would show the next day at 01:30; the ISO
        // form likewise keeps the UTC day.
        assertEquals("05/03/2024 20:00", formatter.formatDate(date, "dd/MM/yyyy HH:mm"));
        assertEquals("2024-03-05", formatter.formatIsoDate(date));
    }

    @Test
    public void rfcDatesAreShownInTheDeviceZone() {
        assertEquals("06/03/2024 01:30", DateFormatter.Companion.formatRfcDate(RFC, "dd/MM/yyyy HH:mm"));
        // With a null pattern the result falls back to the locale's short date-time style.
        assertEquals(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).format(LocalDateTime.of(2024, 3, 6, 1, 30)),
                DateFormatter.Companion.formatRfcDate(RFC, null));
        // Text that is not an RFC timestamp comes back unchanged.
        assertEquals("--:--", DateFormatter.Companion.formatRfcDate("--:--", null));
    }
}
