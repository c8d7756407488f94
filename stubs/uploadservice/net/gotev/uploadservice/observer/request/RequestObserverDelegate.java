/*
 * Stand-in for the upload library's observer of one upload request, which no registry serves:
 * it hears, on the main thread, how the request ended.
 */
package net.gotev.uploadservice.observer.request;

import android.content.Context;

public interface RequestObserverDelegate {
    void onSuccess(Context context, String serverResponse);

    void onError(Context context, Throwable exception);
}
