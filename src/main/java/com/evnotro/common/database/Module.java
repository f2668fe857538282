package com.evnotro.common.database;

/**
 * A row of the module table: whether a home screen module is shown ("status").
 */
public class Module {

    private int _id;
    private String module;
    private String name;
    private String status;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
