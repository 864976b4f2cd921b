package com.raltedor.retrofit2.exception;

import retrofit2.Response;

/**
 * Exception for unsuccessful HTTP response codes (500, 404, ...).
 */
public final class HttpException extends Exception {
    /**
     * This is static so the message can be built before super() runs. For example, 404 with Not
     * Found gives "HTTP 404 Not Found".
     */
    private static String getMessage(Response<?> response){
        if(response == null){
            throw new NullPointerException("response == null");
        }
        return "HTTP " + response.code() + " " + response.message();
    }

    /**
     * transient, so after serialization response() returns null while code and message survive.
     */
    private final transient Response<?> httpResponse;

    public HttpException(Response<?> response){
        // getMessage runs before the fields are assigned, so a null response fails here first.
        super(getMessage(response));
        code = response.code();
        message = response.message();
        httpResponse = response;
    }

    private final int code;
    private final String message;

    /**
     * HTTP status code.
     */
    public int code(){
        return code;
    }

    /**
     * HTTP status message.
     */
    public String message(){
        return message;
    }

    /**
     * The full HTTP response. This may be null if the exception was serialized.
     */
    public Response<?> response(){
        return httpResponse;
    }
}
