/*
 * Dialog click listener that installs a downloaded APK. It runs chmod 644 on the file so other
 * apps can read it, then opens it through an ACTION_VIEW intent with the package-archive MIME
 * type. FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when that context
 * is not an Activity.
 */
package com.weltaro.sdk.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener
{

    final UpdateManager manager;
    private final String apkPath;
    private final Context context;

    InstallClickListener(UpdateManager manager, String apkPath, Context context)
    {
        this.manager = manager;
        this.apkPath = apkPath;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SdkUtils.chmodFile("644", apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
