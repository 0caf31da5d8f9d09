/*
 * Static helpers shared by the app's screens: string reads and writes in one private preferences
 * file named by PREFS_NAME, a network check, string capitalisation, a blocking image download and
 * a rounded-corner bitmap renderer, plus static strings for the API key and base URL. The
 * preference methods each reopen the file and store the SharedPreferences and Editor in shared
 * static fields, so those fields only hold the most recently used instances. Store_list is built
 * once when the class is loaded, from whatever Savedata.lang holds then; later language changes do
 * not rebuild it.
 */
package com.garlaren.appsdrop.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.garlaren.appsdrop.Savedata;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Constant {

	   private static SharedPreferences settings;
	   private static SharedPreferences.Editor editor;
	    private static final String TAG = "Utility";
	    public static final String PREFS_NAME = "appsdrop";

	    public static String Key = "YOUR_API_KEY";
	    public static String currentUserHash= "";
	    public static String PasswordSalt = "SALT_PLACEHOLDER";
/**
 * The base URL can be overridden through the system property appsdrop.baseUrl; Store_list and the
 * info request URL built in Appdetail both start from it.
 */
public static String BaseUrl = System.getProperty("appsdrop.baseUrl", "http://api.sample-host.example/v1/");
	    public static String Store_list = BaseUrl+ Savedata.lang+"/playstore/store/" + Savedata.lang + ".json";
		public static String blogId = "1";


	public static boolean saveSharedData(Context context, String strKey, String strData)
	{
	   settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	   editor = settings.edit();

	   // commit writes synchronously before returning; the method returns true whatever commit
	   // reports.
	   editor.putString(strKey, strData);
	   editor.commit();
	   return true;
	}

	/**
	 * Reads a string value from the shared preferences.
	 * @param context will get activity context
	 * @param strKey will get key value which is set to preferences
	 * @param deflt value returned when the key is not set
	 * @return the stored value, or null if the stored value is not a string
	 */
	public static String getSharedData(Context context, String strKey, String deflt)
	{
	   settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	   String strValue = null;
	 
	   // A missing key yields deflt; a non-string value stored under the key throws
	   // ClassCastException, which is swallowed so the method returns null.
	   try {
		   strValue = settings.getString(strKey,deflt);
		} catch (ClassCastException e) {
		    // Nothing
		}
	 
	   return strValue;
	}
	/**
	 * This method will clear the preferences for a current key
	 */

	public static boolean clearSharedData(Context context, String strKey)
	{
	   settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	   editor = settings.edit();

	   editor.remove(strKey);
	   editor.commit();
	   return true;
	}

	public static boolean clearData(Context context)
	{
	   settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	   editor = settings.edit();

	   // Only these six profile keys are removed, in one commit; other keys such as lock and Store
	   // stay.
	   editor.remove("token");
	   editor.remove("proName");
	   editor.remove("proEmail");
	   editor.remove("proPass");
	   editor.remove("proWeb");
	   editor.remove("proImage");
	   editor.commit();
	   return true;
	}
	public static void toast(Context ctx,String txt){
		Toast.makeText(ctx, txt, 10).show();
	}
	//=================================================================================
	//========================This for Internet Checker================================
	//=================================================================================
	public static boolean isConnected(Context ctx)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network gives false, and so does an active network of any type other than
	    // Wi-Fi or mobile.
	    return networkInfo != null && (networkInfo.getType()== ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	public static String capitalize(String line)
	{
	   // For example "apps" becomes "Apps"; an empty string throws StringIndexOutOfBoundsException
	   // and a null one throws NullPointerException.
	   return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
	
	public static Bitmap getBitmapFromURL(String src) 
	{
	    // Opens a blocking HTTP connection, so it must not run on the main thread; any IOException
	    // returns null, and decodeStream also gives null when the bytes are not a decodable image.
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        return null;
	    }
	}
	/**
	 * Draws a rounded rectangle with corner radius 12 as a mask, then draws the source bitmap with
	 * SRC_IN so only pixels inside the mask keep it; ARGB_8888 keeps the cut corners transparent,
	 * and under SRC_IN only the mask's alpha matters, not its grey colour.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Paint paintBorder = new Paint();
	    paintBorder.setAntiAlias(true);
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);

	    // Draw shadow
	    paintBorder.setShadowLayer(4, 0, 2, android.graphics.Color.BLUE);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, 12, 12, paint);
	    // A second, slightly rounder rectangle with a blue shadow layer is drawn on the same
	    // canvas, and the bitmap is later drawn through that paint with SRC_IN as well.
	    canvas.drawRoundRect(rectF, 15, 15, paintBorder);
 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    paintBorder.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    canvas.drawBitmap(bitmap, rect, rect, paintBorder);

	    return output;
	}


	
}
