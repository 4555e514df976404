/*
 * Static helpers for the device connection. They query the active network through
 * ConnectivityManager, open the system Wi-Fi and APN settings screens, and switch Wi-Fi off. They
 * also map an IMSI string to a seven-character number prefix by fixed prefix rules. The methods
 * share no state, and each call reads the system services afresh.
 */
package com.weltaro.sdk.log;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

	public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Goes through WeltaroLog.logProto, which prints only at the PROTO log level.
        WeltaroLog.logProto("networkInfo = " + networkInfo);
        // No active network counts as not connected, and only an active network of Wi-Fi type
        // returns true.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return true;
    }
	
	public static boolean isCmwapProxy(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
    	// Only an active mobile network with non-null extra info is searched; every other case
    	// returns false.
    	if(networkinfo != null && networkinfo.getExtraInfo() != null && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {      
    	    // find() searches anywhere in the extra info and ignores letter case.
    	    Pattern pattern = Pattern.compile("cmwap", Pattern.CASE_INSENSITIVE);
    	    Matcher matcher = pattern.matcher(networkinfo.getExtraInfo());
    	    if(matcher.find()) {     
    	        return true;     
    	    } else {   
    	    	return false;
    	    }
    	}
    	return false;
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }
    
    public static void disableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }
    
    public static void openApnSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APN_SETTINGS);
        context.startActivity(intent);
    }
    
    /**
     * Returns three fixed leading digits plus four IMSI characters, or null when no rule matches.
     * A null imsi throws, and the second branch reads up to index 9, so it needs at least ten
     * characters.
     */
    public static String imsiToPhoneNumber(String imsi) {
    	// Needs the prefix 46001 and exactly 15 characters. Index 9 picks the leading digits, then
    	// characters 8, 5, 6 and 7 follow. For example, 460010123456789 has '4' at index 9 and
    	// gives 155 + '3' + "012" = 1553012. A '8' at index 9 matches no rule and falls through to
    	// null.
    	if(imsi.startsWith("46001") && imsi.length() == 15) {
    		if(imsi.charAt(9) == '0' || imsi.charAt(9) == '1') { //130
    			return "130" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '9') { //131
    			return "131" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '2') { //132
    			return "132" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '3') { //156
    			return "156" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '4') { //155
    			return "155" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '6') { //186
    			return "186" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '7') { //145
    			return "145" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.charAt(9) == '5') { //185
    			return "185" + imsi.charAt(8) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} 
    	} else if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
    		if(imsi.startsWith("460027")) {
    			return "187" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460079")) {
    			return "147" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460078")) {
    			return "188" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460077")) {
    			return "157" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460022")) {
    			return "152" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460021")) {
    			return "151" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460023")) {
    			return "150" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460029")) {
    			return "159" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460028")) {
    			return "158" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460026")) {
    			return "182" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460025")) {
    			return "183" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("460020") && imsi.charAt(6) != '9') {
    			return "134" + imsi.charAt(6) + imsi.charAt(7) + imsi.charAt(8) + imsi.charAt(9);
    		} else if(imsi.startsWith("46000") && imsi.charAt(8) <= '4') {
    			return "13" + (Integer.valueOf(String.valueOf(imsi.charAt(8))) + 5)+ imsi.charAt(9) + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		} else if(imsi.startsWith("46000") && imsi.charAt(8) > '4') {
    			return "13" + imsi.charAt(8) + "0" + imsi.charAt(5) + imsi.charAt(6) + imsi.charAt(7);
    		}
    	}
    	return null;
    }
    
}
