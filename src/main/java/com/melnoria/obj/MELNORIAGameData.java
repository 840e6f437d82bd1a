/*
 * Per-role game state: server, role identity, head, creation time, level and VIP level. It is
 * serialized with Gson, and MELNORIAUser keeps a list of these. Parse falls back to a default
 * instance on malformed JSON.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

public class MELNORIAGameData {
    public String ServerId="";
    public String ServerName="";
    public String RoleId="";
    public String RoleName="";
    public String RoleHead="";
    public long RoleCreateTime=0;
    public int Level=0;
    public int VipLevel=0;

    public String toString(){
        return new Gson().toJson(this, MELNORIAGameData.class);
    }

    public static MELNORIAGameData Parse(String json){
        try {
            return new Gson().fromJson(json, MELNORIAGameData.class);
        }catch (Exception e){
            return new MELNORIAGameData();
        }
    }
}
