/*
 * Static helpers on java.io files: writing a stream to disk, recursive size and delete over folder
 * trees, a readable size label, and a raw POST of a file over HttpURLConnection. The I/O helpers
 * report failure as false, with the stack trace printed, rather than by throwing.
 */
package com.raltedor.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * File helpers: existence, writing a stream to a file, folder sizes, clearing folders, uploading
 * a file.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Writes the stream to the file (its folder is created if missing) and closes the stream.
     * Returns false when writing failed.
     */
    public static boolean writeFile(String path, InputStream in) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
            // below fails and false is returned.
            dir.mkdirs();
        }
        // Both streams are closed by try-with-resources, the caller's stream included; an existing
        // file is overwritten, not appended to.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Total bytes of the files under this folder (0 when it does not exist). */
    public static long getDirSize(File dir) {
        if (!dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            // A plain file passed in directly counts as its own length, which also ends the
            // recursion.
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a folder it cannot read, which then adds 0.
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /** A byte count as B, KB, MB or GB with two decimals. */
    public static String formatSize(long size) {
        // Example: 1023 gives "1023B"; 1536 gives 1536 / 1024.0 = 1.5, shown as "1.50KB".
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * Deletes everything inside the folder; the folder itself stays. True when all of it was
     * deleted (or there was nothing).
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        return deleteContents(dir);
    }

    private static boolean deleteContents(File dir) {
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Contents go first because a folder must be empty before delete succeeds; &=
                    // does not short-circuit, so after a failure every later entry is still tried.
                    ok &= deleteContents(f);
                }
                ok &= f.delete();
            }
        }
        return ok;
    }

    /** POSTs the file's bytes to the URL; true on a 2xx answer. */
    public static boolean upload(File file, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("X-File-Name", file.getName());
            // The inner try closes the output stream, ending the request body, before
            // getResponseCode asks for the answer.
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                // disconnect runs on success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }
}
