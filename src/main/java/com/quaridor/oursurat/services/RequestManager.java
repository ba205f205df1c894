package com.quaridor.oursurat.services;

import com.quaridor.oursurat.utils.Debugger;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts form fields to the backend and hands back the reply body.
 */
public class RequestManager {

	/**
	 * Returns the reply body, or "" when the request fails.
	 */
	public static String callPost(String url, List<NameValuePair> nameValuePairs) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			Debugger.logE("callPost " + url + " failed: " + e);
			return "";
		}
	}
}
