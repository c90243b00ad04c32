package com.garlevio.dsapi.v1;

import com.google.gson.JsonObject;

/**
 * An error as the API sends it in a failed response's body: {"code": "...", "data": {...}}.
 */
public class DsApiError {
    public String code;
    public JsonObject data;

    public DsApiError() {
    }

    public DsApiError(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "DsApiError{code=" + code + ", data=" + data + '}';
    }
}
