/*
 * Writes a directory tree into a zip file and can delete a tree recursively. addDirToZip lists a
 * folder and works out the entry prefix, and addToZip writes one entry, recursing back into
 * addDirToZip for subfolders. Entry names start with the top folder's own name.
 */
package app.scanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * E.g. zipping "/x/scans" that holds a.jpg and sub/b.jpg gives the entries "scans/a.jpg",
     * "scans/sub/" and "scans/sub/b.jpg".
     */
    private static void addToZip(String zipDirectory, String path, ZipOutputStream zipOutputStream) throws IOException {

        File file = new File(path);
        if (file.isDirectory()) {
            ZipEntry entry = new ZipEntry(zipDirectory + "/" + file.getName() + File.separator);
            zipOutputStream.putNextEntry(entry);
            addDirToZip(zipDirectory, path, zipOutputStream);
        } else {
            ZipEntry entry = new ZipEntry(zipDirectory + "/" + file.getName());
            zipOutputStream.putNextEntry(entry);
            byte[] buffer = new byte[1024];
            int len;
            FileInputStream fis = new FileInputStream(path);
            try {
                // Streams the file's data into the entry just opened, in 1 KB chunks.
                while ((len = fis.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
        }
    }

    private static void addDirToZip(String zipDirectory, String path, ZipOutputStream zipOutputStream) throws IOException {
        File folder = new File(path);
        // list() returns null when the path is not a readable directory; the loop then throws
        // NullPointerException, which zipDirectory turns into an IOException.
        String files[] = folder.list();
        for (String file : files) {
            String newZipDirectory;
            if (zipDirectory.equals("")) {
                newZipDirectory = folder.getName();
            } else {
                newZipDirectory = zipDirectory + File.separator + folder.getName();
            }
            String newPath = path + File.separator + file;
            addToZip(newZipDirectory, newPath, zipOutputStream);
        }
    }

    /**
     * Children are deleted first, so each directory is empty when it is deleted.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * A failure is thrown after the stream is closed and the partial zip deleted, so the caller
     * never gets an incomplete zip.
     */
    public static void zipDirectory(String directoryPath, String zipFilePath) throws IOException {
        // The zip file is created before any entry is written; on success, closing zipOut also
        // closes this stream.
        FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
        ZipOutputStream zipOut = new ZipOutputStream(fileOutputStream);
        try {
            addDirToZip("", directoryPath, zipOut);
            zipOut.flush();
            zipOut.close();
        } catch (Exception e) {
            fileOutputStream.close();
            new File(zipFilePath).delete();
            throw new IOException(e);
        }
    }
}
