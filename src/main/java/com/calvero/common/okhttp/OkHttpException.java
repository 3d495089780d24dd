/*
 * Carries an error code and message as a checked exception. Both are kept in its own fields and
 * are not passed to Exception's constructor, so getMessage() does not return them.
 */
package com.calvero.common.okhttp;

/**
 * 封装返回错误的Exception
 *
 */
public class OkHttpException extends Exception {

    /**
     * 错误码
     */
    private int code;

    /**
     * 错误信息
     */
    private String errorMessage;

    public OkHttpException(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
