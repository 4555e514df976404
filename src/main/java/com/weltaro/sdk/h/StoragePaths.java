/*
 * Resolves the SDK's storage folders: a hidden folder on external storage, fixed when the object
 * is built, and one under the app's files directory, computed on each call. It also reports
 * whether external storage is mounted.
 */
package com.weltaro.sdk.h;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储路径处理类
 */
public class StoragePaths {

	// SD卡上的存储目录
	private File externalDir = null;
	
	public StoragePaths() {
		externalDir = new File(Environment.getExternalStorageDirectory(), ".yoypay");
	}
	
	/**
	 * 获取SD卡上的存储目录
	 */
	public File getExternalDir() {
		return externalDir;
	}
	
	public File getInternalDir(Context context) {
		return new File(context.getFilesDir().getAbsolutePath(), ".yoypay");
	}
	
	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
