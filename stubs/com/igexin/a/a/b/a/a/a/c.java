package com.igexin.a.a.b.a.a.a;

import com.igexin.a.a.b.a.a.k;
import com.igexin.a.a.b.e;

/**
 * Stand-in for the push SDK's connection callback that g.java (a first-commit file) implements:
 * an item read, an event, or a failure.
 */
public interface c {

    void a(k item);

    void a(e event);

    void a(Exception e);
}
