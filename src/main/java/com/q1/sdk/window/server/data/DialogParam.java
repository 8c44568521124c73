package com.q1.sdk.window.server.data;

import com.q1.sdk.window.server.DialogApi;

import java.util.HashMap;
import java.util.Map;

/**
 * What a stacked dialog is rebuilt from: its class and the values it was shown with.
 */
public class DialogParam {

    private final Class<? extends DialogApi> dialogClass;
    private final Map<String, String> data = new HashMap<>();

    public DialogParam(Class<? extends DialogApi> dialogClass) {
        this.dialogClass = dialogClass;
    }

    public Class<? extends DialogApi> getDialogClass() {
        return dialogClass;
    }

    public DialogParam saveData(String key, String value) {
        data.put(key, value);
        return this;
    }

    public String getData(String key) {
        return data.get(key);
    }
}
