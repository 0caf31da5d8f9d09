// Stand-in for the Raygun crash reporting client: what it is sent is written to the log
// instead of to Raygun's server.
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

public class RaygunClient {
	private static final String TAG = "RaygunClient";

	public static void Init(Context context) {
		Log.i(TAG, "Init " + context.getPackageName());
	}

	/** Logs that crashes would be reported; the thread's own handler is left in place. */
	public static void AttachExceptionHandler() {
		Log.i(TAG, "AttachExceptionHandler");
	}

	public static void Send(Throwable throwable) {
		Log.e(TAG, "Send", throwable);
	}
}
