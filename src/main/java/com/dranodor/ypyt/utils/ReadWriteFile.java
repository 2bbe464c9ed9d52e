/*
 * Static helpers for text files named by path: creating a file and its parent directories, reading
 * all lines into one string, replacing one line, and overwriting the whole content with a string's
 * bytes. Each method opens its own streams from the path it is given. The only shared state is the
 * public bufread field, which readTxtFile reassigns on every call.
 */
package com.dranodor.ypyt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class ReadWriteFile {
    public static BufferedReader bufread;

    public static void createTxtFile(String name) throws IOException {
        final File filename = new File(name);
        // getParentFile returns null for a bare file name with no directory part, so such a name
        // throws NullPointerException here.
        if (!filename.getParentFile().exists()) {
            filename.getParentFile().mkdirs();
        }
        if (!filename.exists()) {
            filename.createNewFile();
            // The message goes to stderr only when a new file was actually created.
            System.err.println(filename + "已创建！ ");
        }
    }

    /**
     * 如果该文件不存在则创建，反之不管
     *
     * @throws IOException
     */
    public static void isFileExist(String name) throws IOException {
        // Performs the same steps as createTxtFile, and an existing file is left as it is.
        final File filename = new File(name);
        if (!filename.getParentFile().exists()) {
            filename.getParentFile().mkdirs();
        }
        if (!filename.exists()) {
            filename.createNewFile();
            System.err.println(filename + "已创建！ ");
        }
    }

    public static String readTxtFile(String name) {
        String read = "";
        File filename = new File(name);
        try {
            FileReader reader = new FileReader(filename);
            bufread = new BufferedReader(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return read;
        }
        try {
            String str = "";
            while ((str = bufread.readLine()) != null) {
                // Lines are joined without separators, so a file with lines "a" and "b" reads back
                // as "ab". A missing file gives an empty string, and a read error returns the text
                // gathered so far.
                read = read + str;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return read;
        }

        return read;

    }

    /**
     * 替换文件里面的一行指定字符串
     */
    public static void replaceTxtByStr(String op, String np, String filepath) {
        try {
            File file = new File(filepath);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                // Only the first line equal to op is replaced. If no line matches, the first loop
                // reads to the end and np is appended after a trailing separator.
                if (line.equals(op)) {
                    break;
                }
                buffer.append(line);
                buffer.append(System.getProperty("line.separator"));
            }
            buffer.append(np);
            // Here a separator goes before each remaining line, so the rebuilt text has no
            // trailing newline. For example, lines a, op, b become "a", separator, np, separator,
            // "b".
            while ((line = br.readLine()) != null) {
                buffer.append(System.getProperty("line.separator"));
                buffer.append(line);
            }
            br.close();
            // The rebuilt content is held in memory, and the file is reopened for writing only
            // after the reader is closed. Opening the FileOutputStream truncates the old content.
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buffer.toString().toCharArray());
            pw.flush();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据重写向文件
     *
     * @throws IOException
     */
    public static void rewriteTxtFile(String str, String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            DeleteFileUtil.delete(file.getAbsolutePath());
        }
        file.createNewFile();
        FileOutputStream output = new FileOutputStream(file);
        // getBytes uses the platform default charset, and the stream opened above replaces any
        // earlier content.
        byte[] b = str.getBytes();
        output.write(b);
        output.close();
    }

}
