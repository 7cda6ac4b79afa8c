package com.ixvotro.ixvotro;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest {

    public static final class permission {
        /**
         * The permission name for receiving GCM messages.
         */
        public static final java.lang.String C2D_MESSAGE =
                "com.gcm.ixvotro.ixvotro.permission.C2D_MESSAGE";
    }
}
