// Stand-in for Parse's repackaged httpmime HttpMultipartMode: each mode names the
// matching mode of org.apache.http.entity.mime.
package com.parse.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

	final org.apache.http.entity.mime.HttpMultipartMode mode;

	HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
		this.mode = mode;
	}
}
