/*
 * Exercises BackupActivity's Google Drive backup and restore against a local DriveServer, whose
 * root URL is stored under "drive_root_url" in default preferences before each test and which is
 * stopped after it. Sign-in is played by answering the activity's started-for-result intent with
 * an account name, checking the request code each path uses. Each test waits on a toast, a view or
 * finishing, because uploads and downloads complete later, then compares the raw database file
 * with the bytes the server holds.
 */
package jalrevik.com.cabtracker.googlebackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.onboarding.OnBoardingActivity;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;
import stubs.drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Name under which the backup is found on the server after an upload and under which tests
     * place a backup before a restore.
     */
    private static final String BACKUP = "Day-to-Day-Vehicle-Maintenance-Backup";
    private final Context context = RuntimeEnvironment.getApplication();
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        drive = new DriveServer().start();
        // commit() writes synchronously, so the URL is in place before any activity in the test
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drive_root_url", drive.rootUrl()).commit();
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    /**
     * Polls every 25 ms for at most 60 seconds, idling the main looper so callbacks posted from
     * background work run; the final assert fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Plays the Google sign-in screen: answers the app's request with an account. */
    private static void signIn(Activity activity, int requestCode) {
        // Idling first runs pending main-thread work, so the sign-in request has been started
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The reply is a copy of the request carrying an account name under
        // AccountManager.KEY_ACCOUNT_NAME.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent(request.intent).putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
    }

    private void addVehicle(String number) {
        CabDatabase db = new CabDatabase(context).open();
        db.insertVehicle(number, 4);
        db.close();
    }

    private byte[] database() throws Exception {
        // Raw bytes of the app's database file, so backups and restores are compared byte for byte
        // with what the server holds.
        return Files.readAllBytes(context.getDatabasePath("CAB_EXPENSE.DB").toPath());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BackupActivity backupFromSettings() {
        // The calling_for_backup extra opens the settings path, where the sign-in layout and
        // button are shown; clicking sign-in raises an AlertDialog whose positive button leads to
        // the sign-in request with code 1.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                new Intent().putExtra("calling_for_backup", true)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signInLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        activity.findViewById(R.id.sign_in_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(activity, 1);
        return activity;
    }

    @Test
    public void backupFromSettingsUploadsTheDatabase() throws Exception {
        addVehicle("KA-01-1234");
        BackupActivity activity = backupFromSettings();
        waitFor(() -> "Backup successful".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(database(), drive.content(BACKUP));
        // The status line ends with the size rounded to whole kilobytes: a 20,992-byte file gives
        // 20.5, which Math.round turns into "21 KB".
        String size = Math.round(database().length / 1024.0) + " KB";
        assertTrue(text(activity, R.id.last_backup_status), text(activity, R.id.last_backup_status).endsWith("(" + size + ")"));
        assertEquals(View.GONE, activity.findViewById(R.id.error_msg).getVisibility());

        addVehicle("KA-02-5678");
        // Clearing the toast record keeps the next wait from succeeding on the first backup's
        // toast.
        ShadowToast.reset();
        // Already signed in, the same button now uploads again without a new sign-in request,
        // replacing the server copy with the file that now holds two vehicles.
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "Backup successful".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(database(), drive.content(BACKUP));
    }

    @Test
    public void findingNoBackupReturnsToOnboarding() throws Exception {
        // Without the extra the activity takes the restore path; the server holds no backup, so
        // the search after sign-in (code 4) ends with a not-found toast and a return to
        // onboarding.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.backup).performClick();
        signIn(activity, 4);
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.backup_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreFromOnboardingReplacesTheDatabase() throws Exception {
        addVehicle("KA-09-0001");
        // The backup holds only KA-09-0001; deleting the local file and adding MH-12-7777 makes
        // the local database differ, so a later byte match proves the restore replaced it.
        drive.put(BACKUP, database());
        context.deleteDatabase("CAB_EXPENSE.DB");
        addVehicle("MH-12-7777");

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // On the restore path skipping is offered and the backup sign-in button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skiprestore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        activity.findViewById(R.id.backup).performClick();
        signIn(activity, 4);
        // Once the search finds the file its message reads "A backup file (...) is found." and the
        // restore button appears.
        waitFor(() -> text(activity, R.id.message_view).startsWith("A backup file ("));
        assertTrue(text(activity, R.id.message_view).endsWith(" is found."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restore).getVisibility());

        activity.findViewById(R.id.restore).performClick();
        waitFor(activity::isFinishing);
        // After the restore the local file equals the backup and the onboarding flag is cleared.
        assertArrayEquals(drive.content(BACKUP), database());
        assertFalse(new WelcomePrefs(context).isOnBoarding());
    }

    @Test
    public void restoreCutOffLeavesTheDatabaseAsItWas() throws Exception {
        addVehicle("KA-09-0001");
        drive.put(BACKUP, database());
        addVehicle("MH-12-7777");
        byte[] before = database();

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.backup).performClick();
        signIn(activity, 4);
        waitFor(() -> activity.findViewById(R.id.restore).getVisibility() == View.VISIBLE);
        // The server cuts off the next download; the failed restore must leave the local file
        // identical to the snapshot taken before and keep the activity open.
        drive.cutNextDownload();
        activity.findViewById(R.id.restore).performClick();
        waitFor(() -> "Restore failed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(before, database());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreWhenSignedOutAsksForSignInFirst() throws Exception {
        addVehicle("KA-09-0001");
        drive.put(BACKUP, database());
        context.deleteDatabase("CAB_EXPENSE.DB");

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // Tapping restore before any sign-in first requests one with code 2, and after it the
        // download runs without a second tap.
        activity.findViewById(R.id.restore).performClick();
        signIn(activity, 2);
        waitFor(activity::isFinishing);
        assertArrayEquals(drive.content(BACKUP), database());
    }

    @Test
    public void failedBackupsShowWhy() throws Exception {
        BackupActivity activity = backupFromSettings();
        // With no vehicle added the backup reports no_data, shows the error line and uploads
        // nothing.
        waitFor(() -> context.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_msg).getVisibility());
        assertNull(drive.file(BACKUP));

        addVehicle("KA-01-1234");
        // The server answers the next request with 403, and the error line then shows that status
        // followed by the server's message.
        drive.failNext(403);
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "Backup failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("403 Failure asked for by the test", text(activity, R.id.error_msg));
    }
}
