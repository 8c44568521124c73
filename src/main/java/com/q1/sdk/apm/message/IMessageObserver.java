/*
 * Receives messages published on a MsgPublisher bus, on the publishing thread.
 */
package com.q1.sdk.apm.message;

import com.q1.sdk.apm.bean.Message;

public interface IMessageObserver {
    void onReceiveMsg(Message message);
}
