/*
 * Plain holder that pairs a mode string with opdata, with no JSON key bindings.
 */
package kr.co.pelriza.pelriza.model;

public class DisableModeData {
    public String mode;
    public String opdata;

    public DisableModeData(String mode, String opdata) {
        this.mode = mode;
        this.opdata = opdata;
    }
}
