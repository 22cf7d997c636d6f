/*
 * Sends a POST and a GET with a query through OkHttpUtil and HttpUtil while the server property is
 * set, then clears it and posts to an address written in full.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;

import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;

import org.json.JSONObject;
import org.junit.Test;

/** The setting ixvetro.server: set, requests go to it with path and query kept; unset, as written. */
public class ServerSettingTest extends ShopTestBase {

	@Test
	public void requestsGoToTheSetServerOrAsWrittenWhenUnset() throws Exception {
		// shop.invalid cannot resolve, so an "ok" answer shows the request went to the local
		// server.
		String login = OkHttpUtil.post("http://shop.invalid:8080/phone/phone_login.do",
				HttpUtil.getBaseParamMap("demo", "demo123"));
		assertEquals("ok", new JSONObject(login).getString("res"));
		String catalogue = HttpUtil.getRequest("http://shop.invalid:8080/shop/get_Phone_Photos_Detail.do?versionNumber=2");
		assertEquals("{\"versionnumber\":\"2\"}", catalogue.replace(" ", ""));

		String server = System.getProperty(OkHttpUtil.SERVER_PROPERTY);
		// The address is saved before clearing so the direct request can still reach the running
		// server; the wrong password gets "failed".
		System.clearProperty(OkHttpUtil.SERVER_PROPERTY);
		String direct = OkHttpUtil.post(server + "/phone/phone_login.do",
				HttpUtil.getBaseParamMap("demo", "wrong"));
		assertEquals("failed", new JSONObject(direct).getString("res"));
	}
}
