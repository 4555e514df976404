package com.weltaro.sdk.channel;

import android.app.Activity;

import com.weltaro.sdk.callback.FengPayListener;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.HttpClient;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.xml.XmlNodeParser;

import java.net.URLEncoder;

/**
 * 凤凰 WAP 支付：向通道的支付网关下单，把网关的结果码交给监听者（"0" 为已支付）。
 * Arguments: channelID, productID, callbackParam, then the WapBase's extensiveParams [0] gateway URL,
 * [1] fee (fen), [2] order id.
 */
public class PhoenixPayTask extends BaseTask<String, Void, String> {
	/**
	 * One name per argument position and in the same order; null marks the gateway URL, which
	 * becomes the base rather than a query parameter.
	 */
	private static final String[] QUERY_NAMES = { "channelId", "productId", "cpParam", null, "fee", "orderId" };

	private final Activity activity;
	private final FengPayListener listener;

	/**
	 * payPopup is not kept.
	 */
	public PhoenixPayTask(Activity activity, FengPayListener listener, String payPopup) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		return askGateway(activity, params, QUERY_NAMES);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}

	/**
	 * GETs the gateway URL (the argument whose name is null) with the other arguments as query
	 * parameters (null ones left out) and returns the resultCode of its answer
	 * {@code <response><resultCode>..</resultCode></response>}, or a short reason.
	 */
	static String askGateway(Activity activity, String[] params, String[] names) {
		try {
			String url = null;
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (names[i] == null) {
					url = params[i];
				} else if (params[i] != null) {
					// The first parameter opens with "?", later ones with "&", values URL-encoded
					// as UTF-8; channelId "7" and fee "100" give url?channelId=7&fee=100.
					query.append(query.length() > 0 ? "&" : "?").append(names[i]).append('=')
							.append(URLEncoder.encode(params[i], "UTF-8"));
				}
			}
			String answer = HttpClient.httpGet(activity, url + query);
			ResultParser parser = new ResultParser();
			parser.parseXml2(answer);
			String code = parser.getResultCode();
			// A reply without resultCode gives a fixed reason, so the listener always receives a
			// non-null string.
			return code != null ? code : "支付网关应答无法识别";
		} catch (Exception e) {
			WeltaroLog.logInfo("gateway failed: " + e);
			// Any failure, including fewer arguments than names, ends here with a fixed reason.
			return "无法连接支付网关";
		}
	}

	/**
	 * Reads resultCode as a string under the response root.
	 */
	static class ResultParser extends XmlNodeParser {
		ResultParser() {
			super("response");
			registerNode("resultCode", STRING_TYPE);
		}

		String getResultCode() {
			return (String) getNodeValue("resultCode");
		}
	}
}
