package com.evteto.model;

/**
 * The outcome of an account request: success with an optional server message, or the error.
 */
public class TDApiResponse {

    private boolean success;

    private String successMessage;

    private TDApiError error;

    public TDApiResponse(boolean success, TDApiError error) {
        this(success, null, error);
    }

    public TDApiResponse(boolean success, String successMessage, TDApiError error) {
        this.success = success;
        this.successMessage = successMessage;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public TDApiError getError() {
        return error;
    }
}
