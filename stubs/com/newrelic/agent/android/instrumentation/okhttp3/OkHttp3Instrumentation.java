// Stand-in for New Relic's OkHttp 3 instrumentation (New Relic Android agent), which no registry here
// serves: it passes the call on, the request is built as without the agent.
package com.newrelic.agent.android.instrumentation.okhttp3;

import okhttp3.Request;

public class OkHttp3Instrumentation {
    public static Request build(Request.Builder builder) {
        return builder.build();
    }
}
