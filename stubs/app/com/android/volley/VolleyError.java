/* Stand-in for the Volley fork that the app imports: the error that reaches Response.ErrorListener. */
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
