package au.com.ds.ma.navigation;

import android.os.Environment;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

/**
 * Writes and clears the HTML files used for sharing, kept in the public documents directory.
 *
 */
public class ShareFiles {

    private DisplayFormatter formatter;

    public ShareFiles(DisplayFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Write the contents out to a file.
     */
    public File writeShareFile(String path, String content) {
        File file = null;
        // This must match the path in deleteShareFiles so that written files get cleared.
        String productDocPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                + "/memz/share";
        File dir = new File(productDocPath);

        try {
            dir.mkdirs();

            // mkdirs may fail. Without a directory nothing is written and null is returned.
            if (dir.isDirectory()) {
                file = new File(dir, path + ".html");
                Files.write(content, file, Charsets.UTF_8);
            }
        } catch (Exception ex) {
            // The given name may not be usable as a filename
            try {
                // Fallback name made from the edit hint and the current time, with colons replaced
                // by underscores.
                file = new File(dir, this.formatter.getEditHintWithTime().replace(":", "_") + ".html");
                Files.write(content, file, Charsets.UTF_8);
            } catch (Exception ex2) {
                file = null;
            }
        }

        return file;
    }

    /**
     * Clear up any external files after done with them
     */
    public void deleteShareFiles() {
        try {
            String productDocPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/memz/share";

            File dir = new File(productDocPath);

            if (dir.exists() && dir.isDirectory()) {
                // Only plain files are deleted and subdirectories stay. A null listing throws, and
                // the outer catch absorbs it.
                for (File file: dir.listFiles()) {
                    try {
                        if (file.isFile()) {
                            file.delete();
                        }
                    } catch (Exception iEx) {
                        // Go on with the others if one could not be deleted
                    }
                }
            }
        } catch (Exception ignored) {
           // Ignore failures while clearing the directory.
        }
    }
}
