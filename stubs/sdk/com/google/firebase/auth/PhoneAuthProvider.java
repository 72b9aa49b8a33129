// Stand-in for Firebase Auth com.google.firebase.auth.PhoneAuthProvider: verifyPhoneNumber makes up a 6-digit code and logs it (tag PhoneAuthStub, "phone=<number> code=<6 digits> verificationId=<id>").
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    /**
     * Made-up codes by verification id, read by FirebaseAuth's sign-in check; entries are never
     * removed.
     */
    static final Map<String, String> codes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        codes.put(verificationId, code);
        Log.i("PhoneAuthStub", "phone=" + phoneNumber + " code=" + code + " verificationId=" + verificationId);
        // Only onCodeSent is called, whatever the number: no auto-verification and no failure.
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
