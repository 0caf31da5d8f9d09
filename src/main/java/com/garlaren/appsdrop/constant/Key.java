/*
 * JSON field names read from API responses; the field named by Valid is compared with Sucess to
 * choose between reading Response and Error.
 */
package com.garlaren.appsdrop.constant;

public class Key {

	public static  String Response = "response";
	public static  String Valid = "code";
	public static  String Sucess = "200";
	public static  String Error = "error";
	
	public static  String ID = "id";
	public static  String Rating = "rating";
	public static  String nRating = "nRatings";
	public static  String Title = "title";
	public static  String Cat = "cat";
	public static  String allLang = "allLangs";
	public static  String Icon = "imgIcon";
	public static  String nowFree = "nowFree";
	public static  String Download = "downloads";
	public static  String Url = "url";
	
}
