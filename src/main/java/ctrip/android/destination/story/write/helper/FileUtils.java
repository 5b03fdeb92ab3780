/*
 * File helpers for the draft feature: deleting, checking storage, creating parent folders, writing
 * a string and reading text. The readers join lines with their line breaks dropped. readFileText
 * returns "" on a missing file or a read error, while readText passes I/O errors on unchecked.
 */
package ctrip.android.destination.story.write.helper;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

public class FileUtils
{
    /**
     * A missing file is skipped without a log line. A failed delete is only logged, never reported
     * to the caller.
     */
    public static void deleteFile(final String path) {
        final File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                Log.d("draft_dev", "delete -> " + path);
            }
            else {
                Log.d("draft_dev", "delete fail -> " + path);
            }
        }
    }
    
    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    public static void ensureParentDir(final String path) {
        // 47 is the code of '/', so "/a/b/c.txt" gives "/a/b". A path with no '/' makes substring
        // throw.
        final String parentPath = path.substring(0, path.lastIndexOf(47));
        final File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }
    
    /**
     * Replaces any existing content. I/O errors are printed, not thrown.
     */
    public static void writeStringToFile(final String content, final String path) {
        ensureParentDir(path);
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        final File file = new File(path);
        try {
            fileWriter = new FileWriter(file);
            writer = new BufferedWriter(fileWriter);
            writer.write(content);
            writer.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The earlier flush leaves the buffer empty, so closing the FileWriter before the
            // BufferedWriter loses no text.
            if (fileWriter != null && writer != null) {
                try {
                    fileWriter.close();
                    writer.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
    
    public static String readFileText(final String fullFileName) {
        return readFileText(new File(fullFileName));
    }
    
    /**
     * A missing path or a directory gives "". Lines are joined without separators, so "a\nb" reads
     * as "ab".
     */
    public static String readFileText(final File file) {
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        String result = "";
        final StringBuilder lines = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader bReader = null;
        try {
            fileReader = new FileReader(file);
            bReader = new BufferedReader(fileReader);
            String tempText = bReader.readLine();
            if (tempText != null) {
                lines.append(tempText);
            }
            while (tempText != null) {
                tempText = bReader.readLine();
                if (tempText != null) {
                    lines.append(tempText);
                }
            }
            // result is set only after the whole file is read, so an error partway through still
            // returns "".
            result = lines.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fileReader != null && bReader != null) {
                try {
                    fileReader.close();
                    bReader.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Does not close the reader, so the caller keeps ownership of it. A read error is rethrown
     * unchecked.
     */
    public static String readText(final Reader reader) {
        final BufferedReader bufferedReader = new BufferedReader(reader);
        final StringBuilder lines = new StringBuilder();
        while (true) {
            String line;
            try {
                line = bufferedReader.readLine();
            }
            catch (IOException e) {
                // Writing throw here tells the compiler this path ends, even though sneakyThrow
                // always throws itself.
                throw FileUtils.<RuntimeException>sneakyThrow(e);
            }
            if (line == null) {
                return lines.toString();
            }
            lines.append(line);
        }
    }

    // Rethrows a checked exception to the caller without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so the compiler asks for no throws
        // clause.
        throw (T) thrown;
    }
}
