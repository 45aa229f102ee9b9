/*
 * Stand-in for the GroMore error value (com.bytedance.msdk.api.AdError): a code and a message.
 */
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
