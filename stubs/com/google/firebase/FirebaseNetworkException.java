/* Stand-in for firebase-common's network exception (not served; Firebase is a stand-in here). */
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
