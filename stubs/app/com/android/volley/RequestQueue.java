/* Stand-in for the Volley fork that the app imports: runs each request on a thread of its own, delivers on the main thread. */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.GeneralStringRequest;

public class RequestQueue {
    public GeneralStringRequest add(final GeneralStringRequest request) {
        new Thread(() -> new Handler(Looper.getMainLooper()).post(request.perform())).start();
        return request;
    }
}
