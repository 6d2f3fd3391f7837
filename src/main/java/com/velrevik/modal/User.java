/*
 * Holds one signed-in user's account and host details and carries them between Android components
 * as a Parcelable. writeToParcel writes thirteen fields in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. uniqueGUID and
 * roleCommandId are not in the stream, so on a rebuilt copy they stay null. The static strings are
 * names kept beside the fields and take no part in parceling.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class User implements Parcelable {

	/**
	 * Ints default to 0 until set, and a rebuilt copy keeps whatever values were written.
	 */
	private int Id, companyId, locationId, hostId;
	private String userName, hostName, email;
	private String visitorName, uniqueGUID, cloudId;
	private String password, locationName;
	private boolean isChecked;
	private String roleCommandId;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Each entry is a plain string; the list is parceled after hostId and before password.
	 */
	private ArrayList<String> alRoleCommandId;

	public ArrayList<String> getAlRoleCommandId() {
		return alRoleCommandId;
	}

	public void setAlRoleCommandId(ArrayList<String> alRoleCommandId) {
		this.alRoleCommandId = alRoleCommandId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * The strings starting with an underscore form one group of names, set apart from the
	 * capitalized field names below.
	 */
	public static String strParkingList = "_mobile_parking_list";
	public static String strPrebookVisitor = "_mobile_prebook_visitor";
	public static String strEmergencyList = "_mobile_emergency_list";
	public static String strSignoutVisitors = "_mobile_signout_visitors";
	public static String strAccessGroup = "_mobile_access_group_visitor";

	public static String strVisitorName = "VisitorName";
	public static String strCompanyID = "CompanyID";
	public static String strHostID = "HostID";
	public static String strUniqueGUID = "UniqueGUID";
	public static String strUserName = "UserName";
	public static String strPassword = "Password";
	public static String strID = "ID";
	public static String strIsChecked = "IsChecked";
	public static String strHostName = "HostName";
	public static String strPermissionCommands = "PermissionCommands";
	public static String strLocationId = "LocationId";
	public static String strLocationName = "LocationName";
	public static String strCulture = "culture";
	public static String strCloudId = "CloudID";

	public static String strData = "data";
	public static String strError = "isError";
	public static String strMessage = "message";

	public static String strRoleCommandId = "RoleCommandId";
	public static String strOldPassword = "OldPassword";

	/**
	 * Delegates to the private Parcel constructor, so all read order lives in one place.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	/**
	 * Holds a value that writeToParcel never writes, so it reads null on any copy rebuilt from a
	 * parcel.
	 */
	public String getStrUniqueGUID() {
		return uniqueGUID;
	}

	public void setStrUniqueGUID(String uniqueGUID) {
		this.uniqueGUID = uniqueGUID;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Reads thirteen values in the exact order writeToParcel writes them; inserting a read
	 * anywhere shifts every later field.
	 */
	private User(Parcel in) {
		Id = in.readInt();
		companyId = in.readInt();
		userName = in.readString();
		email = in.readString();
		// Any nonzero byte reads as true, matching the 1 or 0 the writer emits.
		isChecked = in.readByte() != 0;
		visitorName = in.readString();
		locationId = in.readInt();
		locationName = in.readString();
		cloudId = in.readString();
		hostName = in.readString();
		hostId = in.readInt();
		// Strings travel as plain values, so this loader is only consulted for element types that
		// need class lookup.
		alRoleCommandId = in.readArrayList(String.class.getClassLoader());
		password = in.readString();
	}

	public User() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeInt(companyId);
		dest.writeString(userName);
		dest.writeString(email);
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeString(visitorName);
		dest.writeInt(locationId);
		dest.writeString(locationName);
		dest.writeString(cloudId);
		dest.writeString(hostName);
		dest.writeInt(hostId);
		dest.writeList(alRoleCommandId);
		dest.writeString(password);
	}

}
