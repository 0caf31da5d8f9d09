package com.garlaren.appsdrop.parser;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request to the API and answers the reply as text.
 */
public class PutParser {

	public final static int PUT = 3;

	/**
	 * @param url the full request URL
	 * @param method PUT (3), the one method the app sends; params go as a form body
	 * @param params the request parameters
	 * @return the reply's text, or null when there is none
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPut request = new HttpPut(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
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
