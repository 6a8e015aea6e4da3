package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A coded value with its display name, such as a league status or a topic type.
 */
public class KeyValueType implements Serializable {
    /**
     * The JSON names key and value map to code and codeName. Topic builds one with code 0 as the
     * placeholder for a missing type.
     */
    @SerializedName(value = "key")
    private int code;
    @SerializedName(value = "value")
    private String codeName;

    public KeyValueType(int code, String codeName) {
        this.code = code;
        this.codeName = codeName;
    }

    public int getCode() {
        return code;
    }

    public String getCodeName() {
        return codeName;
    }

    /**
     * A code of 0 marks a value that was never filled in.
     */
    public boolean isNull() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "KeyValueType{code=" + code + ", codeName='" + codeName + "'}";
    }
}
