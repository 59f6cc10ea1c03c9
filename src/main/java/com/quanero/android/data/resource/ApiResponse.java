/*
 * The outcome of one Retrofit call: the HTTP code, and either the body (2xx) or an error message
 * taken from the error body, the HTTP message or the exception. A failure without a response
 * (no network, unparsable body) has code 500.
 */
package com.quanero.android.data.resource;

import java.io.IOException;

import retrofit2.Response;

public class ApiResponse<T> {
    private final int code;
    private final T body;
    private final String message;

    public ApiResponse(Throwable error) {
        code = 500;
        body = null;
        message = error.getMessage() != null ? error.getMessage() : error.toString();
    }

    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            message = null;
        } else {
            String errorMessage = null;
            if (response.errorBody() != null) {
                try {
                    errorMessage = response.errorBody().string();
                } catch (IOException ignored) {
                }
            }
            if (errorMessage == null || errorMessage.trim().length() == 0) {
                errorMessage = response.message();
            }
            body = null;
            message = errorMessage;
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public T getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
