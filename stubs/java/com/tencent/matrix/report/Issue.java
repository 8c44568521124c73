/*
 * Stand-in for Tencent Matrix's com.tencent.matrix.report.Issue (the Matrix libraries are not served).
 * Only what the SDK calls: the issue's JSON content. Matrix fills it; tests build it directly.
 */
package com.tencent.matrix.report;

import org.json.JSONObject;

public class Issue {

    private JSONObject content;

    public Issue(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }
}
