/*
 * Holds one pre-booking as plain strings plus a delete flag, and names the JSON keys used to read
 * a booking row and to build search and delete requests. It can be passed between screens in a
 * Bundle because it is Parcelable: writeToParcel writes the fields one after another, and the
 * private constructor reads them back in the same order. Every field starts as null until a setter
 * or the parcel fills it.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model of one pre-booking: its occasion id, times, group, visitor, host and location.
 * The list fragment parses it, the search form uses it as a filter and the edit form receives it
 * under "PrebookVisitor". isDelete marks a row chosen for deletion.
 */
public class PrebookList implements Parcelable {

    /**
     * Keys of a pre-booking row. strVisitor, strHost and strLocation name nested objects; strLoca
     * is the visitor's own location text inside strVisitor.
     */
    public static String strID = "ID";
    public static String strStartTime = "StartTime";
    public static String strValidToTime = "ValidToTime";
    public static String strGroupName = "GroupName";
    public static String strVisitor = "Visitor";
    public static String strFullname = "Fullname";
    /**
     * "CompanyID" here and "CompanyId" in strCompanyId differ only in case. JSON object keys match
     * case exactly, so the two constants name two different keys.
     */
    public static String strCompanyID = "CompanyID";
    public static String strCompany = "Company";
    public static String strEmail = "Email";
    public static String strPhone = "Phone";
    public static String strDepartment = "Department";
    /**
     * strLoca and strLocation hold the same text, "Location". Which one applies depends on the
     * object the key is looked up in, not on the key itself.
     */
    public static String strLoca = "Location";
    public static String strCellphone = "Cellphone";
    public static String strDescription = "Description";
    public static String strVisitorIdNumber = "VisitorIdNumber";
    public static String strCitizenship = "Citizenship";
    public static String strCarRegistrationNo = "CarRegistrationNo";
    public static String strHost = "Host";
    public static String strLocation = "Location";
    public static String strLocationName = "LocationName";

    /**
     * Keys of the search and delete requests.
     */
    public static String strCompanyId = "CompanyId";
    /**
     * The request keys below are separate from the row keys above. Nothing in this class reads or
     * writes them; they only give names to request fields.
     */
    public static String strCloudID = "CloudID";
    public static String strDonotShowPastPrebooked = "DonotShowPastPrebooked";
    public static String strSearchVisitorName = "SearchVisitorName";
    public static String strSearchLocationName = "SearchLocationName";
    public static String strSearchCompanyName = "SearchCompanyName";
    public static String strSearchHostName = "SearchHostName";
    public static String strSearchGroupName = "SearchGroupName";
    public static String strSearchPrebookedTime = "SearchPrebookedTime";

    /**
     * Every field is a String, including the ids and times, so they are stored as text without any
     * parsing. Parcel.writeString accepts null and readString gives null back, so an unset field
     * stays null after a round trip.
     */
    private String prebookOcassionId, startTime, validToTime, groupName;
    private String visitorName, visitorId, companyID, visitorCompany;
    private String email, phone, department, location, cellphone, description;
    private String idNumber, citizenship, carRegisterNo, hostName, locationName;
    /**
     * Unlike the other fields, isDelete has no JSON key in this class. It only marks a row chosen
     * for deletion, and it still travels in the parcel.
     */
    private boolean isDelete;

    /**
     * Delegates to the private constructor, so only that constructor defines how a PrebookList is
     * read.
     */
    public static final Parcelable.Creator<PrebookList> CREATOR = new Parcelable.Creator<PrebookList>() {
        // Any PrebookList in a Bundle is rebuilt through this method. Changing the stream layout
        // therefore has to be done in both writeToParcel and the private constructor, never in
        // just one.
        public PrebookList createFromParcel(Parcel in) {
            return new PrebookList(in);
        }

        // Returns an array of the requested size with every slot null; the Parcel code fills the
        // slots itself.
        public PrebookList[] newArray(int size) {
            return new PrebookList[size];
        }
    };

    /**
     * Leaves every string null and isDelete false. The list fragment and the search form then fill
     * the fields through the setters.
     */
    public PrebookList() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order.
     */
    private PrebookList(Parcel in) {
        // Reads are positional, so this line must read the first value written, prebookOcassionId.
        // For example, if a field were added between groupName and visitorName in only one of the
        // two methods, every later read would shift by one string, and visitorName would receive
        // another field's text.
        prebookOcassionId = in.readString();
        startTime = in.readString();
        validToTime = in.readString();
        groupName = in.readString();
        visitorName = in.readString();
        visitorId = in.readString();
        companyID = in.readString();
        visitorCompany = in.readString();
        email = in.readString();
        phone = in.readString();
        department = in.readString();
        location = in.readString();
        cellphone = in.readString();
        description = in.readString();
        idNumber = in.readString();
        citizenship = in.readString();
        carRegisterNo = in.readString();
        hostName = in.readString();
        locationName = in.readString();
        // The flag is read as a byte: 1 gives true and 0 gives false. Any other nonzero byte would
        // also give true.
        isDelete = in.readByte() != 0;
    }

    public String getPrebookOcassionId() {
        return prebookOcassionId;
    }

    public void setPrebookOcassionId(String prebookOcassionId) {
        this.prebookOcassionId = prebookOcassionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getValidToTime() {
        return validToTime;
    }

    public void setValidToTime(String validToTime) {
        this.validToTime = validToTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getVisitorCompany() {
        return visitorCompany;
    }

    public void setVisitorCompany(String visitorCompany) {
        this.visitorCompany = visitorCompany;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public String getCarRegisterNo() {
        return carRegisterNo;
    }

    public void setCarRegisterNo(String carRegisterNo) {
        this.carRegisterNo = carRegisterNo;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Returns 0 because the parcel holds only strings and one byte, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order defines the stream layout that the private constructor reads.
        dest.writeString(prebookOcassionId);
        dest.writeString(startTime);
        dest.writeString(validToTime);
        dest.writeString(groupName);
        dest.writeString(visitorName);
        dest.writeString(visitorId);
        dest.writeString(companyID);
        dest.writeString(visitorCompany);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(department);
        dest.writeString(location);
        dest.writeString(cellphone);
        dest.writeString(description);
        dest.writeString(idNumber);
        dest.writeString(citizenship);
        dest.writeString(carRegisterNo);
        dest.writeString(hostName);
        dest.writeString(locationName);
        // Parcel has no boolean write here, so the flag is stored as the byte 1 or 0. This must
        // stay the last write to match the last read in the private constructor.
        dest.writeByte((byte) (isDelete ? 1 : 0));
    }
}
