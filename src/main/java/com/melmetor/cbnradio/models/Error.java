package com.melmetor.cbnradio.models;

/**
 * A failed request: the message to show, the HTTP status and the raw body the server sent.
 */
public class Error {
    private String message;
    private int code;
    private String response;

    public Error() {
    }

    /**
     * The server's body serves both as the message and as the response to parse.
     */
    public Error(String response) {
        this.message = response;
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
