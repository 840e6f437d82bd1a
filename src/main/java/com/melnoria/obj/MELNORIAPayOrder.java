/*
 * Payment order record; the existing comments group its fields into SDK, payment, user, in-game,
 * time, product and extension data. Every field is a non-null string except ExtParam. toString and
 * Parse round-trip the record through Gson, and Parse returns an all-empty order when the JSON is
 * malformed.
 */
package com.melnoria.obj;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MELNORIAPayOrder {
    // SDK 基本信息
    public String OrderId = "";
    public String AppId = "";
    public String PaymentPlatformName = "";
    public String PaymentPlatformOrderId = "";

    //支付信息
    public String Currency = "";
    /**
     * Amounts are kept as strings, so callers must parse them before doing any arithmetic or
     * comparison.
     */
    public String NeedMoney = "";
    public String RealMoney = "";
    public String State = "";

    //用户信息
    public String UserId = "";
    public String Account = "";

    //游戏内信息
    public String RoleId = "";
    public String RoleName = "";
    public String ServerId = "";
    public String ServerName = "";

    //时间信息
    public String CreateTime = "";
    public String FinishTime = "";
    public String PaymentPlatformOrderTime = "";

    //商品信息
    public String ProductId = "";
    public String ProductName = "";
    public String ProductDes = "";
    public String ProductCount = "";

    //扩展信息
    public String PlatformName = "";
    public String ChannelName = "";

    public String ChannelProductId = "";
    public String PackageVersion = "";
    /**
     * Extra key/value pairs; Gson writes them as a nested JSON object inside the order.
     */
    public Map<String, String> ExtParam = new HashMap<String, String>();

    public String toString() {
        return new Gson().toJson(this, MELNORIAPayOrder.class);
    }

    public static MELNORIAPayOrder Parse(String json) {
        try {
            return new Gson().fromJson(json, MELNORIAPayOrder.class);
        } catch (Exception e) {
            return new MELNORIAPayOrder();
        }
    }
}
