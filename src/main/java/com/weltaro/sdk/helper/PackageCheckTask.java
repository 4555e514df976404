/*
 * Runnable that reads the package info of a downloaded APK and deletes the file when none can be
 * read. It saves the version whenever getVersion returns one. It then posts message 2 with the APK
 * path to the manager's handler, which UpdateHandler answers by closing the dialog and offering
 * installation.
 */
package com.weltaro.sdk.helper;

import android.content.pm.PackageInfo;
import android.os.Message;

import java.io.File;

class PackageCheckTask implements Runnable
{
    final UpdateManager manager;
    private final String apkPath;
    private final File apkFile;

    PackageCheckTask(UpdateManager manager, String apkPath, File apkFile)
    {
        this.manager = manager;
        this.apkPath = apkPath;
        this.apkFile = apkFile;
    }

    @Override
    public void run()
    {
        PackageInfo pi = UpdateManager.getPackageInfo(this.manager.context, apkPath);
        if (pi == null)
            apkFile.delete();

        String version = this.manager.getVersion(pi);
        if (version != null)
        {
            this.manager.saveVersion(this.manager.context, version, apkPath);
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = apkPath;
        this.manager.handler.sendMessage(msg);
    }
}
