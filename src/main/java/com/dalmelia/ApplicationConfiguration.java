/*
 * Static settings for the app: its app id, a remote configuration address, and unset tracking and
 * store ids.
 */
package com.dalmelia;

public class ApplicationConfiguration {
	public static String appId = "ClinometerAndroid";
	public static String configurationURL = "http://static.config-host.example/config.php";
	public static String crittercismAppId = null;
	public static final String storeId = null;
	public static String googleTrackingID = null;
}
