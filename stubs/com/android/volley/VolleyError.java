/*
 * Stand-in for VolleyError as the app's own build of Volley has it: an error that carries its kind
 * (network, server or unknown) and the HTTP status code. The Volley that registries serve has no
 * such kind, and the app uses nothing else of Volley.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public enum TYPE {
        NETWORK, SERVER, UNKNOW
    }

    private final TYPE type;
    private int statusCode;

    public VolleyError(TYPE type) {
        super(String.valueOf(type));
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
