package com.norredor.mobilehall.entity;

/**
 * A system message: a pushed message with the time it was created. It travels in Intent extras
 * inside an ArrayList, so it is Serializable, as PushBean is.
 */
public class Message extends PushBean {

    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
