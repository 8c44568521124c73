package com.q1.testing;

import android.app.Application;
import android.os.Bundle;

/**
 * The game's own manifest values (meta-data) that the SDK reads, as the example game declares them.
 * The backend stand-in knows this app by its command line: {@code APP_ID=APP_KEY}.
 */
public final class GameApp {
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "example-app-key";

    private GameApp() {
    }

    public static void declare(Application application) {
        Bundle metaData = new Bundle();
        metaData.putString("Q1_APP_ID", APP_ID);
        metaData.putString("Q1_APP_KEY", APP_KEY);
        metaData.putString("Q1_PID", "1");
        metaData.putString("Q1_RADID", "example-radid");
        metaData.putString("Q1_RSID", "example-rsid");
        application.getApplicationInfo().metaData = metaData;
    }
}
