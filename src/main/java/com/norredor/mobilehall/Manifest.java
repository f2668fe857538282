/*
 * Holds one permission-name constant inside a nested permission class.
 */
package com.norredor.mobilehall;

public final class Manifest {
    public final static class permission {
        public static final String mobile = "getui.permission.GetuiService.com.norredor.mobile";
    }

}
