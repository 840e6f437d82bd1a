/*
 * Holds static settings shared with the payment activity and builds the signed query parameters.
 * The activity sets ApiKey, AppId and, through its country switch, SerialNumberURL and
 * SmallPaymentURL before it calls getTypeURL and getParams. getParams adds AppID, DevID, a
 * millisecond timestamp TS and Sign, the lower-case hex MD5 of AppId, user ID, the digit 3, TS and
 * ApiKey joined in that order.
 */
package com.aldatia.niceplaymycard;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;

public class AldaTiaMyCardModel
{
    //Version Number
    public static String version = "V3.0";
    
    //ApiKey
    public static String ApiKey  = "";
    //AppId
    public static String AppId = "";
    
    //当前国家使用的URL
    public static String SerialNumberURL  = "";
    public static String SmallPaymentURL  = "";
    
    public static String SerialNumberURL_sg  = "https://api.payhost.example/MyCardHolding/InGamePurchase";
    public static String SmallPaymentURL_sg  = "https://api.payhost.example/MyCardHolding/CPStart";
    
    public static String SerialNumberURL_th  = "https://service-api-asia.payhost.example/MyCardPayment/InGamePurchase";
    public static String SmallPaymentURL_th  = "https://service-api-asia.payhost.example/MyCardPayment/CPStart";
    
    public static String SerialNumberURL_tw  = "https://apibilling.payhost.example/MyCardPayment/MyCardPurchase";
    public static String SmallPaymentURL_tw  = "https://apibilling.payhost.example/MyCardPayment/MyCardCPPurchase";
    
    //URL Tip，因为多个参数，所以需要用个类型来做区分。
    private static final HashMap<String,String> urlMap = new HashMap<String,String>();
    
    /**
     * 根据参类型的不同，得到相对应得URL。
     * @param type {@link AldaTiaMyCardActivity#TYPE_SERIAL_NUMBER AldaTiaMyCardActivity.TYPE_SERIAL_NUMBER}
     * or {@link AldaTiaMyCardActivity#TYPE_SMALL_PAYMENT AldaTiaMyCardActivity.TYPE_SMALL_PAYMENT}.
     * @return URL String
     */
    public static String getTypeURL(String type){
        // The map is filled only while empty, so it keeps the URLs held at the first call in this
        // process; a later country switch does not change it. An unknown type gives null.
        if(urlMap.isEmpty()){
            urlMap.put(AldaTiaMyCardActivity.TYPE_SERIAL_NUMBER, SerialNumberURL);
            urlMap.put(AldaTiaMyCardActivity.TYPE_SMALL_PAYMENT, SmallPaymentURL);
        }        
        return urlMap.get(type);
    }
    
    /**
     * 组成往正式URL中所需要的参数。
     * @param inGameUserId: 使用子游戏的游戏账号。
     * @param advertisingId: 设备的广告ID。
     * @return Bundle of URL parameters
     */
    public static Bundle getParams(Context context, String inGameUserId ,  String advertisingId) {
       Bundle extra = new Bundle();
       //AppId
       extra.putString("AppID", AppId);
       //advertisingId
       extra.putString("DevID", advertisingId);
       String timestamp = getTimestamp();
       extra.putString("TS",timestamp);
       // TS is read once and used both as a parameter and inside the signature, so the two match.
       extra.putString("Sign",getSign(context, inGameUserId,timestamp));
       return extra;
   }
    
    private static String getTimestamp(){
        return String.valueOf(System.currentTimeMillis());
    }
    
    private static String getSign(Context context, String inGameUserId, String timestamp) {
        StringBuilder sb = new StringBuilder();
        // Example: AppId A1, user 42, TS 1000 and key K give the input A14231000K; the 3 matches
        // the DBVersion value the activity sends.
        sb.append(AppId).append(inGameUserId).append("3").append(timestamp).append(ApiKey);
        return encryptMD5(sb.toString());
    }
    private static String encryptMD5(String string)
    {
        MessageDigest messageDigest = null;
        try {
            // If MD5 cannot be obtained, the trace is printed and Sign becomes an empty string.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
        char[] chars = string.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
            bytes[i] = (byte) chars[i];

        byte[] digest = messageDigest.digest(bytes);
        StringBuffer hex = new StringBuffer();
        for (int k = 0; k < digest.length; k++) {
            // Masking with 0xff turns the signed byte into 0 to 255; values under 16 get a leading
            // 0 so each byte gives two digits, e.g. 10 becomes 0a, and the 16-byte digest gives 32
            // characters.
            int m = 0xff & digest[k];
            if (m < 16)
                hex.append("0");
            hex.append(Integer.toHexString(m));
        }

        return hex.toString();
    }
}
