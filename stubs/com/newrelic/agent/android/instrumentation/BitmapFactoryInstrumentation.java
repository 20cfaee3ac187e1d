// Stand-in for New Relic's BitmapFactory instrumentation (New Relic Android agent), which no registry here
// serves: it passes the call on to BitmapFactory.
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {
    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
