// Stand-in for Firebase Auth com.google.firebase.auth.FirebaseAuth: a phone credential signs in only with the code PhoneAuthProvider made up for its id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String code = PhoneAuthProvider.codes.get(phone.verificationId);
        if (code != null && code.equals(phone.smsCode)) return Tasks.forResult(new AuthResult() {});
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid."));
    }
}
