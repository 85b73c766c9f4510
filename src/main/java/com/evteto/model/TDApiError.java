package com.evteto.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's error reply, read by Gson: its message and error code.
 */
public class TDApiError {

    private String error;

    @SerializedName("errorcode")
    private int errorCode;

    private int status;

    public TDApiError(String error, int errorCode, int status) {
        this.error = error;
        this.errorCode = errorCode;
        this.status = status;
    }

    public String getError() {
        return error;
    }
}
