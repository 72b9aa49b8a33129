// Stand-in for Firebase Auth com.google.firebase.auth.FirebaseAuthInvalidCredentialsException, on the real FirebaseException.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
