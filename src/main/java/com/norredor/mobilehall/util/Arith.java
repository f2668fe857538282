package com.norredor.mobilehall.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on amounts typed as text, free of the errors of float sums.
 */
public class Arith {

    public static double sub(String v1, String v2) {
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).doubleValue();
    }

    public double mul(String v1, String v2) {
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).doubleValue();
    }
}
