/*
 * Holds parking details as five strings: visitor name, host name, company, and the visitor's and
 * host's car registration numbers. writeToParcel writes them in a fixed order, and both CREATOR
 * and the protected Parcel constructor read them back in that order.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class ParkingList implements Parcelable {

    /**
     * Key text for each field, kept as static strings; no method here reads them.
     */
    public static String strVisitorName = "VisitorFullName";
    public static String strHostName = "HostName";
    public static String strCompany = "Company";
    public static String strVisitorCarNo = "VisitorCarRegistrationNo";
    public static String strHostCarNo = "HostCarRegistrationNo";

    private String visitorFullName;
    private String hostName;
    private String company;
    private String visitorCarRegistrationNo;
    private String hostCarRegistrationNo;

    public static final Parcelable.Creator<ParkingList> CREATOR
            = new Parcelable.Creator<ParkingList>() {
        // Builds through the no-argument constructor and sets fields directly rather than calling
        // the Parcel constructor; both read the same five strings in the same order, so both give
        // equal objects.
        public ParkingList createFromParcel(Parcel in) {

            ParkingList parkingList = new ParkingList();
            parkingList.visitorFullName = in.readString();
            parkingList.hostName = in.readString();
            parkingList.company = in.readString();
            parkingList.visitorCarRegistrationNo = in.readString();
            parkingList.hostCarRegistrationNo = in.readString();

            return parkingList;
        }

        public ParkingList[] newArray(int size) {
            return new ParkingList[size];
        }
    };

    /**
     * Empty Constructors
     */
    public ParkingList() {
    }

    /**
     * Reads in writeToParcel's order; a null string written there comes back as null.
     */
    protected ParkingList(Parcel in) {
        visitorFullName = in.readString();
        hostName = in.readString();
        company = in.readString();
        visitorCarRegistrationNo = in.readString();
        hostCarRegistrationNo = in.readString();
    }

    public String getVisitorFullName() {
        return visitorFullName;
    }

    public void setVisitorFullName(String visitorFullName) {
        this.visitorFullName = visitorFullName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVisitorCarRegistrationNo() {
        return visitorCarRegistrationNo;
    }

    public void setVisitorCarRegistrationNo(String visitorCarRegistrationNo) {
        this.visitorCarRegistrationNo = visitorCarRegistrationNo;
    }

    public String getHostCarRegistrationNo() {
        return hostCarRegistrationNo;
    }

    public void setHostCarRegistrationNo(String hostCarRegistrationNo) {
        this.hostCarRegistrationNo = hostCarRegistrationNo;
    }

    /**
     * This field order is what both readers rely on; a new field must go at the same position in
     * each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(visitorFullName);
        dest.writeString(hostName);
        dest.writeString(company);
        dest.writeString(visitorCarRegistrationNo);
        dest.writeString(hostCarRegistrationNo);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
