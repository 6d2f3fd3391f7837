/*
 * Holds one visitor's details, such as names, company, host, contact data, location and ids, and
 * carries them between Android components as a Parcelable. writeToParcel writes all sixteen fields
 * in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order. Instances are filled through the setters or by that constructor. The static
 * name strings sit beside the fields and are not used when parceling.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * 
 * @ModalClassName : VisitorDetail
 * @ClassType : Modal Class
 * @Description : Visitor detail model class which contains getter setter for
 *              all varibale and contain string which helps after api call to
 *              parse web response.
 * 
 * */
public class VisitorDetail implements Parcelable {

	/**
	 * Ints start at 0 and strings at null, and a parcel round trip keeps both, including null
	 * strings.
	 */
	private int visitorID, visitOccassionID, locationID;
	private String description, visitorFullName, company, hostName;
	private String visitorIDNumber, email, phone, department;
	private String location, cellphone, fullName;
	private String visitorCitizenship;
	private String visitorCarRegistrationNo;

	/**
	 * These names are public static and not final, so any code can reassign one, and every later
	 * reader sees the new text.
	 */
	public static String strVisitorID = "VisitorID";
	public static String strDescription = "Description";
	public static String strVisitorFullName = "VisitorFullName";
	public static String strCompany = "Company";
	public static String strHostName = "HostName";
	public static String strVisitorIDNumber = "VisitorIDNumber";
	public static String strEmail = "Email";
	public static String strPhone = "Phone";
	public static String strDepartment = "Department";
	public static String strLocation = "Location";
	public static String strCellphone = "Cellphone";
	public static String strFullName = "FullName";
	public static String strLocationID = "LocationID";
	public static String strVisitOccassionID = "VisitOccassionID";
	public static String strVisitorCitizenship = "VisitorCitizenship";
	public static String strVisitorCarRegistrationNo = "VisitorCarRegistrationNo";

	/**
	 * Added last to both the reader and the writer, after locationID and citizenship.
	 */
	public String getVisitorCarRegistrationNo() {
		return visitorCarRegistrationNo;
	}

	public void setVisitorCarRegistrationNo(String visitorCarRegistrationNo) {
		this.visitorCarRegistrationNo = visitorCarRegistrationNo;
	}

	public String getVisitorCitizenship() {
		return visitorCitizenship;
	}

	public void setVisitorCitizenship(String visitorCitizenship) {
		this.visitorCitizenship = visitorCitizenship;
	}

	public int getVisitorID() {
		return visitorID;
	}

	public void setVisitorID(int visitorID) {
		this.visitorID = visitorID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVisitorFullName() {
		return visitorFullName;
	}

	public void setVisitorFullName(String visitorFullName) {
		this.visitorFullName = visitorFullName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getVisitorIDNumber() {
		return visitorIDNumber;
	}

	public void setVisitorIDNumber(String visitorIDNumber) {
		this.visitorIDNumber = visitorIDNumber;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getVisitOccassionID() {
		return visitOccassionID;
	}

	public void setVisitOccassionID(int visitOccassionID) {
		this.visitOccassionID = visitOccassionID;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	/**
	 * Leaves every string null and every id 0 until setters fill them.
	 */
	public VisitorDetail() {

	}

	/**
	 * Delegates to the private Parcel constructor; newArray hands back an array of nulls of the
	 * requested size.
	 */
	public static final Parcelable.Creator<VisitorDetail> CREATOR = new Parcelable.Creator<VisitorDetail>() {

		@Override
		public VisitorDetail createFromParcel(Parcel source) {
			return new VisitorDetail(source);
		}

		@Override
		public VisitorDetail[] newArray(int size) {
			return new VisitorDetail[size];
		}
	};

	/**
	 * Reads values in the order writeToParcel writes them. The stream has visitorID, then eleven
	 * strings, then visitOccassionID and locationID, then visitorCitizenship and
	 * visitorCarRegistrationNo.
	 */
	private VisitorDetail(Parcel in) {
		visitorID = in.readInt();
		description = in.readString();
		visitorFullName = in.readString();
		company = in.readString();
		hostName = in.readString();
		visitorIDNumber = in.readString();
		email = in.readString();
		phone = in.readString();
		department = in.readString();
		location = in.readString();
		cellphone = in.readString();
		fullName = in.readString();
		// The two ints sit between string blocks; reading one of them as a string, or the other
		// way round, misplaces every later field.
		visitOccassionID = in.readInt();
		locationID = in.readInt();
		// Any value added to the stream must be written and read at the same position in both
		// methods.
		visitorCitizenship = in.readString();
		visitorCarRegistrationNo = in.readString();

	}

	@Override
	public int describeContents() {
		// Zero declares that no special objects such as file descriptors are in the written data.
		return 0;
	}

	/**
	 * Writes sixteen values, visitorID first and visitorCarRegistrationNo last; flags is ignored,
	 * so the output is the same whatever flags the caller passes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(visitorID);
		dest.writeString(description);
		dest.writeString(visitorFullName);
		dest.writeString(company);
		dest.writeString(hostName);
		dest.writeString(visitorIDNumber);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(department);
		dest.writeString(location);
		dest.writeString(cellphone);
		dest.writeString(fullName);
		dest.writeInt(visitOccassionID);
		dest.writeInt(locationID);
		// Written after the two ints, at the same position the constructor reads it, so the
		// trailing string pair lines up.
		dest.writeString(visitorCitizenship);
		dest.writeString(visitorCarRegistrationNo);
	}
}
