/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and returns the whole
 * response body, either as a string or as raw bytes. The shorter httpGet overloads pass null for
 * the headers they omit and end in the five-argument version. Each request opens its own direct
 * connection, sets 50-second timeouts, and adds User-Agent, Referer and Accept or Content-Type
 * headers only when they are non-empty. It then reads the body in 2048-byte chunks and closes the
 * stream and disconnects in finally blocks. Errors reach the caller as exceptions.
 */
package com.weltaro.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class HttpClient {
	public static String httpGet(Context context, String urlString) throws Exception {
		return httpGet(context, urlString, null, null, null);
	}
	
	public static String httpGet(Context context, String urlString, String ua) throws Exception {
		return httpGet(context, urlString, ua, null, null);
	}

	public static String httpGet(Context context, String urlString, String ua, String referer) throws Exception {
		return httpGet(context, urlString, ua, referer, null);
	}
	
	public static String httpGet(Context context, String urlString, String ua, String referer, String accept) throws Exception {
		String responseText = null;
		HttpURLConnection conn = null;
		try {
			WeltaroLog.logProto("urlString = " + urlString);
			URL url = new URL(urlString);
		
			Proxy proxy = getProxy(context);
        	if (proxy != null) {
        		conn = (HttpURLConnection) url.openConnection(proxy);
        	} else {
        		conn = (HttpURLConnection) url.openConnection();
        	}  
		    // 50000 ms is 50 seconds for connecting and another 50 seconds allowed for each read.
		    conn.setConnectTimeout(50000);
		    conn.setReadTimeout(50000);
		    if (!TextUtils.isEmpty(ua)) {
		        conn.setRequestProperty("User-Agent", ua);
		    }
		    if (!TextUtils.isEmpty(referer)) {
		        conn.setRequestProperty("Referer", referer);
		    }
		    if (!TextUtils.isEmpty(accept)) {
		        conn.setRequestProperty("Accept", accept);
		    }
		    
		    InputStream reader = null;
		    try {
			    // getInputStream throws an IOException for HTTP error statuses, so such responses
			    // reach the caller as exceptions, not as response text.
			    reader = new BufferedInputStream(conn.getInputStream());
			    WeltaroLog.logProto("Content-Type: " + conn.getContentType());
			    
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    byte[] buffer = new byte[2048];
			    int r = 0;
			    while ((r = reader.read(buffer)) != -1) {
			    	// Interruption is checked only between chunks, so a read that is blocked on
			    	// the network first waits for data or for the read timeout.
			    	if (Thread.currentThread().isInterrupted()) {
			    		throw new InterruptedException();
			    	}
			    	baos.write(buffer, 0, r);
			    }
			    // Decodes with the platform default charset; the charset in Content-Type is logged
			    // but not applied.
			    responseText = new String(baos.toByteArray());
			    WeltaroLog.logProto("responseText = " + responseText);
		    } finally {
			    if (reader != null) {
			    	reader.close();
			    }
		    }
		} finally {
			if (conn != null) {
		    	// Disconnect runs even when reading the response fails.
		    	conn.disconnect();
		    }
		}
		return responseText;
	}
	
	public static String httpPost(Context context, String urlString, String ua, String referer, String contentType, byte[] content) throws Exception {
		String responseText = null;
		HttpURLConnection conn = null;
	
		try {
			WeltaroLog.logProto("urlString = " + urlString);
			URL url = new URL(urlString);
		    Proxy proxy = getProxy(context);
        	if (proxy != null) {
        		conn = (HttpURLConnection) url.openConnection(proxy);
        	} else {
        		conn = (HttpURLConnection) url.openConnection();
        	}  
		    conn.setConnectTimeout(50000);
		    conn.setReadTimeout(50000);
		    // Enabling output makes HttpURLConnection send a POST instead of a GET.
		    conn.setDoOutput(true);
		    if (!TextUtils.isEmpty(ua)) {
		        conn.setRequestProperty("User-Agent", ua);
		    }
		    if (!TextUtils.isEmpty(referer)) {
		        conn.setRequestProperty("Referer", referer);
		    }
		    if (!TextUtils.isEmpty(contentType)) {
		        conn.setRequestProperty("Content-Type", contentType);
		    }
		    
		    BufferedOutputStream writer = null;
		    InputStream reader = null;
			try {
				// The body is written only when content is non-empty, so null or empty content
				// sends no body. The writer is closed before the response is read, which completes
				// the request body.
				if (content != null && content.length > 0) {
					writer = new BufferedOutputStream(conn.getOutputStream());
					writer.write(content);
					writer.close();
				}
			    reader = new BufferedInputStream(conn.getInputStream());
			    WeltaroLog.logProto("Content-Type: " + conn.getContentType());
			    
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    byte[] buffer = new byte[2048];
			    int r = 0;
			    while ((r = reader.read(buffer)) != -1) {
			    	if (Thread.currentThread().isInterrupted()) {
			    		throw new InterruptedException();
			    	}
			    	baos.write(buffer, 0, r);
			    }
			    responseText = new String(baos.toByteArray());
			    WeltaroLog.logProto("responseText = " + responseText);
			}  finally {
				if (writer != null) {
				    writer.close();
				}
			    if (reader != null) {
			    	reader.close();
			    }
			}
		} finally {
			if (conn != null) {
		    	conn.disconnect();
		    }
		}
		return responseText;
	}
	
	public static byte[] httpGetBytes(Context context, String urlString, String ua, String referer) throws Exception {
		return httpGetBytes(context, urlString, ua, referer, 0, 0);
	}
	
	/**
	 * A limit of 0 or less reads to the end of the stream, and a sleepSeconds value of 0 or less
	 * skips the pause.
	 */
	public static byte[] httpGetBytes(Context context, String urlString, String ua, String referer, int limit, int sleepSeconds) throws Exception {
		byte[] bytes = null;
		HttpURLConnection conn = null;
		try {
			WeltaroLog.logProto("urlString = " + urlString);
			URL url = new URL(urlString);
			
			Proxy proxy = getProxy(context);
        	if (proxy != null) {
        		conn = (HttpURLConnection) url.openConnection(proxy);
        	} else {
        		conn = (HttpURLConnection) url.openConnection();
        	}
		    conn.setConnectTimeout(50000);
		    conn.setReadTimeout(50000);
		    if (!TextUtils.isEmpty(ua)) {
		        conn.setRequestProperty("User-Agent", ua);
		    }
		    if (!TextUtils.isEmpty(referer)) {
		        conn.setRequestProperty("Referer", referer);
		    }
		    
		    InputStream reader = null;
		    try {
			    reader = new BufferedInputStream(conn.getInputStream());
			    WeltaroLog.logProto("Content-Type: " + conn.getContentType());
			    
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    byte[] buffer = new byte[2048];
			    int r = 0;
			    int readLen = 0;
			    do {
			    	r = reader.read(buffer);
			    	if (r == -1) break;
			    	if (Thread.currentThread().isInterrupted()) {
			    		throw new InterruptedException();
			    	}
			    	baos.write(buffer, 0, r);
			    	readLen += r;
				    // The limit is checked only after a whole chunk is stored, so more than limit
				    // bytes can come back. For example, with limit 3000 and two full 2048-byte
				    // reads, 4096 bytes are returned.
				    if (limit > 0) {
				    	if (readLen >= limit) {
				    		break;
				    	}
				    }
			    } while ( true );
			    
			    if (sleepSeconds > 0) {
			    	// The pause happens after reading but before the connection is disconnected;
			    	// interrupting the thread ends it with an InterruptedException.
			    	Thread.sleep(sleepSeconds * 1000);
			    }
			    bytes = baos.toByteArray();
			    WeltaroLog.logProto("bytes.length: " + bytes.length);
		    } finally {
			    if (reader != null) {
			    	reader.close();
			    }
		    }
		} finally {
			if (conn != null) {
		    	conn.disconnect();
		    }
		}
		return bytes;
	}
	
	// 不使用代理
	private static Proxy getProxy(Context context) {
	    // Returning null makes every request above open a direct connection.
	    return null;  
	}  
}
