/*
 * Dialog click listener with an empty handler, so a click causes no action of its own.
 */
package com.weltaro.sdk.helper;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final UpdateManager manager;

    DismissClickListener(UpdateManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {}
}
