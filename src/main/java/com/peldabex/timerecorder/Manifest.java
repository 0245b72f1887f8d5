/*
 * Declares one custom permission name as a string constant, reachable as
 * Manifest.permission.GetuiService.
 */
package com.peldabex.timerecorder;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
