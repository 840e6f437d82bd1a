// Stand-in for the channel tool list's bundle keys (com.aldatia.niceplaytoollist.AldaTiaToolKeys).
package com.aldatia.niceplaytoollist;

public enum AldaTiaToolKeys {
    Account, Password
}
