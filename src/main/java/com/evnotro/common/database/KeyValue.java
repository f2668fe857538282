package com.evnotro.common.database;

/**
 * A value of the kv table.
 */
public class KeyValue {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
