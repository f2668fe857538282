package com.igexin.a.a.b;

/**
 * Stand-in for an event of the push SDK's connection, as g.java (a first-commit file) names it.
 */
public class e {
}
