package com.seldedex.android.support.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class FileUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readFromInputStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * @return false when the file can't be written, for example in a read-only folder
     */
    public static boolean writeToFile(String path, String content) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Finds a file in dirPath whose name matches namePattern, in which "*" and ".*" both stand
     * for any text and every other character stands for itself.
     *
     * @return the file's name, or null when none matches or the folder is missing
     */
    public static String checkDirForFile(String dirPath, String namePattern) {
        String[] names = new File(dirPath).list();
        if (names == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < namePattern.length(); i++) {
            char c = namePattern.charAt(i);
            if (c == '.' && i + 1 < namePattern.length() && namePattern.charAt(i + 1) == '*') {
                regex.append(".*");
                i++;
            } else if (c == '*') {
                regex.append(".*");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        Pattern pattern = Pattern.compile(regex.toString());
        for (String name : names) {
            if (pattern.matcher(name).matches()) {
                return name;
            }
        }
        return null;
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public static String readFromFile(String path) {
        try {
            return readFromInputStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }
}
