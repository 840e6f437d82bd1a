/*
 * Callback that Send and NotifyRetunrs invoke with the dispatched QKCommand.
 */
package com.melnoria.obj;

public interface QKCommandListener {
    void  OnCommand(QKCommand command);
}
