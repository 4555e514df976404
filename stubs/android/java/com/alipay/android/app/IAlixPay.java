/*
 * Stand-in for the Alipay app's AIDL interfaces (the real ones can't be had): the pay service
 * as helper/SecurePayer and its helpers call it. Only the calls used; in-process binders only.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	String pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IAlixPay {
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Remote binders give null; AIDL's generated stubs return a Proxy.
			return iin instanceof IAlixPay ? (IAlixPay) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
