package com.garlevio.dsapi.v1;

/**
 * Outcome of one API call: the parsed result on success, otherwise the server's error and/or the
 * exception that ended the call.
 */
public class DsApiResponse<T> {
    public boolean success;
    public T result;
    public DsApiError error;
    public Exception exception;

    public DsApiResponse(T result) {
        this.success = true;
        this.result = result;
    }

    public DsApiResponse(DsApiError error) {
        this.error = error;
    }

    public DsApiResponse(Exception exception) {
        this.exception = exception;
    }

    public DsApiResponse(DsApiError error, Exception exception) {
        this.error = error;
        this.exception = exception;
    }
}
