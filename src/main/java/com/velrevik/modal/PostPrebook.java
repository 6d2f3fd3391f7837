/*
 * Gathers the data for one visitor booking: a User object, host and location ids, a cloud id, a
 * prebook flag and time, a source type, host and visitor details, a valid-to time and a map of
 * extra string pairs. writeToParcel writes twenty-two values in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order into an object made by the protected
 * no-argument constructor. The nested User travels as its own Parcelable inside the same parcel,
 * and the map goes through writeMap and readHashMap.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PostPrebook implements Parcelable {

    /**
     * May be null; writeParcelable then stores a null class name and readParcelable returns null.
     */
    private User objUser;

    /**
     * Returns the map itself, not a copy, so caller edits change what the next writeToParcel
     * writes.
     */
    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Extra string key and value pairs sent whole through the parcel; a null map comes back as
     * null.
     */
    private HashMap<String, String> hashMap;

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    private int cloudId;

    public User getObjUser() {
        return objUser;
    }

    public void setObjUser(User objUser) {
        this.objUser = objUser;
    }

    private int hostId;

    private int locationID;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public boolean isPrebooked() {
        return isPrebooked;
    }

    public void setPrebooked(boolean prebooked) {
        isPrebooked = prebooked;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getNewDepartment() {
        return newDepartment;
    }

    public void setNewDepartment(String newDepartment) {
        this.newDepartment = newDepartment;
    }

    public String getNewHostEmail() {
        return newHostEmail;
    }

    public void setNewHostEmail(String newHostEmail) {
        this.newHostEmail = newHostEmail;
    }

    public String getNewHostName() {
        return newHostName;
    }

    public void setNewHostName(String newHostName) {
        this.newHostName = newHostName;
    }

    public String getNewVisitorCellphone() {
        return newVisitorCellphone;
    }

    public void setNewVisitorCellphone(String newVisitorCellphone) {
        this.newVisitorCellphone = newVisitorCellphone;
    }

    public String getNewVisitorCompany() {
        return newVisitorCompany;
    }

    public void setNewVisitorCompany(String newVisitorCompany) {
        this.newVisitorCompany = newVisitorCompany;
    }

    public String getNewVisitorDescription() {
        return newVisitorDescription;
    }

    public void setNewVisitorDescription(String newVisitorDescription) {
        this.newVisitorDescription = newVisitorDescription;
    }

    public String getNewVisitorEmail() {
        return newVisitorEmail;
    }

    public void setNewVisitorEmail(String newVisitorEmail) {
        this.newVisitorEmail = newVisitorEmail;
    }

    public String getNewVisitorIDNumber() {
        return newVisitorIDNumber;
    }

    public void setNewVisitorIDNumber(String newVisitorIDNumber) {
        this.newVisitorIDNumber = newVisitorIDNumber;
    }

    public String getNewVisitorLocation() {
        return newVisitorLocation;
    }

    public void setNewVisitorLocation(String newVisitorLocation) {
        this.newVisitorLocation = newVisitorLocation;
    }

    public String getNewVisitorName() {
        return newVisitorName;
    }

    public void setNewVisitorName(String newVisitorName) {
        this.newVisitorName = newVisitorName;
    }

    public String getNewVisitorPhone() {
        return newVisitorPhone;
    }

    public void setNewVisitorPhone(String newVisitorPhone) {
        this.newVisitorPhone = newVisitorPhone;
    }

    public String getPrebookedTime() {
        return prebookedTime;
    }

    public void setPrebookedTime(String prebookedTime) {
        this.prebookedTime = prebookedTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public String getVisitorValidToTime() {
        return visitorValidToTime;
    }

    public void setVisitorValidToTime(String visitorValidToTime) {
        this.visitorValidToTime = visitorValidToTime;
    }

    /**
     * Each starts as null, 0 or false until a setter or createFromParcel sets it.
     */
    private boolean isPrebooked;
    private String newDepartment;
    private String newHostEmail;
    private String newHostName;
    private String newVisitorCellphone;
    private String newVisitorCompany;
    private String newVisitorDescription;
    private String newVisitorEmail;
    private String newVisitorIDNumber;
    private String newVisitorLocation;
    private String newVisitorName;
    private String newVisitorPhone;
    private String prebookedTime;
    private int sourceType;
    private String visitor;
    private String visitorValidToTime;
    private String host;

    /**
     * Android finds this by the name CREATOR to rebuild a PostPrebook from a Parcel.
     */
    public static final Parcelable.Creator<PostPrebook> CREATOR
            = new Parcelable.Creator<PostPrebook>() {
        public PostPrebook createFromParcel(Parcel in) {

            // The protected constructor is reachable because this anonymous class sits inside
            // PostPrebook; reads must keep writeToParcel's order, e.g. reading hostId before host
            // would take the host string's length word as hostId.
            PostPrebook postPrebook = new PostPrebook();
            postPrebook.cloudId = in.readInt();
            // User's class loader lets readParcelable find User's CREATOR from the class name
            // writeParcelable stored.
            postPrebook.objUser = in.readParcelable(User.class.getClassLoader());
            postPrebook.host = in.readString();
            postPrebook.hostId = in.readInt();
            // One byte back to a boolean: 1 gives true, 0 gives false.
            postPrebook.isPrebooked = in.readByte() != 0;
            postPrebook.locationID = in.readInt();
            postPrebook.newDepartment = in.readString();
            postPrebook.newHostEmail = in.readString();
            postPrebook.newHostName = in.readString();
            postPrebook.newVisitorCellphone = in.readString();
            postPrebook.newVisitorCompany = in.readString();
            postPrebook.newVisitorDescription = in.readString();
            postPrebook.newVisitorEmail = in.readString();
            postPrebook.newVisitorIDNumber = in.readString();
            postPrebook.newVisitorLocation = in.readString();
            postPrebook.newVisitorName = in.readString();
            postPrebook.newVisitorPhone = in.readString();
            postPrebook.prebookedTime = in.readString();
            postPrebook.sourceType = in.readInt();
            // Strings written by writeMap come back as plain strings; the generic cast is not
            // checked at run time, so a value of another type would fail only when used as a
            // String.
            postPrebook.hashMap = (HashMap<String, String>) in.readHashMap(String.class.getClassLoader());
            postPrebook.visitor = in.readString();
            postPrebook.visitorValidToTime = in.readString();

            return postPrebook;
        }

        // Array of nulls of the given size for the framework to fill.
        public PostPrebook[] newArray(int size) {
            return new PostPrebook[size];
        }
    };

    protected PostPrebook(Parcel in) {
    }

    /**
     * Empty Constructors
     */
    protected PostPrebook() {
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Twenty-two values in the order createFromParcel reads them back one for one; a new field
     * goes at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cloudId);
        // Writes User's class name, then its contents, with flags 0.
        dest.writeParcelable(objUser, 0);
        dest.writeString(host);
        dest.writeInt(hostId);
        // true becomes byte 1 and false byte 0.
        dest.writeByte((byte) (isPrebooked ? 1 : 0));
        dest.writeInt(locationID);
        dest.writeString(newDepartment);
        dest.writeString(newHostEmail);
        dest.writeString(newHostName);
        dest.writeString(newVisitorCellphone);
        dest.writeString(newVisitorCompany);
        dest.writeString(newVisitorDescription);
        dest.writeString(newVisitorEmail);
        dest.writeString(newVisitorIDNumber);
        dest.writeString(newVisitorLocation);
        dest.writeString(newVisitorName);
        dest.writeString(newVisitorPhone);
        dest.writeString(prebookedTime);
        dest.writeInt(sourceType);
        // written as a map so that readHashMap can read it back
        dest.writeMap(hashMap);
        dest.writeString(visitor);
        dest.writeString(visitorValidToTime);

    }

}
