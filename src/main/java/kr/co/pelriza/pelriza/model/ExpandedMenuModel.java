package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A header of the two-level menu; getIconName is its title.
 */
public class ExpandedMenuModel {

    @SerializedName("iconName")
    public String iconName;

    public String getIconName() {
        return iconName;
    }
}
