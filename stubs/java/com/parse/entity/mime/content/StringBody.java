// Stand-in for Parse's repackaged httpmime StringBody: hands on to
// org.apache.http.entity.mime.content.StringBody, with the text sent as UTF-8.
package com.parse.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, Charset.forName("UTF-8"));
	}
}
