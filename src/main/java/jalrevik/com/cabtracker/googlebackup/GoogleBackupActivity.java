/*
 * An abstract activity that gives subclasses Drive backup, restore and backup-info actions for the
 * local database. Each public entry point uses the last signed-in Google account. When there is
 * none, it starts the sign-in flow with a request code: 1 for backup, 2 for restore and 4 for
 * info. onActivityResult passes the result to handleSignInResult, which resumes the same action,
 * or calls onSignOutRequested for code 3. Each action builds a fresh DriveBackupHelper and
 * attaches listeners to its Task. Outcomes reach the registered backup and restore listeners. The
 * last backup time and size are kept in default shared preferences, which settings screens can
 * read.
 */
package jalrevik.com.cabtracker.googlebackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.onboarding.OnBoardingActivity;
import jalrevik.com.cabtracker.settings2.DateFormatter;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;

@SuppressWarnings("deprecation")
public abstract class GoogleBackupActivity extends AppCompatActivity {

    /**
     * Callbacks for backup outcomes. Failures reported here include missing database files, upload
     * errors and exceptions thrown while starting an action.
     */
    public interface BackUpCompleteListener {
        void onBackUpSuccess();

        void onBackUpFailure(Exception exception);
    }

    public interface RestoreCompleteListener {
        void onRestoreSuccess();

        void onRestoreFailure(Exception exception);
    }

    /**
     * Both listeners are optional; every call site checks for null, so an activity with no
     * listener set simply gets no callback.
     */
    private BackUpCompleteListener backUpListener;
    private RestoreCompleteListener restoreListener;

    /**
     * Reads the on-disk database and uploads it. The result arrives later on the Task's listeners,
     * not when this method returns.
     */
    private void uploadDatabase(GoogleSignInAccount googleAccount, Context context) {
        DriveBackupHelper driveServiceHelper = createDriveHelper(googleAccount);
        if (driveServiceHelper != null) {
            // Get the path of local file
            String dbFilePath = context.getDatabasePath("CAB_EXPENSE.DB").getAbsolutePath();
            File fileToUpload = new File(dbFilePath);
            // A missing database is reported as a failure before any network call is made.
            if (!fileToUpload.exists()) {
                if (backUpListener != null) {
                    backUpListener.onBackUpFailure(new FileNotFoundException());
                }
                return;
            }
            // Map or link local file with MediaContent class
            FileContent mediaContent = new FileContent("application/octet-stream", fileToUpload);
            try {
                // Upload local file to drive API and check for success and failure
                driveServiceHelper.uploadDatabase(mediaContent)
                        .addOnSuccessListener(task -> {
                            // task.first is the RFC 3339 modification time and task.second is the
                            // formatted size, both taken from the uploaded Drive file.
                            Toast.makeText(context, "Backup Successful", Toast.LENGTH_LONG).show();

                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

                            sharedPrefs.getString(
                                    getString(R.string.preference_google_backup_time), "--:--");
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString(getString(R.string.preference_google_backup_time), task.first);
                            // commit() writes synchronously on this thread, so the stored time is
                            // saved before the size is added and committed again.
                            editor.commit();

                            sharedPrefs.getString(getString(R.string.preference_file_size), "-- --");
                            editor.putString(getString(R.string.preference_file_size), task.second);
                            editor.commit();
                            if (backUpListener != null) {
                                backUpListener.onBackUpSuccess();
                            }
                        })
                        .addOnFailureListener(exception -> {
                            if (backUpListener != null) {
                                backUpListener.onBackUpFailure(exception);
                            }
                        });
            } catch (Exception e) {
                if (backUpListener != null) {
                    backUpListener.onBackUpFailure(e);
                }
            }
        }
    }

    /**
     * Returns true only when an account has signed in before and its granted scopes include
     * DRIVE_FILE. An account signed in without Drive access counts as not signed in.
     */
    @SuppressWarnings("deprecation")
    public final boolean isSignedInToDrive() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getBaseContext());
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestEmail()
                .build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        return signInClient != null && googleSignInAccount != null
                && googleSignInAccount.getGrantedScopes().contains(new Scope(DriveScopes.DRIVE_FILE));
    }

    public final void loadBackupInfo() {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (googleSignInAccount != null) {
                showBackupInfo(googleSignInAccount);
            } else {
                // Code 4 makes handleSignInResult show backup info once sign-in succeeds.
                requestSignIn(4);
            }
        } catch (Exception ex) {
            if (backUpListener != null) {
                backUpListener.onBackUpFailure(ex);
            }
        }
    }

    public final void restore() {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (googleSignInAccount != null) {
                restoreDatabase(googleSignInAccount);
            } else {
                // Code 2 resumes the restore after sign-in.
                requestSignIn(2);
            }
        } catch (Exception ex) {
            if (backUpListener != null) {
                backUpListener.onBackUpFailure(ex);
            }
        }
    }

    public final void backup() {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (googleSignInAccount != null) {
                uploadDatabase(googleSignInAccount, this);
            } else {
                // Code 1 resumes the backup after sign-in.
                requestSignIn(1);
            }
        } catch (Exception ex) {
            if (backUpListener != null) {
                backUpListener.onBackUpFailure(ex);
            }
        }
    }

    /**
     * Handles three outcomes of the metadata lookup. A null result clears the stored time and
     * size. A non-empty list shows and stores the first file's details. An empty list sends the
     * user to onboarding and closes this activity.
     */
    private void showBackupInfo(GoogleSignInAccount googleSignInAccount) {
        createDriveHelper(googleSignInAccount).getBackupMetadata()
                .addOnSuccessListener(file -> {

                    if (file == null) {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.backup_file_not_found),
                                Toast.LENGTH_LONG
                        ).show();
                        SharedPreferences sharedPrefs =
                                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        sharedPrefs.edit()
                                .putString(getString(R.string.preference_google_backup_time), "--:--")
                                .commit();
                        sharedPrefs.edit()
                                .putString(getString(R.string.preference_file_size), " ")
                                .commit();
                    } else if (file.getFiles().size() > 0) {

                        com.google.api.services.drive.model.File backupFile = file.getFiles().get(0);
                        Long size = backupFile.getSize();

                        StringBuilder sb = new StringBuilder();
                        sb.append("A backup file (");

                        String sizeFormatted;
                        String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
                        if (size != null && size == 0L) {
                            sizeFormatted = "0 Byte";
                        } else {
                            // Same scaling as the size formatting in DriveBackupHelper: 5242880
                            // bytes gives i = 2 and 5242880/1024² = 5, so "5 MB".
                            double i = Math.floor(Math.log(size) / Math.log(1024.0));
                            sizeFormatted =
                                    Math.round(size / Math.pow(1024.0, i)) + " " + units[(int) i];
                        }
                        sb.append(sizeFormatted);
                        sb.append(") last modified on ");
                        // The Drive timestamp is formatted for display; that same formatted string
                        // is what gets stored in preferences.
                        String backupTime =
                                DateFormatter.Companion.formatRfcDate(backupFile.getModifiedByMeTime().toString(), null);

                        sb.append(backupTime);
                        sb.append(" is found.");
                        SharedPreferences sharedPrefs =
                                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        sharedPrefs.edit()
                                .putString(getString(R.string.preference_google_backup_time), backupTime)
                                .commit();
                        sharedPrefs.edit()
                                .putString(getString(R.string.preference_file_size), sizeFormatted)
                                .commit();

                        // The message reads like "A backup file (5 MB) last modified on <time> is
                        // found." and is shown through the subclass's showMessage.
                        showMessage(sb.toString());
                    } else {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.backup_file_not_found),
                                Toast.LENGTH_LONG
                        ).show();

                        // With no backup on Drive, first-time launch is cleared and onboarding
                        // starts; finish() removes this activity from the back stack.
                        WelcomePrefs sharedPrefs = new WelcomePrefs(getBaseContext());
                        sharedPrefs.setFirstTimeLaunch(false);
                        startActivity(new Intent(this, OnBoardingActivity.class));
                        finish();
                    }

                }).addOnFailureListener(exception ->
                        Toast.makeText(
                                getBaseContext(),
                                "Failed to sign in. Check Internet Connectivity",
                                Toast.LENGTH_LONG
                        ).show());
    }

    /**
     * Every call builds a new credential, Drive service and helper; nothing is cached between
     * actions. The credential asks only for the DRIVE_FILE scope, which requestSignIn also
     * requests.
     */
    private DriveBackupHelper createDriveHelper(GoogleSignInAccount googleSignInAccount) {

        GoogleAccountCredential credentialAccount =
                GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
        credentialAccount.setSelectedAccount(googleSignInAccount.getAccount());

        // Create Drive service
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credentialAccount
        )
                .setApplicationName("Drive API Migration")
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(this).getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();

        return new DriveBackupHelper(googleDriveService);
    }

    private void restoreDatabase(GoogleSignInAccount googleAccount) {
        // Shows which account the restore will use before the download starts.
        Toast.makeText(this, googleAccount.getEmail(), Toast.LENGTH_LONG).show();
        DriveBackupHelper driveServiceHelper = createDriveHelper(googleAccount);

        try {
            // The task succeeds only with "Success". When no backup file exists the task fails.
            driveServiceHelper.downloadBackup(getBaseContext())
                    .addOnSuccessListener(fileContent -> {
                        RestoreCompleteListener listener = restoreListener;
                        if ("Success".equals(fileContent)) {
                            if (listener != null) {
                                listener.onRestoreSuccess();
                            }
                        } else if (listener != null) {
                            throw sneakyThrow(new Exception("Some problem after Restore success"));
                        }
                    })
                    .addOnFailureListener(exception -> {
                        if (restoreListener != null) {
                            restoreListener.onRestoreFailure(exception);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            if (restoreListener != null) {
                restoreListener.onRestoreFailure(e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void handleSignInResult(Intent data, int requestCode) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(googleSignInAccount -> {
                    switch (requestCode) {
                        case 1: // backup
                            uploadDatabase(googleSignInAccount, this);
                            break;
                        case 2: // restore
                            restoreDatabase(googleSignInAccount);
                            break;
                        case 3: // sign out
                            onSignOutRequested();
                            break;
                        case 4: // backup file info
                            showBackupInfo(googleSignInAccount);
                            break;
                    }
                })
                .addOnFailureListener(e -> Log.e("SETTINGSFRAGMENT", "Unable to sign in.", e));
    }

    /**
     * Sets the result code before finishing, so an activity that started this one for a result
     * receives it.
     */
    public final void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public final void setBackUpCompleteListener(BackUpCompleteListener backUpCompleteListener) {
        backUpListener = backUpCompleteListener;
    }

    public final void setRestoreCompleteListener(RestoreCompleteListener restoreCompleteListener) {
        restoreListener = restoreCompleteListener;
    }

    /**
     * Starts a sign-in activity with the given request code.
     */
    @SuppressWarnings("deprecation")
    protected final void requestSignIn(int requestCode) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), requestCode);
    }

    /**
     * Handles resulting Intents from external Activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled sign-in or a missing Intent ends the flow silently; no listener is called.
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            handleSignInResult(resultData, requestCode);
        }

        // The superclass call still passes the result on to the base activity handling.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    // this is used to show message from google backup activity
    public abstract void showMessage(String message);

    /**
     * Called after a sign-in started with request code 3 succeeds.
     */
    public abstract void onSignOutRequested();

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Used in restoreDatabase to throw a checked exception from inside a listener lambda; the
        // method never returns normally.
        throw (T) throwable;
    }
}
