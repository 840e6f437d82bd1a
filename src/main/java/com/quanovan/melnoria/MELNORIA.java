/*
 * Connects a Unity game on Android to a set of channel plugins chosen by a config class.
 * getInstance builds one shared object. The constructor takes the activity Unity has recorded and
 * gives it to JNIHelper, and Init then loads the config and initializes its plugins. Unity pushes
 * commands in through UnityMessage and reads values through GetPluginParam. That method answers
 * built-in keys from the config and package data, and asks the plugins about any other key.
 * SendMessageToUnity carries text back to the game. Each lifecycle method passes the call to every
 * kept plugin, and each plugin's call sits in its own try block, so one plugin that throws does
 * not stop the others.
 */
package com.quanovan.melnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melnoria.lib.JNIHelper;
import com.melnoria.obj.AdInfo;
import com.melnoria.obj.IPlugin;
import com.melnoria.obj.ISDKConfigFile;
import com.melnoria.obj.InternalMsg;
import com.melnoria.obj.QKCommand;
import com.melnoria.tools.CConvert;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MELNORIA {
    /**
     * Assigned only in Init; it stays null when the config class cannot be loaded.
     */
    private ISDKConfigFile mConfig = null;//配置文件实例
    private Activity mActivity = null;//当前Activity实例
    private final static int mPermissionsRequestCode = 0x03E8;//权限请求的唯一ID
    /**
     * Empty means not computed yet. A failed computation also returns "", so the next request
     * tries again.
     */
    private String mClientMd5 = "";//客户端的MD5
    private String mClientSign = "";//客户端的签名
    /**
     * Assigned only by getInstance, on its first call.
     */
    private static MELNORIA mSingle = null;//单例实例
    /**
     * Holds only the plugins whose InitPlugin returned normally, in the order the config listed
     * them. Every forwarding method walks this list.
     */
    private final ArrayList<IPlugin> mPlugins = new ArrayList<>();//所有插件

    /**
     * 获取单例实例
     *
     * @return MELNORIA
     */
    public static MELNORIA getInstance() {
        // An exception from Init is only logged, so the partly initialized instance is still
        // stored and returned, and Init never runs again.
        if (mSingle == null) {
            mSingle = new MELNORIA();
            try {
                mSingle.Init();
            } catch (Exception ex) {
                Log.e("MELNORIA", ex.getMessage());
            }
        }

        return mSingle;
    }

    /**
     * 获取配置实例
     *
     * @return ISDKConfigFile
     */
    public ISDKConfigFile getConfigFile() {
        return this.mConfig;
    }

    /**
     * 构造函数
     */
    private MELNORIA() {
        // Read once, so the first getInstance call must come after Unity has set currentActivity.
        // Later activity changes are not picked up.
        mActivity = UnityPlayer.currentActivity;
        JNIHelper.Init(mActivity);
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    public void onCreate(Bundle bundle) {
    }

    /**
     * 当收到Unity来的消息后,由Unity端调用函数(SDK内部使用)
     *
     * @param message 消息内容(InternalMsg数据类型)
     */
    public void UnityMessage(String message) {
        Log.w("MELNORIA", "UnityMessage:" + message);
        final InternalMsg msg = InternalMsg.Parse(message);
        // Covers an unparseable message, a missing name and an empty name; the else branch logs
        // the raw text.
        if (msg != null && msg.Name != null && !"".equalsIgnoreCase(msg.Name)) {
            switch (msg.Name) {
                case "SendCommand": {
                    // The command takes its name from the "name" parameter and is tagged as coming
                    // from Unity.
                    final QKCommand command = new QKCommand(msg.Params.get("name"), QKCommand.FromUnityTag);
                    if (msg.Params.containsKey("Params")) {
                        // The optional nested "Params" value is turned into a map, and each entry
                        // is copied onto the command before it is sent.
                        Map<String, String> tempParams = CConvert.ToMap(msg.Params.get("Params"));
                        for (Map.Entry<String, String> entry : tempParams.entrySet())
                            command.AddParam(entry.getKey(), entry.getValue());
                    }
                    command.Send();
                    break;
                }
                default:
                    // Any other name is logged and dropped.
                    Log.w("MELNORIA", String.format("没有处理的来自Unity的命令:%s", msg.Name));
                    break;
            }
        } else
            Log.w("MELNORIA", String.format("解析命令失败:%s", message));
    }

    /**
     * 发消息到Unity端(SDK内部使用)
     *
     * @param message 消息内容
     */
    public void SendMessageToUnity(String message) {
        Log.w("MELNORIA", "UnitySendMessage:" + message);
        // Delivered to the Unity GameObject named "MELNORIA", method "PluginMessage".
        UnityPlayer.UnitySendMessage("MELNORIA", "PluginMessage", message);
    }

    /**
     * 服务端接入码验证,收到Unity的GetSign请求后发送给服务端进行验证(SDK内部使用)
     *
     * @param data 服务端给的Data
     * @return 结果矢量码
     */
    public String GetSign(String data) {
        // Passes the server data to the native helper and returns its result unchanged.
        return JNIHelper.GetSign(data);
    }

    /**
     * Built-in keys are checked before the plugins, so a plugin cannot override them. The
     * capability flags come back as "YES" or "NO"; for example, supportExit() false gives "NO" for
     * "SupportExit".
     */
    public String GetPluginParam(String name) {
        Log.v("MELNORIA", "GetPluginParam:" + name);
        switch (name) {
            case "ChannelName":
                return this.mConfig.getChannelName();
            case "Version":
                return this.getPackageVersion();
            case "ServerListUrl":
                return this.mConfig.getServerListUrl();
            case "SupportExit":
                return this.mConfig.supportExit() ? "YES" : "NO";
            case "SupportAccountCenter":
                return this.mConfig.supportAccountCenter() ? "YES" : "NO";
            case "SupportLogout":
                return this.mConfig.supportLogout() ? "YES" : "NO";
            case "SupportLoginUI":
                return this.mConfig.supportLoginUI() ? "YES" : "NO";
            case "NeedAutoCreatePayOrder":
                return this.mConfig.needAutoCreatePayOrder() ? "YES" : "NO";
            case "AdInfo":
                // Only ChannelName is filled in; the text the caller gets is whatever
                // AdInfo.toString produces.
                AdInfo adInfo = new AdInfo();
                adInfo.ChannelName = this.mConfig.getChannelName();
                return adInfo.toString();
            case "ClientName":
                return mActivity.getPackageName();
            case "ClientMd5":
                // Computed on the first request and cached. After that the hash is not recomputed
                // unless the cached value is "".
                if (this.mClientMd5.isEmpty())
                    this.mClientMd5 = this.getClientMd5();
                return this.mClientMd5;
            case "ClientSign":
                if (this.mClientSign.isEmpty())
                    this.mClientSign = this.getClientSign();
                return this.mClientSign;
            // Asks each plugin in list order and returns the first answer that is neither null nor
            // empty. If no plugin knows the key, the caller gets "".
            default:
                for (IPlugin plugin : mPlugins) {
                    String result = plugin.GetPluginParam(name);
                    if (result != null && !result.isEmpty())
                        return result;
                }
                return "";
        }
    }

    /**
     * 注册插件(内部使用)
     */
    public void RegPlugins() {
        // Runs after Init has filled mPlugins, so only plugins that initialized are registered. A
        // failure is logged and the loop continues.
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.RegPlugins();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("初始化插件时遇到错误:%s", ex.getMessage()));
            }
        }
    }


    /**
     * Each lifecycle method below follows the same pattern: same arguments, list order, errors
     * logged per plugin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onActivityResult错误:%s", ex.getMessage()));
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onWindowFocusChanged(hasFocus);
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onWindowFocusChanged错误:%s", ex.getMessage()));
            }
        }
    }

    public void onStart() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onStart();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onStart错误:%s", ex.getMessage()));
            }
        }
    }

    public void onPause() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onPause();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onPause错误:%s", ex.getMessage()));
            }
        }
    }

    public void onResume() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onResume();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onResume错误:%s", ex.getMessage()));
            }
        }
    }

    public void onNewIntent(Intent intent) {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onNewIntent(intent);
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onNewIntent错误:%s", ex.getMessage()));
            }
        }
    }

    public void onStop() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onStop();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onStop错误:%s", ex.getMessage()));
            }
        }
    }

    public void onDestroy() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onDestroy();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onDestroy错误:%s", ex.getMessage()));
            }
        }
    }

    public void onRestart() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onRestart();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onRestart错误:%s", ex.getMessage()));
            }
        }
    }

    public void OnApplicationExit() {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.OnApplicationExit();
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("OnApplicationExit错误:%s", ex.getMessage()));
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : mPlugins) {
            try {
                plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Exception ex) {
                Log.e("MELNORIA", String.format("onRequestPermissionsResult错误:%s", ex.getMessage()));
            }
        }
    }

    /**
     * 初始化SDK
     */
    private void Init() throws Exception {
        // LoadInstance returns null instead of throwing. That null becomes an exception here,
        // which getInstance catches and logs, leaving mConfig null and mPlugins empty.
        this.mConfig = (ISDKConfigFile) LoadInstance("com.quanovan.melnoria.SDKConfigFile");
        if (mConfig == null) {
            Log.e("MELNORIA", "未找到:com.quanovan.melnoria.SDKConfigFile");
            throw new Exception("未找到:com.quanovan.melnoria.SDKConfigFile");
        }
        // A plugin whose InitPlugin throws is logged and left out of mPlugins, so it receives no
        // forwarded calls. The other plugins still load.
        List<IPlugin> plugins = mConfig.getPlugins();
        for (IPlugin plugin : plugins) {
            try {
                plugin.InitPlugin(mActivity);
                mPlugins.add(plugin);
            } catch (Exception ex) {
                Log.e("MELNORIA", "插件加载失败:" + plugin.getClass().getName());
                // String.valueOf writes "null" when the exception has no message.
                Log.e("MELNORIA", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * 获取程序包版本号
     */
    private String getPackageVersion() {
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            // Looks up the app's own package with no flags; versionName is the only field used.
            PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getApplicationInfo().packageName, 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
            Log.e("getPackageVersion", ex.getMessage());
        }
        // The fallback when the lookup throws.
        return "1.0.0";
    }

    /**
     * 获取客户端MD5
     */
    private String getClientMd5() {
        try {
            // Hashes the raw bytes of this packaged asset. Any failure, such as a missing asset,
            // returns "", and GetPluginParam will try again on the next request.
            InputStream stream = mActivity.getAssets().open("bin/Data/Managed/Assembly-CSharp.dll");
            int size = stream.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            stream.read(buffer);
            stream.close();
            return getMD5(buffer);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 获取客户端签名
     */
    private String getClientSign() {
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Uses only the first signature and hashes its hex text form from toCharsString, not
            // its raw bytes.
            return getMD5(packageInfo.signatures[0].toCharsString());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 获取md5
     *
     * @param data 原始数据
     * @return 结果数据
     */
    public static String getMD5(String data) throws NoSuchAlgorithmException {
        // String.getBytes uses the platform default charset.
        return getMD5(data.getBytes());
    }

    /**
     * 获取md5
     *
     * @param data 原始数据
     * @return 结果数据
     */
    public static String getMD5(byte[] data) throws NoSuchAlgorithmException {

        // MessageDigest matches algorithm names without regard to case, so "md5" finds MD5.
        MessageDigest messageDigest = MessageDigest.getInstance("md5");
        messageDigest.reset();
        messageDigest.update(data);

        byte[] md5sum = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : md5sum) {
            // Masking maps signed bytes into 0..255, and padding values below 16 keeps two digits
            // per byte. For example, byte -1 gives 255, which gives "ff", and byte 10 gives "0a".
            // The 16-byte digest always becomes 32 lowercase hex characters.
            int tmp = b & 0xff;
            if (tmp < 16 && tmp >= 0) sb.append("0");
            sb.append(Integer.toHexString(tmp));
        }
        return sb.toString();
    }

    /**
     * 加载某个类的实例
     *
     * @param name 类的名字
     * @return 新的实例
     */
    private static Object LoadInstance(final String name) {
        try {
            //noinspection rawtypes
            Class typesClass = Class.forName(name);
            if (typesClass == null) return null;
            return typesClass.newInstance();
        } catch (Exception ex) {
            Log.e("MELNORIA", String.format("加载类实例失败:%s 描述:%s", name, ex.getMessage()));
        }
        return null;
    }
}
