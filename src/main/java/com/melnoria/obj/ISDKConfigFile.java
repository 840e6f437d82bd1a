/*
 * Channel configuration contract: a channel name, setter and getter pairs for four feature flags,
 * a server list URL, the IPlugin list, and whether pay orders are created automatically.
 */
package com.melnoria.obj;

import java.util.List;

public interface ISDKConfigFile {

    String getChannelName();

    void setSupportLoginUI(boolean b);

    boolean supportLoginUI();

    void setSupportAccountCenter(boolean b);

    boolean supportAccountCenter();

    void setSupportLogout(boolean b);

    boolean supportLogout();

    void setSupportExit(boolean b);

    boolean supportExit();

    void setChannelName(String name);

    String getServerListUrl();

    List<IPlugin> getPlugins();

    boolean needAutoCreatePayOrder();
}
