package com.norredor.mobilehall.entity;

/**
 * A record of data given away; it has the shape of a purchase record.
 */
public class BuyedOutCheckDetailItem extends BuyedInCheckDetailItem {
}
