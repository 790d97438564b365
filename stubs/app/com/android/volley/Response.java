/* Stand-in for the Volley fork that the app imports (no registry serves one with ParseListener): the called members only. */
package com.android.volley;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Called off the main thread with the answer before it is delivered; a thrown error goes to the ErrorListener. */
    public interface ParseListener<T> {
        void onParse(T response) throws VolleyError;
    }
}
