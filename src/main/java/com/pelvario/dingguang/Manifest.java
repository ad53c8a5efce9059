/*
 * Holds the push service's custom permission name as a constant.
 */
package com.pelvario.dingguang;

public final class Manifest {
    public static final class permission {
        public static final String dingguang = "getui.permission.GetuiService.com.pelvario.dingguang";
    }
}
