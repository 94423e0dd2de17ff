/*
 * Backs up and restores the local database file against a single named file inside a named folder
 * on Google Drive. Each public method creates a TaskCompletionSource, runs the blocking Drive
 * calls on a new thread and returns the Task at once. On success the worker thread sets the
 * result. Any exception escapes the thread through sneakyThrow and reaches the uncaught-exception
 * handler, which fails the task with it. Upload returns the file's modification time and a
 * readable size, metadata lookup returns the raw FileList, and download writes the file over the
 * local database.
 */
package jalrevik.com.cabtracker.googlebackup;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class DriveBackupHelper {

    /**
     * Every request made through this service blocks in execute(), so none of this class's Drive
     * calls may run on the main thread.
     */
    private final Drive driveService;

    /**
     * @param driveService Drive API service instance.
     */
    public DriveBackupHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * uploads the file to google drive
     */
    private void uploadFile(FileContent mediaContent,
                            TaskCompletionSource<Pair<String, String>> taskCompletionSource) throws IOException {
        // The folder is found by exact name, ignoring trashed items; when several match only the
        // first is used, and when none match a new one is created.
        FileList folderList =
                driveService.files().list().setSpaces("drive").setQ("name='" + FOLDER_NAME + "' and trashed=false")
                        .execute();
        List<File> folderFiles = folderList.getFiles();

        File folderOnDrive;

        if (folderFiles.isEmpty()) {
            folderOnDrive = createFolder();
        } else {
            folderOnDrive = folderFiles.get(0);
        }

        // This lookup matches the backup by name anywhere in Drive, not only inside the backup
        // folder, so a backup stored elsewhere is updated in place rather than duplicated.
        FileList fileList =
                driveService.files().list().setSpaces("drive").setQ("name='" + FILE_NAME + "' and trashed=false")
                        .execute();

        // Names of the files need to be similar.
        List<File> driveFiles = fileList.getFiles();

        // The metadata carries only the name; the bytes come from mediaContent. The same object
        // serves both the create and the update request.
        File fileMetadata = new File();
        fileMetadata.setName(FILE_NAME);

        File file;
        if (driveFiles.isEmpty()) {

            // Uploads the database
            fileMetadata.setParents(Collections.singletonList(folderOnDrive.getId()));
            // modifiedByMeTime and size are requested because both are read after this branch to
            // build the task result.
            file = driveService.files()
                    .create(fileMetadata, mediaContent).setFields("id, parents, size, modifiedByMeTime")
                    .execute();
            Log.d("File ID: ", String.valueOf(file == null ? null : file.getId()));
            if (file == null) throw new IOException(
                    "Null result when requesting file creation."
            );

        } else {

            // Only the first match is overwritten; any other files with the same name are left as
            // they are.
            File fileOnDrive = driveFiles.get(0);

            // Updates the existing backup file
            Drive.Files.Update driveRequest = driveService
                    .files()
                    .update(fileOnDrive.getId(), fileMetadata, mediaContent);
            // Adds the backup folder as a parent, so an existing backup that sits outside the
            // folder also becomes listed in it.
            driveRequest.setAddParents(folderOnDrive.getId());
            file = driveRequest.setFields("modifiedByMeTime,id,name,size").execute();

            if (file == null) throw new IOException(
                    "Null result when requesting file creation."
            );
        }

        // The result pair is (RFC 3339 time, formatted size). For example, a 1536-byte upload
        // yields a pair whose second value is "2 KB".
        String modifiedTime = file.getModifiedByMeTime().toStringRfc3339();
        String sizeFormatted = formatFileSize(file.getSize());

        taskCompletionSource.setResult(Pair.create(modifiedTime, sizeFormatted));

    }


    /**
     * The folder MIME type makes Drive create a folder rather than a file. Only the id is
     * requested, because that is all uploadFile reads from it.
     */
    private File createFolder() throws IOException {
        File folderMetadata = new File();
        folderMetadata.setName(FOLDER_NAME);
        folderMetadata.setMimeType("application/vnd.google-apps.folder");

        return driveService.files()
                .create(folderMetadata)
                .setFields("id")
                .execute();
    }

    /**
     * The power of 1024 is found by logarithm and the value is rounded to a whole unit. For 1536:
     * log(1536)/log(1024) ≈ 1.06, floor 1, 1536/1024 = 1.5, rounded to 2, giving "2 KB". For 1023:
     * i = 0, giving "1023 Bytes".
     */
    private String formatFileSize(long size) {
        String sizeFormatted;
        String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
        // Zero needs its own case because log(0) is negative infinity, and casting that to int
        // would give an index outside units.
        if (size == 0L) {
            sizeFormatted = "0 Byte";
        } else {
            int i = (int) Math.floor(Math.log(size) / Math.log(1024.0));
            sizeFormatted =
                    Math.round(size / Math.pow(1024.0, i)) + " " + units[i];
        }
        return sizeFormatted;
    }

    /**
     * Returns a `Task` that fetches file metadata from Google Drive for backup file.
     */
    public final Task<FileList> getBackupMetadata() {
        TaskCompletionSource<FileList> taskCompletionSource = new TaskCompletionSource<>();
        // The Drive call runs off the calling thread. Listeners added to the returned Task without
        // an executor are called back on the main thread.
        Thread thread = new Thread(() -> fetchFileMetadata(taskCompletionSource));
        // An IOException rethrown by fetchFileMetadata ends the thread here, and this handler
        // turns it into a task failure. Without the handler the task would never complete.
        thread.setUncaughtExceptionHandler((t, e) -> taskCompletionSource.setException(new Exception(e)));
        thread.start();
        return taskCompletionSource.getTask();
    }

    private void fetchFileMetadata(TaskCompletionSource<FileList> taskCompletionSource) {
        try {
            // Only id, size and modifiedByMeTime are requested per file, which is all the
            // activity's backup-info screen reads. An empty files list means no backup was found.
            FileList fileList =
                    driveService.files().list().setSpaces("drive")
                            .setQ("name='" + FILE_NAME + "' and trashed=false")
                            .setFields("files(id, size, modifiedByMeTime)").execute();

            taskCompletionSource.setResult(fileList);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a `Task` that downloads Google Drive backup file.
     */
    public final Task<String> downloadBackup(Context context) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        Thread thread = new Thread(() -> {
            try {
                downloadFile(context, taskCompletionSource);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        });
        thread.setUncaughtExceptionHandler((t, e) -> taskCompletionSource.setException(new Exception(e)));
        thread.start();
        return taskCompletionSource.getTask();
    }

    private void downloadFile(Context context, TaskCompletionSource<String> taskCompletionSource) throws IOException {

        FileList fileList =
                driveService.files().list().setSpaces("drive")
                        .setQ("name='" + FILE_NAME + "' and trashed=false").execute();

        List<File> backupFileList = fileList.getFiles();

        // When no backup exists the task fails, so callers waiting on it hear of it.
        if (!backupFileList.isEmpty()) {
            // When names collide the first listed match is downloaded, just as uploadFile updates
            // the first match.
            InputStream inputStream = driveService.files().get(backupFileList.get(0).getId())
                    .executeMediaAsInputStream();

            // This is the same database file that the activity uploads, so a restore replaces
            // exactly what a backup sent.
            String dbPath = context.getDatabasePath("CAB_EXPENSE.DB").getPath();
            // The bytes go to a sibling ".download" file, so a broken transfer leaves the existing
            // database untouched.
            java.io.File download = new java.io.File(dbPath + ".download");
            try (InputStream input = inputStream; FileOutputStream outputStream = new FileOutputStream(download)) {
                // Copies the downloaded bytes in 1 KB chunks beside the local database, which is
                // replaced only once the whole file has arrived.
                byte[] buffer = new byte[1024];

                int length;
                while ((length = input.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                // The rename is the single step that swaps the new file in; if it fails, the
                // IOException branch below removes the temporary file.
                if (!download.renameTo(new java.io.File(dbPath))) {
                    throw new IOException("Cannot replace " + dbPath);
                }
                taskCompletionSource.setResult("Success");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                // Removes a partially written or unrenamed temporary file before the failure
                // reaches the task.
                download.delete();
                e.printStackTrace();
                throw e;
            }
        } else {
            // Carries the backup name as its message and reaches the task's failure listeners
            // through the thread's uncaught-exception handler.
            throw new FileNotFoundException(FILE_NAME);
        }
    }

    public final Task<Pair<String, String>> uploadDatabase(FileContent mediaContent) {

        TaskCompletionSource<Pair<String, String>> taskCompletionSource = new TaskCompletionSource<>();

        Thread thread = new Thread(() -> {
            try {
                // uploadFile completes the task itself on success. Only its IOException has to be
                // smuggled out of the Runnable.
                uploadFile(mediaContent, taskCompletionSource);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        });
        thread.setUncaughtExceptionHandler((t, e) -> taskCompletionSource.setException(new Exception(e)));
        thread.start();

        return taskCompletionSource.getTask();

    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the original exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" inside lambdas;
        // the method never returns normally.
        throw (T) throwable;
    }

    /**
     * The folder and file names differ, so the folder query never matches the backup file and the
     * file query never matches the folder.
     */
    private static final String FOLDER_NAME = "Day-to-Day-Vehicle-Maintenance Backup";
    private static final String FILE_NAME = "Day-to-Day-Vehicle-Maintenance-Backup";
}
