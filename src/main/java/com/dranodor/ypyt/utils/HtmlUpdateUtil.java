/*
 * Downloads and installs an H5 page package described by an HtmlVersionResult and reports the
 * outcome through the given Handler. The zip is named after the url and stored in App.h5Path. If a
 * file of the announced size is already there it is unzipped directly; otherwise the download is
 * first streamed into that file. The zip is unpacked into the route folder only when the server's
 * version is newer or that folder is missing. Handler messages: 2 means done or already current, 6
 * means a failure while fetching or unzipping, and 5 means a failure before that.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.network.httpmanager.responsedata.HtmlVersionResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HtmlUpdateUtil extends Thread {
    private final String TAG = "HtmlUpdateUtil";
    public Context context;
    /**
     * The local zip file; download sets it and the worker threads read it.
     */
    private File mFile;
    private FileOutputStream mOutputStream;
    private Handler handler;
    public File h5Dir;
    HtmlVersionResult htmlVersionBodyList;

    public HtmlUpdateUtil(Context context, Handler handler, HtmlVersionResult htmlVersionBodyList) {
        this.context = context;
        this.handler = handler;
        this.htmlVersionBodyList = htmlVersionBodyList;
        h5Dir = new File(App.h5Path);
        // The folder must exist before the first download, because a FileOutputStream won't create
        // it.
        h5Dir.mkdirs();
    }

    /**
     * 遍历循环文件夹
     */
    public boolean walkFolder(File path) {
        File[] files = path.listFiles();
        // Returns false only when path isn't a readable folder; subfolders are walked recursively
        // and their results are ignored.
        if (files == null) return false;
        for (File f : files) {
            if (f.isDirectory()) {
                walkFolder(f);
            } else {
                try {
                    File copy = new File(f.getPath());
                    File parent = copy.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    //如果文件不存在，则创建
                    if (!copy.exists()) {
                        copy.createNewFile();
                    } else {
                        // read whole before the copy is opened: it is the same file and opening truncates it
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        download(new FileInputStream(new File(f.getPath())), content);
                        FileOutputStream os = new FileOutputStream(copy);
                        download(new ByteArrayInputStream(content.toByteArray()), os);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Starting this thread runs run, which starts yet another thread, so download never runs
        // on the caller's thread, even when run is called directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        try {
            // A malformed package url throws here and ends as message 5.
            final URL url = new URL(htmlVersionBodyList.getHttp());
            final URLConnection urlConnection = url.openConnection();
            // The server's version is compared against the level shipped in assets, not against
            // html_version.txt in h5Path.
            final String currentVersion = H5VersionUtils.getH5Version();
            // Only the last segment of the url path names the local file, so same-named packages
            // from different url folders share one file.
            final String fileName = new File(url.getFile()).getName();
            mFile = new File(h5Dir, fileName);
            // getContentLength is -1 when the server gives no length or it exceeds an int; no
            // stored file then matches, so the package is fetched again.
            int length = urlConnection.getContentLength();
            if (mFile.exists() && length == mFile.length()) {
                // The package is already downloaded completely, only unzip it
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean isNeedToUpdate = false;
                        // For example, shipped 1.9 against server 1.10 compares below 0, so an
                        // update is needed.
                        if (H5VersionUtils.compareVersions(currentVersion, htmlVersionBodyList.getVersion()) < 0) {
                            isNeedToUpdate = true;
                        }
                        final File routeDir = new File(App.h5Path + "/" + htmlVersionBodyList.getRoute());
                        // If no newer version exists and the route folder is already there,
                        // nothing is done, but the caller still gets 2, as after an install.
                        if (!isNeedToUpdate && routeDir.exists()) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        try {
                            // The route comes from the version result; one that resolves outside
                            // h5Dir, such as "../x", is refused with 6 before anything is
                            // unpacked.
                            if (!isInside(h5Dir, routeDir)) {
                                handler.sendEmptyMessage(6);
                                return;
                            }
                            if (ZipUtils.unZip(context,
                                    App.h5Path + "/" + fileName,
                                    App.h5Path + "/" + htmlVersionBodyList.getRoute(),
                                    true, false)) {
                                // The version is recorded and the zip deleted only after a
                                // successful unzip. A failed unzip leaves the zip in place, so the
                                // next run can unpack it without downloading again.
                                ReadWriteFile.rewriteTxtFile(htmlVersionBodyList.getVersion(), App.h5Path + "/html_version.txt");
                                DeleteFileUtil.delete(App.h5Path + "/" + fileName);
                            }
                        } catch (Exception e1) {
                            handler.sendEmptyMessage(6);
                            return;
                        }
                        handler.sendEmptyMessage(2);

                    }
                }).start();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Opening the stream empties any earlier partial or stale file of the
                            // same name.
                            mOutputStream = new FileOutputStream(mFile);
                            int bytesCopied = download(urlConnection.getInputStream(), mOutputStream);
                            long downLength = mFile.length();
                            // The package is installed only when the file size equals the
                            // announced length. A short download, or one with no announced length,
                            // sends no message and gets no install.
                            if ((downLength == length) && (length != -1)) {
                                Log.e("HtmlUpdateUtil", "Download incomplete bytesCopied= " + bytesCopied + ", length" + length);
                                boolean isNeedToUpdate = false;
                                if (H5VersionUtils.compareVersions(currentVersion, htmlVersionBodyList.getVersion()) < 0) {
                                    isNeedToUpdate = true;
                                }
                                final File routeDir = new File(App.h5Path + "/" + htmlVersionBodyList.getRoute());
                                if (!isNeedToUpdate && routeDir.exists()) {
                                    handler.sendEmptyMessage(2);
                                    return;
                                }
                                if (!isInside(h5Dir, routeDir)) {
                                    handler.sendEmptyMessage(6);
                                    return;
                                }
                                if (ZipUtils.unZip(context,
                                        App.h5Path + "/" + fileName,
                                        App.h5Path + "/" + htmlVersionBodyList.getRoute(),
                                        true, false)) {
                                    ReadWriteFile.rewriteTxtFile(htmlVersionBodyList.getVersion(), App.h5Path + "/html_version.txt");
                                    DeleteFileUtil.delete(App.h5Path + "/" + fileName);
                                } else {
                                    return;
                                }
                                handler.sendEmptyMessage(2);
                            }

                        } catch (Exception es) {
                            handler.sendEmptyMessage(6);
                            return;
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures before a worker starts, such as a bad url or a failed connection, give
            // message 5.
            handler.sendEmptyMessage(5);
        }
    }

    private static boolean isInside(File base, File target) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so a route written as "h5/../etc"
        // compares as "etc".
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as "h5old" from counting as inside "h5".
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Copies in to out through 8 KB buffers and returns the number of bytes copied. An IOException
     * stops the copy early and is only logged, so the count can come up short. Both streams are
     * always closed.
     */
    private int download(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8 * 1024];
        int count = 0;
        BufferedInputStream mIn = new BufferedInputStream(in, 8 * 1024);
        BufferedOutputStream mOut = new BufferedOutputStream(out, 8 * 1024);
        try {
            int n;
            while ((n = mIn.read(buffer, 0, buffer.length)) != -1) {
                mOut.write(buffer, 0, n);
                count += n;
            }
            mOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
