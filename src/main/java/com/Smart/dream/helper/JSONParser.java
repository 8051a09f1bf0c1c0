package com.Smart.dream.helper;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request to the backend and hands back the reply body as text. The callers parse the
 * text themselves (JSON array, JSON object or a plain code).
 */
public class JSONParser {

	public JSONParser() {
	}

	/**
	 * "POST" sends params as a urlencoded form; a query already on the url stays on it. "GET"
	 * appends params to the url's query. A null value is sent as an empty string. Returns the
	 * body, or null when the request fails.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest request;
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = httpPost;
			} else {
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				request = new HttpGet(url + (url.contains("?") ? "&" : "?") + paramString);
			}
			HttpResponse httpResponse = httpClient.execute(request);
			String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			httpClient.getConnectionManager().shutdown();
			return json;
		} catch (Exception e) {
			Log.e("JSONParser", "Request failed " + url + ": " + e.toString());
		}
		return null;
	}
}
