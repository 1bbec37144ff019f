/*
 * For the compiler only, written for this project: the hidden telephony interface with the one
 * member MainActivity.end() calls. It is never compiled into the app (see pom.xml), so at run time
 * the framework's own ITelephony is used, which has no endCall() on Android 10 and later.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

    boolean endCall() throws RemoteException;
}
