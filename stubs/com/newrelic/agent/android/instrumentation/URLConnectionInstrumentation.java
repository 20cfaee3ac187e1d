// Stand-in for New Relic's URLConnection instrumentation (New Relic Android agent), which no registry here
// serves: it passes the call on, the connection is returned as opened.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class URLConnectionInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
