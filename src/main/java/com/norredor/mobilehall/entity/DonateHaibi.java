/*
 * Plain holder of an id and a haibi value, both public strings.
 */
package com.norredor.mobilehall.entity;

public class DonateHaibi {
    public String id;
    public String haibi;
}
