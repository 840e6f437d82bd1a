package com.quanovan.melnoria;

import com.melnoria.And9SPlay.And9SPlayPlugin;
import com.melnoria.obj.IPlugin;
import com.melnoria.obj.ISDKConfigFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed channel settings that MELNORIA reads through ISDKConfigFile. The setters change only this
 * instance.
 */
public class SDKConfigFile implements ISDKConfigFile {
    private String mChannelName = "And9SPlay";
    private boolean mSupportExit = false;
    private boolean mSupportLoginUI = true;
    private boolean mSupportAccountCenter = false;
    private boolean mSupportLogout = true;
    private final List<IPlugin> mPlugins = new ArrayList<>();

    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Each call appends a new And9SPlayPlugin to the same list, so repeated calls grow it.
     * MELNORIA.Init calls this once per MELNORIA instance.
     */
    public List<IPlugin> getPlugins() {
        mPlugins.add(new And9SPlayPlugin());
        return this.mPlugins;
    }

    public boolean supportAccountCenter() {
        return mSupportAccountCenter;
    }

    public boolean supportExit() {
        return mSupportExit;
    }

    public boolean supportLogout() {
        return mSupportLogout;
    }

    public boolean supportLoginUI() {
        return mSupportLoginUI;
    }

    public void setChannelName(String channel_name) {
        this.mChannelName = channel_name;
    }

    public void setSupportExit(boolean support_exit) {
        this.mSupportExit = support_exit;
    }

    public void setSupportAccountCenter(boolean supportAccountCenter) {
        this.mSupportAccountCenter = supportAccountCenter;
    }

    public void setSupportLogout(boolean supportLogout) {
        this.mSupportLogout = supportLogout;
    }

    public void setSupportLoginUI(boolean supportLoginUI) {
        this.mSupportLoginUI = supportLoginUI;
    }

    public String getServerListUrl() {
        return "http://serverlist.example/AndList/v1.0.0/ServerListGZFor9SMax.html";
    }

    /**
     * Always true, so MELNORIA reports "YES" for NeedAutoCreatePayOrder.
     */
    public boolean needAutoCreatePayOrder() {
        return true;
    }
}
