/*
 * Stand-in for Firebase Performance (not served): measures nothing and hands the connection back.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
