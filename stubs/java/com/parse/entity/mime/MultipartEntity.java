// Stand-in for Parse's repackaged httpmime MultipartEntity: hands on to
// org.apache.http.entity.mime.MultipartEntity (addPart, and the HttpEntity for HttpPost).
package com.parse.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode) {
		super(mode.mode);
	}
}
