// Stand-in for Parse's repackaged httpmime FileBody: hands on to
// org.apache.http.entity.mime.content.FileBody.
package com.parse.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
