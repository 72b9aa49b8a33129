/*
 * Groups one VideoObj with two string lists, "achi" and "feat", for Gson, with a getter and setter
 * for each.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoDetailObj {

    @SerializedName("vdata")
    public VideoObj vdata;

    @SerializedName("achi")
    public List<String> achi;

    @SerializedName("feat")
    public List<String> feat;

    /**
     * Stores the given references directly, so later changes to the passed lists show through this
     * object. The capitalised parameter Achi fills the achi field.
     */
    public VideoDetailObj(VideoObj vdata, List<String> Achi, List<String> feat) {
        this.vdata = vdata;
        this.achi = Achi;
        this.feat = feat;
    }

    public VideoObj getVdata() {
        return vdata;
    }

    public void setVdata(VideoObj vdata) {
        this.vdata = vdata;
    }

    public List<String> getAchi() {
        return achi;
    }

    public void setAchi(List<String> Achi) {
        this.achi = Achi;
    }

    public List<String> getFeat() {
        return feat;
    }

    public void setFeat(List<String> feat) {
        this.feat = feat;
    }

}
