/*
 * Generic result sink whose type parameter is the payload type handed to handComp.
 */
package com.pelvario.dingguang.base.callback;

/**
 * Result of a request made through HttpData: handComp on success, handError with the reason
 * otherwise.
 */
public interface HttpDataCallback<T> {

    void handComp(T data);

    void handError(String msg);
}
