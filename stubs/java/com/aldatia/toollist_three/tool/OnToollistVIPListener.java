// Stand-in for the channel sign-in SDK's tool list VIP listener (com.aldatia.toollist_three.tool).
package com.aldatia.toollist_three.tool;

public interface OnToollistVIPListener {
    void onEvent(int result, String message);
}
