/*
 * Checks that makeHttpRequest answers null in two cases: a refused connection, and a reply whose
 * body is not JSON (a PNG image served by ApiStandIn).
 */
package com.garlaren.appsdrop.parser;

import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void answersNullForAClosedPortAndForAReplyThatIsNotJson() throws Exception {
		int closed;
		// Binding to port 0 takes a free port; closing the socket leaves that port with nothing
		// listening.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
		assertNull(new JSONParser().makeHttpRequest("http://127.0.0.1:" + closed + "/v1/en/playstore/store/en.json", "GET", pair));
		ApiStandIn api = ApiStandIn.start(0);
		try {
			// Paths under img/ ending in .png are answered with PNG bytes, so parsing them as JSON
			// must give null.
			assertNull(new JSONParser().makeHttpRequest(api.baseUrl() + "img/app1.png", "GET", pair));
		} finally {
			api.stop();
		}
	}
}
