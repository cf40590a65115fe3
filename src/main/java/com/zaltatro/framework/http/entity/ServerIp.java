/*
 * Parcelable holder of a version number, a domain and three string lists. Equality and hashing
 * look only at version and domain. Parcel data has no field names, so writeToParcel and the Parcel
 * constructor must keep the same field order: int, string, then the three lists in the same
 * sequence.
 */
package com.zaltatro.framework.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServerIp implements Parcelable {
    private int version;
    private String domain;
    private List<String> ctel;
    private List<String> cucc;
    private List<String> cmcc;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getCtel() {
        return ctel;
    }

    public void setCtel(List<String> ctel) {
        this.ctel = ctel;
    }

    public List<String> getCucc() {
        return cucc;
    }

    public void setCucc(List<String> cucc) {
        this.cucc = cucc;
    }

    public List<String> getCmcc() {
        return cmcc;
    }

    public void setCmcc(List<String> cmcc) {
        this.cmcc = cmcc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the format; each write must match a read in the Parcel
        // constructor at the same position.
        dest.writeInt(this.version);
        dest.writeString(this.domain);
        dest.writeStringList(this.ctel);
        dest.writeStringList(this.cucc);
        dest.writeStringList(this.cmcc);
    }

    public ServerIp() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping any two reads would
     * shift every later field and corrupt the object.
     */
    protected ServerIp(Parcel in) {
        this.version = in.readInt();
        this.domain = in.readString();
        this.ctel = in.createStringArrayList();
        this.cucc = in.createStringArrayList();
        this.cmcc = in.createStringArrayList();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when unparcelling; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<ServerIp> CREATOR = new Creator<ServerIp>() {
        @Override
        public ServerIp createFromParcel(Parcel source) {
            return new ServerIp(source);
        }

        @Override
        public ServerIp[] newArray(int size) {
            return new ServerIp[size];
        }
    };

    @Override
    public String toString() {
        return "ServerIp{" +
                "version=" + version +
                ", domain='" + domain + '\'' +
                ", ctel=" + ctel +
                ", cucc=" + cucc +
                ", cmcc=" + cmcc +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ServerIp serverIp = (ServerIp) o;
        // The three lists are never compared, so two instances with the same version and domain
        // are equal even if their lists differ.
        if (this.getVersion() != serverIp.getVersion()){
            return false;
        }
        // A null domain is equal only to another null domain.
        return this.getDomain() != null ? this.getDomain().equals(serverIp.getDomain()) : serverIp.getDomain() == null;

    }

    @Override
    public int hashCode() {
        int result = this.getVersion();
        // Mixes the same two fields equals uses, so equal objects share a hash; for example
        // version 2 with a null domain gives 31 * 2 + 0 = 62.
        result = 31 * result + (this.getDomain() != null ? this.getDomain().hashCode() : 0);
        return result;
    }
}
