/*
 * Handler for UpdateManager messages. For what 2, which PackageCheckTask sends with the APK path,
 * it closes the manager's dialog and shows the install dialog for that path. Exceptions are
 * printed rather than thrown.
 */
package com.weltaro.sdk.helper;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager)
    {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case 2:
                    manager.dismissDialog();
                    String apkPath = (String) msg.obj;
                    manager.showInstallDialog(manager.context, apkPath);
                    break;
            }
            super.handleMessage(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
