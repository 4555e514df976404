/*
 * Stand-in for the Alipay app's AIDL interfaces (the real ones can't be had): the callback through
 * which the Alipay app starts its own screen in the paying activity. Only the calls used.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
	void startActivity(String packageName, String className, Bundle extras) throws RemoteException;

	/**
	 * Lacks asInterface and onTransact, unlike AIDL-generated stubs.
	 */
	public static abstract class Stub extends Binder implements IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
