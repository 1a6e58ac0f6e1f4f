package executor;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file that is no longer needed, such as an uploaded screenshot.
 */
public class FileCleanupTask extends AsyncTask<Void, Void, Boolean> {
    public final String path;

    public FileCleanupTask(String path) {
        this.path = path;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
