/*
 * Shows a wait dialog, then checks an apk on a new thread through PackageCheckTask. This object is
 * passed to that task, to UpdateHandler and to the dialog's click listeners, and its
 * package-visible helpers are used for these steps: reading an archive's version, saving it per
 * path, dismissing the wait dialog and asking the user to install.
 */
package com.weltaro.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;

import java.io.File;

/**
 * 安装提示：检查SD卡上的安装包，然后询问用户是否安装
 */
public class UpdateManager {
	Context context;
	Handler handler;
	/**
	 * Set by showInstallPrompt and cleared by dismissDialog, so a second dismiss does nothing.
	 */
	private ProgressDialog progressDialog;

	public UpdateManager(Activity activity) {
		this.context = activity;
		this.handler = new UpdateHandler(this);
	}

	/**
	 * 显示进度框，在线程中检查安装包，之后显示安装对话框
	 */
	public void showInstallPrompt(File apkFile) {
		progressDialog = SdkUtils.showProgressDialog(context, null, "请稍候...", false, true);
		new Thread(new PackageCheckTask(this, apkFile.getPath(), apkFile)).start();
	}

	/**
	 * getPackageArchiveInfo returns null for an unreadable archive; getVersion then gives a null
	 * version.
	 */
	static PackageInfo getPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}

	String getVersion(PackageInfo info) {
		return info == null ? null : info.versionName;
	}

	/**
	 * The apk path is the key, so each file keeps its own version entry; commit writes
	 * synchronously.
	 */
	void saveVersion(Context context, String version, String apkPath) {
		context.getSharedPreferences("com_weltaro_sdk_update", Context.MODE_PRIVATE).edit()
				.putString(apkPath, version).commit();
	}

	void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void showInstallDialog(Context context, String apkPath) {
		Resources resources = context.getResources();
		String pkg = context.getPackageName();
		// The message and the button texts are string resources looked up by name in the host's
		// package.
		new AlertDialog.Builder(context)
				.setMessage(resources.getIdentifier("confirm_install_hint", "string", pkg))
				.setPositiveButton(resources.getIdentifier("confirm_install", "string", pkg),
						new InstallClickListener(this, apkPath, context))
				.setNegativeButton(resources.getIdentifier("Cancel", "string", pkg),
						new DismissClickListener(this))
				.show();
	}
}
