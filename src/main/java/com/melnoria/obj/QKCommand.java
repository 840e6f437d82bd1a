/*
 * Named command with string parameters and return values, dispatched through two static registries
 * of listeners keyed by command name. Send() first forwards the command to SendMessageToUnity as a
 * "SendCommand" message unless it carries FromUnityTag. It then calls every listener that
 * RegListener added for that name. Send(listener) also files the listener in the return registry,
 * which NotifyRetunrs calls with the same command once returns are added. RegListener also sends a
 * "ListenCommand" message naming the command.
 */
package com.melnoria.obj;

import android.util.Log;

import com.quanovan.melnoria.MELNORIA;
import com.melnoria.tools.CConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QKCommand {
    String mCmdName="";
    String mCmdTag="";
    Map<String,String> mReturns=new HashMap<>();
    Map<String,String> mParams=new HashMap<>();

    /**
     * A command whose tag equals this, ignoring case, is skipped by SendToUnity and is only
     * dispatched to local listeners.
     */
    public final static String FromUnityTag="FromUnityTag";

    public QKCommand(String name){
        this.mCmdName=name;
        this.mCmdTag="";
    }

    public QKCommand(String name,String tag){
        this.mCmdName=name;
        this.mCmdTag=tag;
    }

    public String getName() {
        return mCmdName;
    }
    public String getTag() {
        return mCmdTag;
    }

    public boolean hasParam(String key){
        return mParams.containsKey(key);
    }

    /**
     * Returns "" for a missing key, but a key stored with a null value still returns null.
     */
    public String getParam(String key){
        if( mParams.containsKey(key)){
            return mParams.get(key);
        }
        return "";
    }
    public String getReturn(String key){
        if( mReturns.containsKey(key)){
            return mReturns.get(key);
        }
        return "";
    }
    /**
     * Returns the live map, so changes made by the caller alter this command's parameters.
     */
    public Map<String, String> getParams() {
        return mParams;
    }
    public Map<String, String> getReturns() {
        return mReturns;
    }

    public QKCommand AddParam(String key,String value){
        mParams.put(key,value);
        return this;
    }

    public QKCommand AddReturn(String key,String value){
        mReturns.put(key,value);
        return this;
    }
    /**
     * Reaches only listeners added through Send(listener); each listener's exception is logged and
     * the loop moves on.
     */
    public void NotifyRetunrs(){
        if( mReturnListener.containsKey(mCmdName) ){
            for(QKCommandListener l: mReturnListener.get(mCmdName)){
                try {
                    l.OnCommand(this);
                }catch (Exception e){
                    Log.e("MELNORIA",String.valueOf(e.getMessage()));
                }
            }
        }
    }
    /**
     * Forwarding comes first, so local listeners run after the message has been handed to
     * SendMessageToUnity.
     */
    public QKCommand Send(){
        SendToUnity();
        Send(this);
        return this;
    }
    /**
     * The listener is keyed by command name, not by instance, and is skipped if already present by
     * equals. It stays registered for later commands with the same name and is reached only
     * through NotifyRetunrs.
     */
    public QKCommand Send(QKCommandListener listener){
        if( !mReturnListener.containsKey(mCmdName) ){
            mReturnListener.put(mCmdName,new ArrayList<QKCommandListener>());
        }
        if( !mReturnListener.get(mCmdName).contains(listener)  ){
            mReturnListener.get(mCmdName).add(listener);
        }
        return Send();
    }
    /**
     * mListener serves Send(QKCommand) and mReturnListener serves NotifyRetunrs; both are shared
     * by every command.
     */
    static Map<String, List<QKCommandListener>> mListener = new HashMap<String, List<QKCommandListener>>();
    static Map<String, List<QKCommandListener>> mReturnListener = new HashMap<String, List<QKCommandListener>>();

    public static void RegListener(String name, QKCommandListener listener){
        if( !mListener.containsKey(name) ){
            mListener.put(name,new ArrayList<QKCommandListener>());
        }
        if( !mListener.get(name).contains(listener)  ){
            mListener.get(name).add(listener);
        }
        // Sends ListenCommand on every call, even when the listener was already registered.
        ListenUnity(name);

    }
    /**
     * Leaves an empty list behind after the last removal; Send then finds no one to call.
     */
    public static void UnRegListener(String name,QKCommandListener listener){
        if( mListener.containsKey(name) ){
            mListener.get(name).remove(listener);
        }
    }
    protected static void Send(QKCommand cmd){
        if( mListener.containsKey(cmd.mCmdName) ){
            // Iterating over a copy lets a listener register or unregister during dispatch without
            // disturbing this loop.
            for(QKCommandListener l: new ArrayList<>(mListener.get(cmd.mCmdName))){
                try {
                    l.OnCommand(cmd);
                }catch (Exception e){
                    Log.e("MELNORIA",String.valueOf(e.getMessage()));
                }
            }
        }
    }
    protected static void ListenUnity(String name){
        InternalMsg msg= new InternalMsg();
        msg.Name= "ListenCommand";
        msg.Params.put("name",name);
        MELNORIA.getInstance().SendMessageToUnity(msg.toString());
    }
    protected void SendToUnity(){
        if( !FromUnityTag.equalsIgnoreCase(mCmdTag) ){
            InternalMsg msg= new InternalMsg();
            msg.Name= "SendCommand";
            msg.Params.put("name",mCmdName);
            // Parameters are nested as a JSON string, so they are encoded twice. For example,
            // {a=1} becomes "{\"a\":\"1\"}" under Params inside the message JSON. mReturns is not
            // sent.
            msg.Params.put("Params", CConvert.ToString(mParams));
            MELNORIA.getInstance().SendMessageToUnity(msg.toString());
        }
    }
}
