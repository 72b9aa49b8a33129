/*
 * Carries the certification number and email that Gson reads or writes under the keys
 * "certify_number" and "email". The constructor sets both, and the accessors read or replace them.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class PhoneCertObj {
    @SerializedName("certify_number")
    private String certify_number;

    @SerializedName("email")
    private String email;

    /**
     * Neither argument is checked, so null or empty values are stored as given.
     */
    public PhoneCertObj(String certify_number, String email) {
        this.certify_number = certify_number;
        this.email = email;
    }

    public String getCertifyNumber() {
        return certify_number;
    }

    public void setCertifyNumber(String certify_number) {
        this.certify_number = certify_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
