package au.com.ds.oakleaf.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 */
public class ZipUtil {

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified by
     * destDirectory (will be created if does not exists)
     */
    public void unzipFile(String zipFilePath, String destDirectory) throws IOException {
        // Closing the zip stream in unzipStream also closes this file stream.
        unzipStream(new FileInputStream(zipFilePath), destDirectory);
    }

    public void unzipStream(InputStream zipFile, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            // mkdir creates only the last path element, so the parent of destDirectory must exist.
            destDir.mkdir();
        }
        try (ZipInputStream zipIn = new ZipInputStream(zipFile)) {

            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                // Every entry name is checked before anything is written, so a name such as ../x
                // throws instead of landing outside destDirectory.
                String filePath = resolveEntryPath(destDirectory, entry.getName());
                // A file is written into its parent directory as it stands, so that directory must
                // exist already, from an earlier directory entry or beforehand.
                if (!entry.isDirectory()) {
                    // if the entry is a file, extracts it
                    extractFile(zipIn, filePath);
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(filePath);
                    dir.mkdir();
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
    }
    /**
     * Builds the output path of a zip entry and makes sure it lies within destDirectory
     */
    private String resolveEntryPath(String destDirectory, String entryName) throws IOException {
        String filePath = destDirectory + File.separator + entryName;
        // Canonical paths resolve .. and symbolic links, so both sides are compared as real
        // locations.
        String base = new File(destDirectory + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator stops a sibling from matching: base /data/out gives prefix
        // /data/out/, which /data/out2/x does not start with.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // An entry that resolves to the directory itself is allowed.
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return filePath;
    }

    /**
     * Extracts a zip entry (file entry)
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // Replaces any existing file at filePath.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
            byte[] bytesIn = new byte[4096];
            int read = 0;
            // Reads only the current entry; -1 marks the end of that entry, not of the archive.
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        }
    }

    /**
     * Compress files
     */
    public void zipFiles(List<String> list, String output) throws IOException {
        // Closing zipOut writes the archive's central directory, so it has to run before fos is
        // closed: resources close in reverse order.
        try (FileOutputStream fos = new FileOutputStream(output);
             ZipOutputStream zipOut = new ZipOutputStream(fos)) {
            for (String file : list){
                addToZip(file, zipOut);
            }
        }
    }

    private void addToZip(String file, ZipOutputStream zipOut) throws IOException {
        File input = new File(file);
        try (FileInputStream fis = new FileInputStream(input)) {
            // Only the file name is kept, so two inputs with the same name from different folders
            // give a duplicate entry, which ZipOutputStream rejects with an exception.
            ZipEntry ze = new ZipEntry(input.getName());
            zipOut.putNextEntry(ze);
            byte[] tmp = new byte[1024];
            int size = 0;
            // Only -1 ends the loop; a zero-byte read keeps going.
            while ((size = fis.read(tmp)) >= 0){
                zipOut.write(tmp,0,size);
            }
            zipOut.closeEntry();
        }
    }
}
