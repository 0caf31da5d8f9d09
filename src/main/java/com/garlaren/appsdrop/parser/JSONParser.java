package com.garlaren.appsdrop.parser;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the API and parses the reply as a JSON object.
 */
public class JSONParser {

	/**
	 * @param url the full request URL
	 * @param method "GET" (params as a query string) or "POST" (params as a form body)
	 * @param params the request parameters
	 * @return the reply as a JSON object, or null when there is no reply or it is not JSON
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// A space left in the path is sent encoded.
		url = url.replace(" ", "%20");
		try {
			HttpResponse httpResponse;
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else {
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				if (paramString.length() > 0) {
					url += (url.contains("?") ? "&" : "?") + paramString;
				}
				httpResponse = httpClient.execute(new HttpGet(url));
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				return null;
			}
			return new JSONObject(EntityUtils.toString(httpEntity, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
