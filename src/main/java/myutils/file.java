/*
 * Reads and writes whole text files as UTF-8. Failure is reported as an empty string or false
 * rather than as an exception.
 */
package myutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class file {

    // The whole file as text, "" when it cannot be read.
    public static String read(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            // Sized from the length at open. The loop stops early at end of stream, so only the
            // bytes actually read are decoded.
            byte[] data = new byte[(int) new File(path).length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file and an empty file both give "".
            return "";
        }
    }

    // Writes text to path, making its folder; true on success.
    public static boolean write(String path, String text) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // The result is not checked; if the folder cannot be made, the stream fails and write
            // returns false.
            parent.mkdirs();
        }
        // Replaces any existing content.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
