/*
 * Copies bundled assets into the file system and keeps a process-wide Properties loaded from the
 * config.properties asset. init must run first: it stores the Context that CopyAssetsDir and
 * CopyAssetsFile read, and loads the properties that getString and the setters dereference.
 * CopyAssetsDir walks the asset tree recursively and passes each leaf to CopyAssetsFile, while
 * copy is a standalone single-file copy that uses its own Context.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class AssetsUtils {

    /**
     * Set only by init; CopyAssetsDir and CopyAssetsFile read it, so init must run before them.
     */
    private static Context mContext;

    /**
     * 复制assets下的文件到文件系统的目录中
     * @param filename 文件名，assets/modules 目录为modules
     * @param destpath 目标目录的文件名
     */
    public static Boolean CopyAssetsDir(String filename, String destpath) {
        String[] files;
        try {
            // list returns no names for a plain file, so an empty result is copied as a single
            // file.
            files = mContext.getResources().getAssets().list(filename);
        } catch (IOException e1) {
            return false;
        }
        if (files.length == 0) {//如果是文件
            return CopyAssetsFile(filename, destpath);
        } else { //如果是目录
            File file = new File(destpath + File.separator + filename);
            if(file.exists()){
                // An existing target directory is removed first, so the copy replaces its earlier
                // contents rather than merging with them.
                DeleteFileUtil.delete(file.getAbsolutePath());
            }
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                for (int i = 0; i < files.length; i++) {
                    // Child paths use "/" as asset paths do, while destpath stays fixed, so asset
                    // modules/a.txt lands at destpath/modules/a.txt. Each child's result
                    // overwrites mkdirs, so the value returned below is the last child's result.
                    mkdirs = CopyAssetsDir(filename + "/" + files[i], destpath);
                }
                if (mkdirs) {
                    return true;
                } else {
                    return false;
                }
            } else if (mkdirs) {
                return true;
            } else {
                return false;
            }
        }
}

    /**
     * Streams the asset in 1024-byte chunks to destpath/filename. filename may contain
     * subdirectories, which CopyAssetsDir creates before recursing into them. Any exception is
     * printed and turned into false.
     */
    private static Boolean CopyAssetsFile(String filename, String destpath) {
        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream inputStream = assetManager.open(filename);
            String outputFileName = destpath +"/"+ filename;
            OutputStream outputStream = new FileOutputStream(outputFileName);
            byte [] buffer = new byte[1024];
            int i = 0;
            while((i = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, i);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies one asset only if the destination file is absent, so an existing file is never
     * overwritten. It creates destDir if needed, then prints and swallows any failure. It uses the
     * given Context, so it does not depend on init.
     */
    public static void copy(Context context, String assetName, String destDir, String fileName) {
        String destPath = destDir + "/" + fileName;
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            if (!new File(destPath).exists()) {
                InputStream input = context.getResources().getAssets().open(assetName);
                FileOutputStream output = new FileOutputStream(destPath);
                byte[] buffer = new byte[7168];
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.close();
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * volatile so that the double-checked locking in init publishes a fully loaded object to other
     * threads.
     */
    private static volatile Properties properties;

    /**
     * Parses getString(key); an absent or empty value returns def. A parse failure, or a null
     * properties before init, throws inside the try and also yields def: "1.5" gives 1.5f and
     * "abc" gives def.
     */
    public static float getFloat(String key, float def)
    {
        try
        {
            String value = getString(key);
            if (!TextUtils.isEmpty(value))
            {
                return Float.valueOf(value);
            } else
            {
                return def;
            }

        } catch (Exception e)
        {
            return def;
        }
    }

    /**
     * Same fallback rules as getFloat, but Integer.valueOf accepts only whole numbers, so "12"
     * gives 12 while "12.0" gives def.
     */
    public static int getInt(String key, int def)
    {
        try
        {
            String value = getString(key);
            if (!TextUtils.isEmpty(value))
            {
                return Integer.valueOf(value);
            } else
            {
                return def;
            }

        } catch (Exception e)
        {
            return def;
        }
    }

    /**
     * Not wrapped in a try, so calling it before a successful init throws NullPointerException.
     */
    public static String getString(String key, String def)
    {
        return properties.getProperty(key, def);
    }

    /**
     * mContext is replaced on every call, but the file is loaded at most once. If loading fails,
     * properties stays null, null is returned, and the next call tries again.
     */
    public static Properties init(Context context){
        mContext = context;
        if (properties == null)
        {
            synchronized (AssetsUtils.class)
            {
                if (properties == null)
                {
                    InputStream input = null;
                    try
                    {
                        // Published only once loaded, so no other thread reads a half-loaded copy.
                        Properties loaded = new Properties();
                        input = context.getAssets().open("config.properties");
                        loaded.load(new InputStreamReader(input));
                        properties = loaded;
                    } catch (Exception e)
                    {
                        Log.e("init properties error.", "init properties error");
                        properties = null;
                    } finally
                    {
                        IoUtils.closeSilently(input);
                    }
                }
            }
        }
        return properties;
    }

    public static void setFloat(String key, float value){
        // Stores the float's string form, e.g. 1.5f becomes "1.5", which getFloat reads back; only
        // the in-memory Properties changes, not the asset file.
        properties.setProperty(key, value+"");
    }

    public static void setString(Context context,String key, String value){
        // Changes only the in-memory Properties; the asset file itself is left untouched.
        properties.setProperty(key, value);
    }
    public static String getString(String key){
        return properties.getProperty(key);
    }
}
