/*
 * Stand-in for the Alipay app's pay service (the real app can't be had), on the test classpath: the binder
 * a test registers for SecurePayer's bindService. It answers unpaid unless a test's own call setPaid(true)
 * was made; a paid result is signed with a key pair made once per JVM, whose public key StubServer hands
 * out as the order's signKey. setBadSign(true) makes the results carry a sign that does not check.
 */
package com.weltaro.stub;

import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Base64;

public final class AlipayApp extends IAlixPay.Stub {
	private static final KeyPair KEYS;
	private static volatile boolean paid = false;
	private static volatile boolean badSign = false;

	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KEYS = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private IRemoteServiceCallback callback;

	/** Base64 of the RSA public key (X.509) that checks the signed results. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setBadSign(boolean bad) {
		badSign = bad;
	}

	/** Back to unpaid, good signs. */
	public static void reset() {
		paid = false;
		badSign = false;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback cb) {
		callback = cb;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback cb) {
		callback = null;
	}

	@Override
	public String pay(String orderInfo) throws RemoteException {
		if (callback != null) {
			// the app shows its own pay screen
			callback.startActivity("com.alipay.android.app", "com.alipay.android.app.PayActivity", null);
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		String content = orderInfo + "&success=\"true\"";
		return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ sign(badSign ? content + "&tampered" : content) + "\"}";
	}

	static String sign(String content) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KEYS.getPrivate());
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
