// Stand-in for the channel sign-in SDK's bundle keys (com.aldatia.authclient_three.NPPlayGameKeys).
package com.aldatia.authclient_three;

public enum NPPlayGameKeys {
    NPGameUid, TOKEN, IsGooglePlayBinding, ICONIMAGEURL, DISPLAYNAME
}
