/*
 * Realm-stored copy of a child's identity fields. It holds the same cidx, p_id, name, email, ord,
 * sex, birth and photo values as ChildObj, without the counters or view state.
 */
package kr.co.pelriza.pelriza.model;

import io.realm.RealmObject;

public class ChildRealmObj extends RealmObject {
    public Integer cidx;
    public Integer p_id;
    public String childname;
    public String p_email;
    public String ord;
    public String sex;
    public String birthyy;
    public String birthdate;
    public String photo;

    /**
     * Realm creates model objects through this public no-argument constructor.
     */
    public ChildRealmObj() {
    }
    /**
     * An object built here is unmanaged, so its values reach the database only when it is copied
     * into or created inside a Realm write transaction. No primary key is declared, so the same
     * cidx can be stored twice.
     */
    public ChildRealmObj(Integer cidx, Integer p_id, String childname, String p_email, String ord, String sex, String birthyy, String birthdate, String photo) {
        this.cidx = cidx;
        this.p_id = p_id;
        this.childname = childname;
        this.p_email = p_email;
        this.ord = ord;
        this.sex = sex;
        this.birthyy = birthyy;
        this.birthdate = birthdate;
        this.photo = photo;
    }


    /**
     * On a managed instance, calling a setter outside a write transaction makes Realm throw.
     */
    public Integer getCidx() {
        return cidx;
    }

    public void setCidx(Integer cidx) {
        this.cidx = cidx;
    }

    public Integer getP_id() {
        return p_id;
    }

    public void setP_id(Integer p_id) {
        this.p_id = p_id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getP_email() {
        return p_email;
    }

    public void setP_email(String p_email) {
        this.p_email = p_email;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthyy() {
        return birthyy;
    }

    public void setBirthyy(String birthyy) {
        this.birthyy = birthyy;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


}
