/*
 * Holds a failed request either as an exception or as a status code with the raw response and a
 * message. Whichever half is not used keeps its defaults: a null exception, a status of -100, or
 * empty strings.
 */
package com.fenvitro.hackernews.api;

public class ApiError {
    private Exception exception = null;

    private int statusCode = -100;
    private String errorFromResponse = "";
    private String messageFromResponse = "";

    public ApiError(int statusCode, String rawResponse, String jsonError) {
        this.statusCode = statusCode;
        this.errorFromResponse = rawResponse;
        this.messageFromResponse = jsonError;
    }

    public ApiError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorFromResponse() {
        return errorFromResponse;
    }

    public String getMessageFromResponse() {
        return messageFromResponse;
    }
}
