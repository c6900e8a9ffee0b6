/*
 * Result codes, each carrying an HTTP-style status number that value() returns.
 */
package com.drasarel.extend.json;

/**
 * <p class="detail">
 * 功能:返回码
 * </p>
 */
public enum ResultCode {
    /**
     * 失败
     */
    FAIL(404),
    /**
     * 成功
     */
    SUCCESS(200),

    /**
     * 授权错误
     */
    UNAUTHORIZED(401),

    /**
     * 异常
     */
    EXCEPTION(500),

    /**
     * 未知错误
     */
    OTHER(503);

    private int value;

    ResultCode(int value) {
        this.value = value;
    }

    /**
     * Reverses value(): for example, 401 gives UNAUTHORIZED. Any unlisted number, such as 418,
     * falls back to FAIL. This overload sits beside the enum's built-in valueOf(String).
     */
    public static ResultCode valueOf(int value) {
        switch (value) {
            case 404:
                return FAIL;
            case 200:
                return SUCCESS;
            case 401:
                return UNAUTHORIZED;
            case 500:
                return EXCEPTION;
            case 503:
                return OTHER;
            default:
                return FAIL;
        }
    }

    public int value() {
        return this.value;
    }
}
