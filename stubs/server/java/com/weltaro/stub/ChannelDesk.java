/*
 * Stand-in for the carriers' SMS pay channels and WAP pay gateways (billing services that can't be had):
 * /pay/base hands out WapBases for the channels a test offers, and the gateways, mounted at "/gateway/",
 * answer XML <response><resultCode>..</resultCode></response> - unpaid unless a test's own setPaid(true).
 *
 * WapBase values (extensiveParams) as the SDK's channel tasks read them:
 *   SP         [0] model name "SP", [1] SMS number, [2] SMS text, [3] "", [4] phone mode ("0" none, "2" from
 *              the IMSI, else asked), [5] "", [6] receipts flag "1"
 *   SHUYOUTONG [0] model name, [1] SMS number, [2] SMS text
 *   PHOENIX    [0] gateway URL, [1] fee, [2] order id                       (paid "0", unpaid "1")
 *   SOHU       [0] gateway URL, [1] fee, [2] order id, [3] app id, [4] version, [5] format     ("0" / "1")
 *   SHENGYOU   [0] gateway URL, [1] fee, [2] order id, [3] product id, [4] app id, [5] version, [6] format,
 *              [7] timestamp                                                ("10" / "11")
 */
package com.weltaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChannelDesk implements HttpHandler {
	private static volatile String[] offered = {};
	private static volatile boolean paid;
	private static volatile String spPhoneMode = "0";

	/** Channels /pay/base offers, in order (e.g. "SP", "SHUYOUTONG", "PHOENIX"); a test's own call; default none. */
	public static void offer(String... baseTypes) {
		offered = baseTypes.clone();
	}

	/** SP's phone-number mode: "0" (default) none, "2" from the IMSI, anything else asks the player. */
	public static void spPhoneMode(String mode) {
		spPhoneMode = mode;
	}

	/** The WapBases for an order, as maps keyed by message.WapBase's field names. */
	public static List<Map<String, Object>> wapBases(String serverBase, String orderId, long amount) {
		List<Map<String, Object>> bases = new ArrayList<>();
		String[] types = offered;
		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			String seq = orderId + "-" + i;
			String productId = "P" + amount;
			String fee = String.valueOf(amount);
			String gateway = serverBase + "/gateway/" + type.toLowerCase();
			String[] ext;
			switch (type) {
			case "SP":
				ext = new String[] { "SP", "10660001", "WTSP#" + productId + "#" + seq, "", spPhoneMode, "", "1" };
				break;
			case "SHUYOUTONG":
				ext = new String[] { "SHUYOUTONG", "10660002", "WTSYT#" + productId + "#" + seq };
				break;
			case "PHOENIX":
				ext = new String[] { gateway, fee, orderId };
				break;
			case "SOHU":
				ext = new String[] { gateway, fee, orderId, "weltaro", "1.0", "xml" };
				break;
			case "SHENGYOU":
				ext = new String[] { gateway, fee, orderId, productId, "weltaro", "1.0", "xml",
						String.valueOf(System.currentTimeMillis()) };
				break;
			default:
				ext = new String[0];
			}
			Map<String, Object> base = new LinkedHashMap<>();
			base.put("baseType", type);
			base.put("channelID", "weltaro");
			base.put("productID", productId);
			base.put("payAmount", amount);
			base.put("payPopup", "正在支付，请稍候...");
			base.put("extensiveParams", ext);
			base.put("sequenceNo", seq);
			base.put("callbackParam", seq);
			bases.add(base);
		}
		return bases;
	}

	/** A test's own call sets the WAP gateways paid (default unpaid). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The WAP gateways, mounted by StubServer at "/gateway/": /gateway/phoenix, /gateway/sohu, /gateway/shengyou. */
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String code = null;
		if (path.endsWith("/phoenix") || path.endsWith("/sohu")) {
			code = paid ? "0" : "1";
		} else if (path.endsWith("/shengyou")) {
			code = paid ? "10" : "11";
		}
		byte[] body = (code == null ? "no such gateway"
				: "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n\t<resultCode>" + code + "</resultCode>\n</response>\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Back to defaults (no channels, unpaid, SP asks no phone number); StubServer.reset() calls it. */
	public static void reset() {
		offered = new String[0];
		paid = false;
		spPhoneMode = "0";
	}
}
