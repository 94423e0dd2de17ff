/*
 * The search screen looks up trips whose places contain the typed text and bolds each match.
 * Typing runs a debounced search, so each step waits, idling the main looper, until the screen
 * changes. The test also counts the process's open database files before and after searching to
 * check that searches close their database. A second test calls the highlighting helper directly
 * on a known string.
 */
package jalrevik.com.cabtracker.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.Trips;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typedPlaceListsMatchingTripsWithTheMatchHighlighted() throws Exception {
        CabDatabase db = Trips.open();
        Calendar day = Calendar.getInstance();
        Trips.add(db, day, 1, "Mall", "Old station", 10, 20, 0, 0, 0, 0, 0);
        day.add(Calendar.DATE, -1);
        Trips.add(db, day, 1, "Central Station", "Airport", 0, 10, 0, 0, 0, 0, 0);
        Trips.add(db, day, 1, "Mall", "Airport", 20, 30, 0, 0, 0, 0, 0);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView empty = activity.findViewById(ViewIds.emptyMessage);
        assertEquals(activity.getString(R.string.type_to_search_something), empty.getText().toString());

        ListView list = activity.findViewById(R.id.searchList);
        EditText search = activity.findViewById(R.id.searchView);
        long openFiles = openDatabaseFiles();
        // The text station matches Old station and Central Station whatever the case, but not the
        // Mall to Airport trip, giving two rows.
        search.setText("station");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals("Central Station to Airport", name.getText().toString());
        Spanned text = (Spanned) name.getText();
        // Central plus its space is 8 characters long, so the bold span on Station must start at
        // index 8.
        assertEquals(8, text.getSpanStart(text.getSpans(0, text.length(), StyleSpan.class)[0]));

        search.setText("harbour");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_matches_found), empty.getText().toString());
        // The file count is taken before the first search and compared after the second, so any
        // search that leaves a file open would raise it.
        assertEquals("each search closes its database", openFiles, openDatabaseFiles());

        activity.findViewById(ViewIds.clearSearch).performClick();
        String prompt = activity.getString(R.string.type_to_search_something);
        waitFor(() -> prompt.equals(empty.getText().toString()));
        assertEquals("", search.getText().toString());
        assertEquals(prompt, empty.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void highlightingMarksEveryMatchWhateverItsCase() {
        // The text Ab to ab, AB has matches at 0-2, 6-8 and 10-12 in three different cases, and
        // each gets one bold span and one colour span.
        Spanned text = (Spanned) SearchAdapter.Companion.highlightMatches("ab", "Ab to ab, AB");
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(3, bold.length);
        assertEquals(3, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        for (int i = 0; i < 3; i++) {
            assertEquals(Typeface.BOLD, bold[i].getStyle());
            assertEquals(new int[]{0, 6, 10}[i], text.getSpanStart(bold[i]));
            assertEquals(new int[]{2, 8, 12}[i], text.getSpanEnd(bold[i]));
        }
        // An empty query returns the text unchanged, and a query with no match returns a value
        // that carries no spans.
        assertEquals("Airport", SearchAdapter.Companion.highlightMatches("", "Airport"));
        assertFalse(SearchAdapter.Companion.highlightMatches("xyz", "Airport") instanceof Spanned);
    }

    /** How many files of the app's database this process holds open. */
    private static long openDatabaseFiles() throws IOException {
        // Every open descriptor appears under /proc/self/fd as a link to its file, so this count
        // works only where that directory exists, as on Linux.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains("CAB_EXPENSE.DB");
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    /** Waits, past the search's 300 ms debounce, until the screen shows what is expected. */
    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Polls every 50 ms for at most 10 seconds and returns quietly on timeout, leaving the
        // assertions that follow to report the failure.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !shown.getAsBoolean(); ) {
            Thread.sleep(50);
            // Idling the main looper runs whatever the search posted back, such as adapter
            // updates.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
