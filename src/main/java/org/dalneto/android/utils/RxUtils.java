/*
 * Supplies an RxJava error consumer that logs any stream failure through Timber.
 */
package org.dalneto.android.utils;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class RxUtils {

    @NonNull
    public static Consumer<Throwable> logError() {
        return throwable -> Timber.e(throwable, "observable stream encountered an error");
    }
}
