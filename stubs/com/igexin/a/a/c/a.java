package com.igexin.a.a.c;

/**
 * Stand-in for the push SDK's log, as g.java (a first-commit file) calls it.
 */
public class a {

    public static void b(String message) {
        android.util.Log.d("PushSDK", message);
    }
}
