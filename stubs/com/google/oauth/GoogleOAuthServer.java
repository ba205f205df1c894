// Stand-in for Google's OAuth 2.0 server and its userinfo endpoint: it answers with the Google
// account that a run sets (no built-in identity); no Google service is reached.
package com.google.oauth;

import org.json.JSONObject;

public class GoogleOAuthServer {

	private static JSONObject account;
	private static int issued;

	/** The account that signs in next: {"id", "name", "given_name", "email", "gender", "picture"}; null for none. */
	public static void setAccount(JSONObject signedInAccount) {
		account = signedInAccount;
	}

	/** An access token for the set account, or null when no account is set (sign-in refused). */
	public static String authorize(String clientId, String scope) {
		return account == null ? null : "ya-standin-" + account.optString("id") + "-" + (++issued);
	}

	/** The account that a token was issued for, or null for a token this server did not issue. */
	public static JSONObject userInfo(String accessToken) {
		if (account == null || accessToken == null
				|| !accessToken.startsWith("ya-standin-" + account.optString("id") + "-")) {
			return null;
		}
		return account;
	}
}
