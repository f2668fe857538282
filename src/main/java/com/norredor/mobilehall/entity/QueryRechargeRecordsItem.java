package com.norredor.mobilehall.entity;

/**
 * A recharge record; it has the shape of a purchase record.
 */
public class QueryRechargeRecordsItem extends BuyedInCheckDetailItem {
}
