/*
 * Holds ad attribution fields and converts them to and from JSON with Gson. Every field starts
 * non-null, so a failed parse still yields empty defaults.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

public class AdInfo {
    public String AdTag="";
    public AdIdType IdType= AdIdType.None;
    public String SpreedForm="";
    public String ChannelName="";

    public static AdInfo Parse(String str){
        try {
            return new Gson().fromJson(str, AdInfo.class);
        }catch (Exception e){
            return new AdInfo();
        }
    }

    public String toString(){
        return new Gson().toJson(this, AdInfo.class);
    }
}
