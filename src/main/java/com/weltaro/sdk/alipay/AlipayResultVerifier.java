/*
 * Checks that an Alipay result string was signed with the given public key. The status between its
 * first braces is read first, and only a 9000 result has its signed part checked. That check uses
 * SHA1withRSA against the base64 sign value.
 */
package com.weltaro.sdk.alipay;

import com.weltaro.sdk.helper.Base64;
import com.weltaro.sdk.helper.SdkUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 验证支付宝返回结果的签名
 * 结果串：resultStatus={..};memo={..};result={<签名内容>&sign_type="RSA"&sign="<签名>"}
 */
public class AlipayResultVerifier {
	private final String result;
	private final String signKey;

	public AlipayResultVerifier(String result, String signKey) {
		this.result = result;
		this.signKey = signKey;
	}

	/**
	 * @return 1 验签失败，0 通过；未支付成功(非9000)的结果不带签名，不验
	 */
	public int verify() {
		try {
			// For resultStatus={9000};memo={...};result={...} this takes the text between the two
			// markers, here 9000.
			String status = result.substring(result.indexOf("resultStatus={") + "resultStatus={".length(),
					result.indexOf("};memo={"));
			if (!"9000".equals(status)) {
				return 0;
			}
			String content = result.substring(result.indexOf("};result={") + "};result={".length(),
					result.lastIndexOf("}"));
			int index = content.indexOf("&sign_type=");
			// A result with no &sign_type= gives index -1, substring throws, and the catch reports
			// 1.
			String signed = content.substring(0, index);
			String sign = SdkUtils.parseQuery(content.substring(index + 1), "&").getString("sign").replace("\"", "");

			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(signed.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign)) ? 0 : 1;
		} catch (Exception e) {
			// Any parse, key decode or signature error counts as a failed check.
			return 1;
		}
	}
}
