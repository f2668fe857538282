/*
 * Public-field pair of a phone number and its price, both strings.
 */
package com.norredor.mobilehall.entity;

public class NumberSelectItem {
    public String phone;
    public String price;
}
