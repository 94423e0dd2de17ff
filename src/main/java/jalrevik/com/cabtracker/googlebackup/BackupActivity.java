/*
 * Drives a screen that backs data up to Google Drive or restores it, on top of
 * GoogleBackupActivity, which supplies backup, restore, loadBackupInfo, sign-in state and
 * finishWithResult. onCreate picks backup or restore mode from the "calling_for_backup" extra,
 * shows the matching layouts, wires the buttons and registers listeners for both outcomes. Backup
 * progress and idle states are toggled by pairs of helpers, and the idle state always shows the
 * stored last-backup time and file size. A successful restore clears the onboarding flag and
 * closes the screen, while skipping ends it with result code 3.
 */
package jalrevik.com.cabtracker.googlebackup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;

public final class BackupActivity extends GoogleBackupActivity {


    /**
     * Base-class hook after sign-out; redraws the idle backup layout with the stored backup time
     * and size.
     */
    @Override
    public void onSignOutRequested() {
        showLastBackupTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSetup setup = new AppSetup();
        setup.applyTheme(this);
        setContentView(R.layout.activity_backup);
        getSupportActionBar().setTitle(R.string.google_drive_backup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        int layoutId;
        // In backup mode the restore layout is always hidden, and the sign-in layout is shown only
        // when the user is not signed in to Drive. Otherwise the sign-in layout and the backup
        // button are hidden.
        if (getIntent().getBooleanExtra("calling_for_backup", false)) {
            if (!isSignedInToDrive()) {
                ((LinearLayout) findViewById(R.id.signInLayout)).setVisibility(View.VISIBLE);
                ((FrameLayout) findViewById(R.id.backup_layout)).setVisibility(View.GONE);
            } else {
                showLastBackupTime();
            }
            layoutId = R.id.restore_layout;
        } else {
            ((LinearLayout) findViewById(R.id.restore_layout)).setVisibility(View.VISIBLE);
            ((MaterialButton) findViewById(R.id.restore)).setVisibility(View.GONE);
            ((MaterialButton) findViewById(R.id.backup)).setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.backup_layout)).setVisibility(View.GONE);
            ((MaterialButton) findViewById(R.id.sign_in_button)).setVisibility(View.GONE);
            // Restore mode shows the backup button but hides the restore button, and showMessage
            // later swaps them.
            layoutId = R.id.signInLayout;
        }
        ((LinearLayout) findViewById(layoutId)).setVisibility(View.GONE);
        MaterialButton backupButton = findViewById(R.id.backup);
        // The backup button only calls loadBackupInfo; backup() itself is called only from
        // onSignInClick.
        backupButton.setOnClickListener(v -> {
            onDriveBackupClick(v);
        });
        MaterialButton restoreButton = findViewById(R.id.restore);
        restoreButton.setOnClickListener(v -> {
            onRestoreClick(v);
        });


        MaterialButton skipRestoreButton = findViewById(R.id.skiprestore);
        skipRestoreButton.setOnClickListener(v -> {
            onSkipClick(v);
        });
        MaterialButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(v -> {
            onSignInClick(v);
        });
        // Both outcomes end in the idle layout with refreshed time and size, and only the failure
        // path shows error_msg.
        setBackUpCompleteListener(new BackUpCompleteListener() {
            @Override
            public void onBackUpSuccess() {
                Toast.makeText(getBaseContext(), "Backup successful", Toast.LENGTH_LONG).show();
                ((AppCompatTextView) findViewById(R.id.error_msg)).setVisibility(View.GONE);
                showLastBackupTime();
            }

            @Override
            public void onBackUpFailure(Exception exception) {
                // FileNotFoundException gets the no_data toast and any other exception a generic
                // one; either way the formatted error is shown below.
                if (exception instanceof FileNotFoundException) {
                    Toast.makeText(getBaseContext(), R.string.no_data,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), "Backup failed", Toast.LENGTH_LONG).show();
                }
                ((AppCompatTextView) findViewById(R.id.error_msg)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) findViewById(R.id.error_msg)).setText(formatErrorMessage(exception));
                showLastBackupTime();
            }
        });
        setRestoreCompleteListener(new RestoreCompleteListener() {
            @Override
            public void onRestoreFailure(Exception exception) {
                Toast.makeText(getBaseContext(), "Restore failed",
                        Toast.LENGTH_LONG).show();
                ((ProgressBar) findViewById(R.id.restore_progress_bar)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.restore_status)).setVisibility(View.GONE);
                ((MaterialButton) findViewById(R.id.restore)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) findViewById(R.id.error_msg)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) findViewById(R.id.error_msg)).setText(formatErrorMessage(exception));
            }

            @Override
            public void onRestoreSuccess() {
                // Marks onboarding as done and closes the screen without setting a result.
                new WelcomePrefs(getBaseContext()).setOnBoarding(false);
                finish();
            }
        });
    }

    /**
     * Base-class hook that hides the backup button and both layouts, shows the restore button and
     * puts the message into message_view.
     */
    @Override
    public void showMessage(String message) {
        ((MaterialButton) findViewById(R.id.backup)).setVisibility(View.GONE);
        ((MaterialButton) findViewById(R.id.restore)).setVisibility(View.VISIBLE);
        ((AppCompatTextView) findViewById(R.id.message_view)).setText(message);
        ((FrameLayout) findViewById(R.id.backup_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.signInLayout)).setVisibility(View.GONE);
    }

    /**
     * A GoogleJsonResponseException cause whose details carry code 404 and message "File not
     * found" gives "404 File not found". Other I/O failures give the network string, and anything
     * else gives the exception's own message, or "null" if it has none.
     */
    private String formatErrorMessage(Exception exception) {
        String error = String.valueOf(exception.getMessage());
        // DriveBackupHelper's tasks fail with the Drive or network error wrapped as the cause.
        Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
        // A GoogleJsonResponseException is itself an IOException, so it is told apart first; every
        // other I/O failure, UnknownHostException included, gets one network message.
        if (cause instanceof GoogleJsonResponseException) {
            GoogleJsonResponseException googleJsonResponseException = (GoogleJsonResponseException) cause;
            error = googleJsonResponseException.getDetails().getCode() + " " + googleJsonResponseException.getDetails().getMessage();
        } else if ((cause instanceof IOException) || (cause instanceof UnknownHostException)) {
            error = getString(R.string.error_network_connection);
        }
        return error;
    }

    /**
     * Switches to the idle layout, then fills the last_backup template with the stored backup time
     * (default "--:--") and file size (default empty).
     */
    private void showLastBackupTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        showBackupIdleLayout();
        String backupTime = sharedPreferences.getString(getString(R.string.preference_google_backup_time), "--:--");
        // A null stored time falls back to the placeholder, so formatRfcDate never gets null here.
        setStatusText(String.format(getString(R.string.last_backup),
                DateFormatter.Companion.formatRfcDate(backupTime != null ? backupTime : "--:--", null),
                sharedPreferences.getString(getString(R.string.preference_file_size), "")));
    }

    private void onDriveBackupClick(View view) {
        loadBackupInfo();
    }

    /**
     * The progress layout is shown before the check; when already signed in, backup starts at
     * once, otherwise a dialog asks first.
     */
    private void onSignInClick(View view) {
        showProgressLayout();
        if (isSignedInToDrive()) {
            backup();
        } else {
            // Sign in calls backup(), and Cancel calls showLastBackupTime, which hides the
            // progress layout that was shown just before.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.sign_in_to_backup))
                    .setPositiveButton(R.string.sign_in, (dialogInterface, i) -> {
                        backup();
                    })
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                        //do nothing...
                        showLastBackupTime();
                    });
            builder.create().show();
        }
    }

    /**
     * INVISIBLE keeps the action row's space, so the layout does not jump while progress shows.
     */
    private void showProgressLayout() {
        ((ProgressBar) findViewById(R.id.drive_progress_bar)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.backup_action_layout)).setVisibility(View.INVISIBLE);
    }


    /**
     * Reverses showProgressLayout, and also shows backup_layout and hides the sign-in layout.
     */
    private void showBackupIdleLayout() {
        ((FrameLayout) findViewById(R.id.backup_layout)).setVisibility(View.VISIBLE);
        ((ProgressBar) findViewById(R.id.drive_progress_bar)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.status)).setVisibility(View.GONE);

        ((LinearLayout) findViewById(R.id.backup_action_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.signInLayout)).setVisibility(View.GONE);

    }

    /**
     * Hides the restore button before restore() so it cannot be tapped again; the failure listener
     * brings it back.
     */
    private void onRestoreClick(View view) {
        ((ProgressBar) findViewById(R.id.restore_progress_bar)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.restore_status)).setVisibility(View.VISIBLE);
        ((MaterialButton) findViewById(R.id.restore)).setVisibility(View.GONE);

        restore();
    }

    private void onSkipClick(View view) {
        // Ends the screen through the base class with result code 3.
        finishWithResult(3);
    }

    private void setStatusText(String status) {
        TextView statusText = findViewById(R.id.last_backup_status);
        statusText.setText(status);
    }
}
