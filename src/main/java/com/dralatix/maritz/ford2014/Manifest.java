/*
 * Holds the custom permission name the app declares for cloud-to-device messages.
 */
package com.dralatix.maritz.ford2014;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dralatix.maritz.ford2014.permission.C2D_MESSAGE";
    }
}
