/*
 * Result envelope holding an error code, a message and a content string, with factory methods and
 * Gson conversion. NewOK marks success with ErrorCode 0 and message "Success". The no-argument
 * constructor and failed Parse calls use -1.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

public class MELNORIAReturn {
    public int ErrorCode;
    public String ErrorMsg;
    public String Content;

    public MELNORIAReturn(){
        ErrorCode=-1;
        ErrorMsg="";
        Content="";
    }
    public MELNORIAReturn(int code){
        ErrorCode=code;
        ErrorMsg="";
        Content="";
    }
    public MELNORIAReturn(int code,String msg){
        ErrorCode=code;
        ErrorMsg=msg;
        Content="";
    }
    public MELNORIAReturn(int code,String msg,String data){
        ErrorCode=code;
        ErrorMsg=msg;
        Content=data;
    }
    public String toString(){
        return new Gson().toJson(this, MELNORIAReturn.class);
    }

    public static MELNORIAReturn NewError(int code){
        // An empty message rather than null, so toString always has an ErrorMsg string to write.
        return NewError(code,"");
    }
    public static MELNORIAReturn NewError(int code,String msg){
        return new MELNORIAReturn(code,msg);
    }
    public static MELNORIAReturn NewOK(String out){
        return new MELNORIAReturn(0,"Success",out);
    }
    public static MELNORIAReturn Parse(String json){
        try {
            MELNORIAReturn out = new Gson().fromJson(json, MELNORIAReturn.class);
            // Unlike the other Parse methods here, a null result from Gson, for example from null
            // input, becomes a -1 instance, so this method never returns null.
            return out != null ? out : new MELNORIAReturn(-1);
        }catch (Exception e){
            return new MELNORIAReturn(-1);
        }
    }
}
