package com.igexin.a.a.b.a.a;

import android.os.Handler;
import android.os.Looper;

import com.igexin.a.a.c.a;

/**
 * Stand-in for the push SDK's connection worker that g.java (a first-commit file) calls back
 * into: its handler o, its log tag e_2, b() that closes the connection, and the accessor through
 * which g hands it a received item. Only these members exist, so that g.java compiles.
 */
public class d {

    static final String e_2 = "PushConnection";

    /** Receives message 3 when the connection reports an error event. */
    final Handler o = new Handler(Looper.getMainLooper());

    private boolean open = true;

    /** Closes the connection. */
    void b() {
        open = false;
        a.b(e_2 + "|closed");
    }

    /** Takes an item the connection read; a closed connection drops it. */
    static void access$23100(d outer, k item) {
        if (outer.open) {
            a.b(e_2 + "|read " + item);
        }
    }
}
