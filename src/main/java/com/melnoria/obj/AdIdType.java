/*
 * Kinds of ad identifier an AdInfo can carry; None is the default.
 */
package com.melnoria.obj;

public enum AdIdType {
    None, IDFA, IMEI;
}
