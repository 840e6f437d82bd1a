/*
 * A named message with string parameters, serialized by Gson; QKCommand builds these for
 * SendMessageToUnity.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class InternalMsg {
    /**
     * Starts null, unlike Params, so a failed Parse gives a message with no name.
     */
    public String Name;
    public Map<String,String> Params=new HashMap<>();
    public String toString(){
        return new Gson().toJson(this,InternalMsg.class);
    }
    public static InternalMsg Parse(String json){
        try {
            return new Gson().fromJson(json, InternalMsg.class);
        }catch (Exception e){
            return new InternalMsg();
        }
    }
}
