package com.weltaro.sdk.helper;

import android.content.pm.PackageInfo;
import android.os.Message;

import java.io.File;

class PackageCheckTask implements Runnable
{
    final UpdateManager manager;
    private final String packageName;
    private final File apkFile;

    PackageCheckTask(UpdateManager manager, String packageName, File apkFile)
    {
        this.manager = manager;
        this.packageName = packageName;
        this.apkFile = apkFile;
    }

    @Override
    public void run()
    {
        PackageInfo pi = UpdateManager.getPackageInfo(this.manager.context, packageName);
        if (pi == null)
            apkFile.delete();

        String version = this.manager.getVersion(pi);
        if (version != null)
        {
            this.manager.saveVersion(this.manager.context, version, packageName);
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = packageName;
        this.manager.handler.sendMessage(msg);
    }
}
