/*
 * Holds one visitor record with visitor and host contact details, a status flag, a count, a source
 * name and a list of HistoryList entries, and turns it into an Android Parcel and back.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order into an object made by the no-argument constructor, so the two methods must
 * change together. The public static key strings sit beside the fields, but neither parcel method
 * reads them.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmergencyList implements Parcelable {

    /**
     * Key text for each field, one constant per field; the parcel code in this class never reads
     * these.
     */
    public static String strID = "ID";
    public static String strStatus = "Status";
    public static String strRwcnt = "rwcnt";
    public static String strVisitorMobile = "VisitorMobile";
    public static String strVisitorEmail = "VisitorEmail";
    public static String strHostEmail = "HostEmail";
    public static String strHostMobile = "HostMobile";
    public static String strIsChecked = "IsChecked";
    public static String strHostName = "HostName";

    public static String strCompany = "company";
    public static String strVisitorName = "VisitorName";
    public static String strLocation = "location";

    public static String strHostLandLine = "HostLandlineNumber";
    public static String strVisitorLandLine = "VisitorLandlineNumber";

    public static String strHistoryList = "HistoryList";
    public static String strSourceComputerName = "sourcecomputername";

    /**
     * None of these is set by a constructor, so each starts as null, 0 or false until a setter or
     * createFromParcel fills it.
     */
    private int Id;
    private String visitorName;
    private String visitorEmail;
    private String company;
    private String location;
    private String hostName;
    private String hostMobile;
    private String hostEmail;
    private String hostLandLine;
    private String visitorLandLine;
    private boolean status;
    private int rwCnt;
    private String visitorMobile;
    /**
     * May be null; writeList then stores a length of -1 and readArrayList returns null.
     */
    private ArrayList<HistoryList> alHistoryList;
    private String sourcecomputername;

    /**
     * Returns the list itself, not a copy, so caller edits show here and in the next parcel
     * written.
     */
    public ArrayList<HistoryList> getAlHistoryList() {
        return alHistoryList;
    }

    public String getSourcecomputername() {
        return sourcecomputername;
    }

    public void setSourcecomputername(String sourcecomputername) {
        this.sourcecomputername = sourcecomputername;
    }

    public void setAlHistoryList(ArrayList<HistoryList> alHistoryList) {
        this.alHistoryList = alHistoryList;
    }

    public String getVisitorMobile() {
        return visitorMobile;
    }

    public void setVisitorMobile(String visitorMobile) {
        this.visitorMobile = visitorMobile;
    }

    public String getHostMobile() {
        return hostMobile;
    }

    public void setHostMobile(String hostMobile) {
        this.hostMobile = hostMobile;
    }

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getRwCnt() {
        return rwCnt;
    }

    public void setRwCnt(int rwCnt) {
        this.rwCnt = rwCnt;
    }

    /**
     * Android finds this by the field name CREATOR to rebuild an EmergencyList from a Parcel.
     */
    public static final Parcelable.Creator<EmergencyList> CREATOR
            = new Parcelable.Creator<EmergencyList>() {
        public EmergencyList createFromParcel(Parcel in) {

            // Fields are read in writeToParcel's order; a swap breaks every later value, e.g.
            // reading rwCnt before status would take the status byte's slot as the int.
            EmergencyList emergencyList = new EmergencyList();
            emergencyList.Id = in.readInt();
            emergencyList.visitorName = in.readString();
            emergencyList.visitorEmail = in.readString();
            emergencyList.company = in.readString();
            emergencyList.location = in.readString();
            emergencyList.hostName = in.readString();
            emergencyList.visitorMobile = in.readString();
            emergencyList.hostMobile = in.readString();
            emergencyList.hostEmail = in.readString();
            // HistoryList's class loader lets each element, stored by writeList with its class
            // name, be rebuilt through HistoryList.CREATOR.
            emergencyList.alHistoryList = in.readArrayList(HistoryList.class.getClassLoader());
            // One byte back to a boolean: 1 gives true, 0 gives false.
            emergencyList.status = in.readByte() != 0;
            emergencyList.rwCnt = in.readInt();
            emergencyList.hostLandLine = in.readString();
            emergencyList.visitorLandLine = in.readString();
            emergencyList.sourcecomputername = in.readString();

            return emergencyList;
        }

        public EmergencyList[] newArray(int size) {
            return new EmergencyList[size];
        }
    };

    private EmergencyList(Parcel in) {
    }

    /**
     * Empty Constructors
     */
    public EmergencyList() {
    }

    public String getHostLandLine() {
        return hostLandLine;
    }

    public void setHostLandLine(String hostLandLine) {
        this.hostLandLine = hostLandLine;
    }

    public String getVisitorLandLine() {
        return visitorLandLine;
    }

    public void setVisitorLandLine(String visitorLandLine) {
        this.visitorLandLine = visitorLandLine;
    }

    public String getVisitorEmail() {
        return visitorEmail;
    }

    public void setVisitorEmail(String visitorEmail) {
        this.visitorEmail = visitorEmail;
    }

    /**
     * This order is the format createFromParcel depends on; a new field goes at the same position
     * in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(visitorName);
        dest.writeString(visitorEmail);
        dest.writeString(company);
        dest.writeString(location);
        dest.writeString(hostName);
        dest.writeString(visitorMobile);
        dest.writeString(hostMobile);
        dest.writeString(hostEmail);
        // Writes the list length, then each HistoryList entry with its class name and contents.
        dest.writeList(alHistoryList);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeInt(rwCnt);
        dest.writeString(hostLandLine);
        dest.writeString(visitorLandLine);
        dest.writeString(sourcecomputername);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
