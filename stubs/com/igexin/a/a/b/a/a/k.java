package com.igexin.a.a.b.a.a;

/**
 * Stand-in for an item the push SDK's connection reads, as g.java (a first-commit file) names it.
 */
public class k {
}
