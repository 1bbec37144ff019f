package com.lorretra.application.bean;

/**
 * EventBus payload: a code (the EventMsg values), an optional text message and an optional object.
 */
public class MessageEvent {
    private int what;
    private String msg;
    private Object obj;

    public MessageEvent(int what) {
        this.what = what;
    }

    /**
     * A String literal as second argument picks the (int, String) constructor instead, so a String
     * meant as the object needs a cast to Object.
     */
    public MessageEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    /**
     * A String second argument is the message, read back by getMsg().
     */
    public MessageEvent(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }

    public MessageEvent(int what, String msg, Object obj) {
        this.what = what;
        this.msg = msg;
        this.obj = obj;
    }

    public int getWhat() {
        return what;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return obj;
    }
}
