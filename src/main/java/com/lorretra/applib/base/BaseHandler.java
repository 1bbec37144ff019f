package com.lorretra.applib.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner (an activity or fragment) weakly, so pending messages
 * don't keep it alive; messages that arrive once the owner is gone are dropped.
 */
public abstract class BaseHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public BaseHandler(T owner) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread made
        // the handler.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = owner.get();
        // Subclasses never get a null owner; once it is collected, messages are dropped.
        if (t != null) {
            handleMessage(msg, t);
        }
    }

    public abstract void handleMessage(Message msg, T owner);
}
