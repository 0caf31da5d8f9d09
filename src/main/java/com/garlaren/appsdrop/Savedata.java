/*
 * Holds process-wide static state that the screens read and write instead of passing intent
 * extras. Examples are the search keyword, language, selected ids and the one-shot flags from,
 * from1 and pro. Values last until the process ends.
 */
package com.garlaren.appsdrop;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Savedata extends Activity {
    public static int from,from1;
    public static String url1;
    public static int app_open;
    public static int pro,in;
    public static int tabId1, tabId2, tabId3;
    //lang
    public static String lang;
    //base app info
    public static String regId,r1,r2,r3,r4,r5;
    //app data
    public static int Cat_id, App_id, Category_id,Article_id,isGame;
    public static String Avg, AppPrice;
    public static String AppOfDayTitle,AppOfDayId, listId, listTitle, listType, listApps, listSoft, search_keyword, AppName, CatName;
    public static JSONObject detailObj;
    /**
     * The list is created once and shared by every reader, and it is never replaced here.
     */
    public static ArrayList<String> backId = new ArrayList<String>();
    public static int ed;
}
