/*
 * Stand-in for the SDK's own server (the maker's sign-in and billing service can't be had): a plain
 * in-memory HTTP server speaking the SDK's JSON protocol (POST <base>/<path>, Gson JSON both ways).
 * It keeps guest and registered accounts, balances (0 until a test credits them), the fee tip, the
 * pay models of the third-party SDKs a test registers, pay orders, the receipts it receives and the
 * answers it gave.
 * Card payments are UNPAID unless a test sets them paid. The WAP gateways ("/gateway/") are ChannelDesk's.
 */
package com.weltaro.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StubServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private static HttpServer server;
	private static String baseUrl;

	private static final Map<String, Account> byId = new HashMap<>();
	private static final Map<String, Account> byName = new HashMap<>();
	private static final Map<String, String> thirdSdks = new LinkedHashMap<>();
	private static final List<Map<String, Object>> orderReceipts = new ArrayList<>();
	private static final List<Map<String, Object>> smsReceipts = new ArrayList<>();
	private static final Map<String, List<Map<String, Object>>> replies = new HashMap<>();
	private static boolean cardsPaid;
	private static long nextUserId = 10001;

	private static final class Account {
		String userId, name, hash, ticket, secretKey, nickname, mobile, email;
		long balance;
	}

	private interface Handler {
		Map<String, Object> answer(JsonObject request);
	}

	private StubServer() {
	}

	// ---- test hooks ----

	/** Listens on 127.0.0.1 at the URL's port; a second call while running does nothing. */
	public static synchronized void start(String url) {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		baseUrl = url;
		route("/user/guest", StubServer::guest);
		route("/user/login", StubServer::login);
		route("/user/register", StubServer::register);
		route("/user/balance", StubServer::balance);
		route("/pay/fee", StubServer::fee);
		route("/pay/models", StubServer::models);
		route("/pay/base", StubServer::basePay);
		route("/pay/balance", StubServer::balancePay);
		route("/pay/alipay", StubServer::alipay);
		route("/pay/tenpay", StubServer::tenpay);
		route("/pay/cardCharge", StubServer::cardCharge);
		route("/pay/card", StubServer::cardPay);
		route("/receipt/sms", req -> receipt(smsReceipts, req));
		route("/receipt/order", req -> receipt(orderReceipts, req));
		server.createContext("/gateway/", new ChannelDesk());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Forgets accounts, receipts, third-party SDKs and flags; ChannelDesk back to its defaults. */
	public static synchronized void reset() {
		byId.clear();
		byName.clear();
		thirdSdks.clear();
		orderReceipts.clear();
		smsReceipts.clear();
		replies.clear();
		cardsPaid = false;
		ChannelDesk.reset();
	}

	public static synchronized void credit(String userId, long fen) {
		Account a = byId.get(userId);
		if (a == null) {
			throw new IllegalArgumentException("unknown user " + userId);
		}
		a.balance += fen;
	}

	/** Card pay and card recharge succeed only after a test's setCardsPaid(true). */
	public static synchronized void setCardsPaid(boolean paid) {
		cardsPaid = paid;
	}

	/** /pay/models answers "name|notifyUrl" for each requested name taken here. */
	public static synchronized void takeThirdSdk(String name, String notifyUrl) {
		thirdSdks.put(name, notifyUrl);
	}

	public static synchronized List<Map<String, Object>> orderReceipts() {
		return new ArrayList<>(orderReceipts);
	}

	public static synchronized List<Map<String, Object>> smsReceipts() {
		return new ArrayList<>(smsReceipts);
	}

	/** The answers it gave at a path (e.g. "/pay/alipay"), in order; none when nothing was asked there. */
	public static synchronized List<Map<String, Object>> replies(String path) {
		return new ArrayList<>(replies.getOrDefault(path, new ArrayList<>()));
	}

	public static synchronized String baseUrl() {
		return baseUrl;
	}

	// ---- accounts ----

	private static Map<String, Object> guest(JsonObject req) {
		return loginAnswer(newAccount(null, str(req, "password")));
	}

	private static Map<String, Object> login(JsonObject req) {
		Account a = byName.get(str(req, "account"));
		if (a == null) {
			return answer("WRONG_USER", null);
		}
		if (!a.hash.equals(str(req, "password"))) {
			return answer("WRONG_PASSWORD", a.userId);
		}
		return loginAnswer(a);
	}

	private static Map<String, Object> register(JsonObject req) {
		String nickname = str(req, "nickname");
		if (nickname == null || byName.containsKey(nickname)) {
			return answer("REPEATED_NICKNAME", null);
		}
		Account a = newAccount(nickname, str(req, "password"));
		a.nickname = nickname;
		a.mobile = str(req, "mobile");
		a.email = str(req, "email");
		return loginAnswer(a);
	}

	private static Map<String, Object> balance(JsonObject req) {
		Account a = user(req);
		return a == null ? answer("UNLOGIN", null) : answer("SUCCESS", a.userId, "amount", a.balance);
	}

	/** A guest's login name is its user id. */
	private static Account newAccount(String name, String hash) {
		Account a = new Account();
		a.userId = String.valueOf(nextUserId++);
		a.name = name == null ? a.userId : name;
		a.hash = hash;
		a.ticket = UUID.randomUUID().toString().replace("-", "");
		a.secretKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		byId.put(a.userId, a);
		byName.put(a.name, a);
		return a;
	}

	private static Map<String, Object> loginAnswer(Account a) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userID", a.userId);
		info.put("nickname", a.nickname);
		info.put("mobile", a.mobile);
		info.put("email", a.email);
		return answer("SUCCESS", a.userId, "ticket", a.ticket, "secretKey", a.secretKey, "userInfo", info);
	}

	/** The account the request's header names with its ticket, or null. */
	private static Account user(JsonObject req) {
		JsonObject header = header(req);
		Account a = byId.get(str(header, "userID"));
		return a != null && a.ticket.equals(str(header, "ticket")) ? a : null;
	}

	// ---- pay ----

	private static Map<String, Object> fee(JsonObject req) {
		long amount = num(req, "amount");
		String code = ChannelDesk.wapBases(baseUrl, "fee", amount).isEmpty() ? "NO_WAP_BASE" : "SUCCESS";
		return answer(code, str(header(req), "userID"),
				"payTip", "本次支付" + yuan(amount) + "元，费用由运营商代收，请以短信提示为准。",
				"payInterval", 30);
	}

	private static Map<String, Object> models(JsonObject req) {
		List<String> models = new ArrayList<>();
		JsonElement names = req.get("payModels");
		if (names != null && names.isJsonArray()) {
			for (JsonElement n : names.getAsJsonArray()) {
				if (thirdSdks.containsKey(n.getAsString())) {
					models.add(n.getAsString() + "|" + thirdSdks.get(n.getAsString()));
				}
			}
		}
		return answer("SUCCESS", str(header(req), "userID"), "payModels", models);
	}

	private static Map<String, Object> basePay(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		List<Map<String, Object>> bases = ChannelDesk.wapBases(baseUrl, str(req, "orderID"), num(req, "payAmount"));
		if (bases.isEmpty()) {
			return answer("NO_WAP_BASE", a.userId);
		}
		return answer("SUCCESS", a.userId, "balance", a.balance, "wapBases", bases);
	}

	private static Map<String, Object> balancePay(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		long pay = num(req, "payAmount");
		if (pay > a.balance) {
			return answer("AMOUNT_LESS", a.userId);
		}
		a.balance -= pay;
		return answer("SUCCESS", a.userId, "orderID", str(req, "orderID"), "payAmount", pay, "balance", a.balance);
	}

	private static Map<String, Object> alipay(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		String orderId = str(req, "orderID");
		long pay = num(req, "payAmount");
		String payInfo = "partner=\"2088000000000000\"&out_trade_no=\"" + orderId + "\"&subject=\"" + str(req, "chargeID")
				+ "\"&total_fee=\"" + yuan(pay) + "\"&notify_url=\"" + baseUrl + "/alipay/notify\"";
		return answer("SUCCESS", a.userId, "orderID", orderId, "payAmount", pay, "balance", a.balance,
				"payInfo", payInfo, "signKey", AlipayApp.publicKey());
	}

	private static Map<String, Object> tenpay(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		return answer("SUCCESS", a.userId, "orderID", str(req, "orderID"), "payAmount", num(req, "payAmount"),
				"balance", a.balance, "tokenId", UUID.randomUUID().toString().replace("-", ""),
				"bargainorId", "1900000109");
	}

	/** The cards pay the order; what they hold beyond it stays in the balance. */
	private static Map<String, Object> cardPay(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		if (!cardsPaid) {
			return answer("INVALID_RECHARGE_CARDS", a.userId);
		}
		long card = cardAmount(req);
		long pay = num(req, "payAmount");
		if (a.balance + card < pay) {
			return answer("AMOUNT_LESS", a.userId);
		}
		a.balance += card - pay;
		return answer("SUCCESS", a.userId, "orderID", str(req, "orderID"), "payAmount", pay, "balance", a.balance);
	}

	private static Map<String, Object> cardCharge(JsonObject req) {
		Account a = user(req);
		if (a == null) {
			return answer("UNLOGIN", null);
		}
		if (!cardsPaid) {
			return answer("INVALID_RECHARGE_CARDS", a.userId);
		}
		long card = cardAmount(req);
		a.balance += card;
		return answer("SUCCESS", a.userId, "orderID", str(req, "orderID"), "amount", card, "balance", a.balance);
	}

	private static long cardAmount(JsonObject req) {
		long sum = 0;
		JsonElement cards = req.get("rechargeCards");
		if (cards != null && cards.isJsonArray()) {
			for (JsonElement c : cards.getAsJsonArray()) {
				sum += num(c.getAsJsonObject(), "cardAmount");
			}
		}
		return sum;
	}

	private static Map<String, Object> receipt(List<Map<String, Object>> list, JsonObject req) {
		list.add(GSON.fromJson(req, new TypeToken<Map<String, Object>>() {
		}.getType()));
		return answer("SUCCESS", str(header(req), "userID"));
	}

	// ---- HTTP and JSON ----

	private static void route(String path, Handler handler) {
		server.createContext(path, exchange -> {
			Map<String, Object> reply;
			try (InputStream in = exchange.getRequestBody()) {
				JsonObject req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject();
				synchronized (StubServer.class) {
					reply = handler.answer(req);
					replies.computeIfAbsent(path, k -> new ArrayList<>()).add(reply);
				}
			} catch (RuntimeException e) {
				reply = answer("PARAM_ERROR", null);
			}
			byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** {"headerResponse": {resultCode, resultMessage, userId}, key1: value1, ...} */
	private static Map<String, Object> answer(String code, String userId, Object... keyValues) {
		Map<String, Object> header = new LinkedHashMap<>();
		header.put("resultCode", code);
		header.put("resultMessage", "SUCCESS".equals(code) ? "成功"
				: "NO_WAP_BASE".equals(code) ? "暂无可用的快捷支付通道" : "");
		header.put("userId", userId);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("headerResponse", header);
		for (int i = 0; i < keyValues.length; i += 2) {
			answer.put((String) keyValues[i], keyValues[i + 1]);
		}
		return answer;
	}

	private static JsonObject header(JsonObject req) {
		JsonElement h = req.get("headerRequest");
		return h != null && h.isJsonObject() ? h.getAsJsonObject() : new JsonObject();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
