/*
 * Account record with login, registration, token and mode fields, plus a GameData list holding one
 * MELNORIAGameData per role. Gson serializes the list as a nested array, and Parse falls back to
 * an empty user on malformed JSON.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MELNORIAUser {
    public String UserId="";
    public String Account="";
    public String FromType="";
    public long LastLoginTime=0;
    public String LastLoginIP="";
    public String LastLoginZone="";
    public String PhoneNum="";
    public long RegistTime=0;
    public long Birthday=0;
    public String Token="";
    public int GuestMode=0;
    public  int RealAuth=0;
    /**
     * JSON without a GameData key keeps this empty list, because Gson uses the no-argument
     * constructor and so runs the field initializers.
     */
    public List<MELNORIAGameData> GameData= new ArrayList<>();

    public String toString(){
        return new Gson().toJson(this, MELNORIAUser.class);
    }

    public static MELNORIAUser Parse(String json){
        try {
            return new Gson().fromJson(json, MELNORIAUser.class);
        }catch (Exception e){
            return new MELNORIAUser();
        }
    }
}
