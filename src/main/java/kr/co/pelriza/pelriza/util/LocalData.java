/*
 * Holds one method for a child list whose body is empty, so calling it changes nothing.
 */
package kr.co.pelriza.pelriza.util;

import java.util.ArrayList;

import kr.co.pelriza.pelriza.model.ChildObj;

public class LocalData {
    public void saveChildListInLocal(ArrayList<ChildObj> childlist, String willsnewdata) {
    }
}
