package com.q1.sdk.window.server;

/**
 * A dialog that the window module builds from its {@link com.q1.sdk.window.server.data.DialogParam}.
 */
public interface DialogApi {
}
