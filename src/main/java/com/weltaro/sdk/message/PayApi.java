/*
 * Builds and sends each call to the SDK server. Each public method wraps its arguments in a
 * request whose first part is a header built fresh from the current session, the current account
 * and DeviceInfo. The shared post method serialises it with Gson, POSTs it to the manifest's
 * server address plus a fixed path, and parses the answer into the class that method returns.
 * Account calls, pay calls and order notices are grouped in static nested classes; only the
 * balance query is an instance method.
 */
package com.weltaro.sdk.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.weltaro.sdk.DeviceInfo;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.log.HttpClient;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;

import java.util.List;

/**
 * SDK服务器接口。每个请求以JSON POST到服务器地址（宿主应用清单的meta-data
 * "weltaro_server_url"）加路径，应答按调用者需要的类解析；联网失败或应答无法解析时返回null。
 */
public class PayApi {

	/**
	 * The single shared instance, needed only for queryBalance; every other call is static.
	 */
	public static final PayApi instance = new PayApi();

	private PayApi() {
	}

	/**
	 * 账号：游客、登录、注册
	 */
	public static class AccountApi {

		public static boolean USING_TEST_SERVER = false;

		/** 申请游客账号，token为其密码 */
		public static GuestAccountResponse request(Context context, String token) {
			// The request overloads differ only in argument count: one string is a guest token,
			// two are password then account, five are registration fields.
			return post(context, "/user/guest", new PasswordRequest(
					header(context), token), GuestAccountResponse.class);
		}

		/** 账号密码登录 */
		public static LoginResponse request(Context context, String password,
				String account) {
			return post(context, "/user/login", new LoginRequest(
					header(context), password, account), LoginResponse.class);
		}

		/** 注册账号 */
		public static RegisterResponse request(Context context,
				String password, String mobile, String email, String nickname,
				String authCode) {
			return post(context, "/user/register", new RegisterRequest(
					header(context), password, mobile, email, nickname,
					authCode), RegisterResponse.class);
		}
	}

	/**
	 * 支付：资费、支付方式、各种支付订单、短信回执
	 */
	public static class CpPayApi {

		public static PayModelsResponse queryPayModels(Context context,
				String[] payModels, Long amount, ExtraParams extraParams) {
			// Pay models and amount go into the constructor; extra parameters are set on the
			// request afterwards.
			PayRequest request = new PayRequest(header(context), payModels,
					amount);
			request.setExtraPara(extraParams);
			return post(context, "/pay/models", request, PayModelsResponse.class);
		}

		public static FeeResponse queryFeeInfo(Context context, Long amount) {
			// The fee query reuses the same request type with no pay models.
			return post(context, "/pay/fee", new PayRequest(header(context),
					null, amount), FeeResponse.class);
		}

		public static BalanceResponse requestBasePay(Context context,
				String serverId, String gameId, String chargeId,
				String orderId, long payAmount, String callbackInfo,
				String payUrl, long rechargeAmount, String oldOrderId,
				String province, String city, String[] models) {
			// Base pay sends every charge field, with null in the slot just before the models.
			return post(context, "/pay/base", new ChargeOrderRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, callbackInfo, payUrl, rechargeAmount,
					oldOrderId, province, city, null, models),
					BalanceResponse.class);
		}

		public static BalancePayResponse requestBalancePay(Context context,
				String serverId, String gameId, String chargeId,
				String orderId, long payAmount, String callbackInfo,
				String payUrl) {
			// Balance pay sends recharge amount 0 and nulls for the old order, region and models,
			// the same defaults CardPayRequest uses.
			return post(context, "/pay/balance", new ChargeOrderRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, callbackInfo, payUrl, 0, null, null, null,
					null, null), BalancePayResponse.class);
		}

		public static AlipayOrderResponse requestAlipayOrder(Context context,
				String serverId, String gameId, String chargeId,
				String orderId, long payAmount, String callbackInfo,
				String payUrl, long rechargeAmount) {
			return post(context, "/pay/alipay", new ChargeOrderRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, callbackInfo, payUrl, rechargeAmount, null,
					null, null, null, null), AlipayOrderResponse.class);
		}

		public static PayTokenResponse requestTenpayToken(Context context,
				String serverId, String gameId, String chargeId,
				String orderId, long payAmount, String callbackInfo,
				String payUrl, long rechargeAmount, int payType) {
			// Tenpay passes payType last and null in the slot after the recharge amount.
			return post(context, "/pay/tenpay", new WebPayRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, callbackInfo, payUrl, rechargeAmount, null,
					payType), PayTokenResponse.class);
		}

		public static AmountQueryResponse requestCardCharge(Context context,
				String orderId, RechargeCard[] rechargeCards) {
			// Card charge needs only an order id and the cards, while requestCardPay sends the
			// full charge fields with them; the two answers are parsed into different classes.
			return post(context, "/pay/cardCharge", new CardRechargeRequest(
					header(context), orderId, rechargeCards),
					AmountQueryResponse.class);
		}

		public static ChargeQueryResponse requestCardPay(Context context,
				String serverId, String gameId, String chargeId,
				String orderId, long payAmount, String callbackInfo,
				String payUrl, RechargeCard[] rechargeCards) {
			return post(context, "/pay/card", new CardPayRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, callbackInfo, payUrl, rechargeCards),
					ChargeQueryResponse.class);
		}

		public static ExtraResponse sendOrderReceipt(Context context,
				String sequenceNo, int smsSendResult, int type,
				String failedDesc) {
			// SMS receipts go to their own receipt path and are answered with an ExtraResponse.
			return post(context, "/receipt/sms", new OrderReceiptRequest(
					header(context), sequenceNo, smsSendResult, type,
					failedDesc), ExtraResponse.class);
		}
	}

	/**
	 * 订单通知（第三方支付的结果）
	 */
	public static class CpPayProxy {

		public static ExtraResponse pay(Context context, String serverId,
				String gameId, String chargeId, String orderId,
				long payAmount, String status, String platform,
				String thirdpartyOrderId, String callbackInfo, String payUrl) {
			// Third-party pay results go to /receipt/order, with null in the field after
			// thirdpartyOrderId.
			return post(context, "/receipt/order", new OrderNotifyRequest(
					header(context), serverId, gameId, chargeId, orderId,
					payAmount, status, platform, thirdpartyOrderId, null,
					callbackInfo, payUrl), ExtraResponse.class);
		}
	}

	/**
	 * 查询余额。不返回null：联网失败时返回一个不成功的应答。
	 */
	public AmountResponse queryBalance(Context context) {
		AmountResponse response = post(context, "/user/balance",
				new QueryRequest(header(context)), AmountResponse.class);
		// A null from post is replaced by a freshly constructed AmountResponse, so callers need no
		// null check.
		return response != null ? response : new AmountResponse();
	}

	private static HeaderRequest header(Context context) {
		// Game id, user id and ticket stay null without a session or account; before login, for
		// example, the header carries only the SDK and device values.
		String gameId = null;
		PaySdkManager.SessionInfo session = PaySdkManager.getInstance().getSession();
		if (session != null) {
			gameId = session.getGameId();
		}
		String userId = null;
		String ticket = null;
		AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
		if (account != null) {
			userId = account.getUserId();
			ticket = account.getTicket();
		}
		DeviceInfo device = DeviceInfo.getInstance(context);
		// Only the first device id and the first subscriber id are sent; an empty list gives null.
		return new HeaderRequest(gameId, userId, ticket,
				device.getSdkVersion(), device.getChannelId(),
				first(device.getImeiList()), first(device.getSubscriberIds()));
	}

	private static String first(List<String> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 把请求以JSON POST到服务器，并把应答解析为responseClass；失败或应答没有应答头时返回null。
	 */
	private static <T extends ResponseBase> T post(Context context,
			String path, RequestBase request, Class<T> responseClass) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// The server address is read from the host manifest's meta-data on each call; if the
			// manifest has no meta-data, metaData is null and the exception is caught below.
			String url = appInfo.metaData.getString("weltaro_server_url") + path;
			Gson gson = new Gson();
			// The whole request, header included, is serialised by Gson and sent as a UTF-8 JSON
			// body.
			String answer = HttpClient.httpPost(context, url, null, null,
					"application/json", gson.toJson(request).getBytes("UTF-8"));
			T response = gson.fromJson(answer, responseClass);
			// Gson returns null for an empty answer, and JSON without the header field leaves
			// getHeaderResponse null; both cases are treated as unreadable.
			if (response == null || response.getHeaderResponse() == null) {
				WeltaroLog.logError("unreadable answer from " + path);
				return null;
			}
			return response;
		} catch (Exception e) {
			// Network, encoding and parse failures all end here, so callers see only null.
			WeltaroLog.logError(path + " failed: " + e);
			return null;
		}
	}

}
