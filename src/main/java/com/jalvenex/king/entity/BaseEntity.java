package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: code 0 is success, otherwise msg tells why; total is the size of the
 * whole list that data is one page of.
 */
public class BaseEntity<T> {
    /**
     * Gson leaves a missing field at its default, so a reply without code reads as 0, which counts
     * as success.
     */
    @SerializedName(value = "code")
    private int code;
    @SerializedName(value = "msg")
    private String msg;
    @SerializedName(value = "total")
    private int total;
    @SerializedName(value = "data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public T getData() {
        return data;
    }
}
