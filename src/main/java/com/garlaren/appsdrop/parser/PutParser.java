package com.garlaren.appsdrop.parser;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request to the API and answers the reply as text.
 */
public class PutParser {

	public final static int GET = 1;
	public final static int POST = 2;
	public final static int PUT = 3;

	/**
	 * @param url the full request URL
	 * @param method GET (1), POST (2) or PUT (3); POST and PUT send params as a form body
	 * @param params the request parameters
	 * @return the reply's text, or null when there is none
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpRequestBase request;
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = httpPost;
			} else if (method == PUT) {
				HttpPut httpPut = new HttpPut(url);
				httpPut.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = httpPut;
			} else {
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				request = new HttpGet(paramString.length() > 0 ? url + "?" + paramString : url);
			}
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			return httpEntity == null ? null : EntityUtils.toString(httpEntity, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
