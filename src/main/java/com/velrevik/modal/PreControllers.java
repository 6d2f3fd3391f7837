/*
 * Holds one configurable form control: its id, name, default id, option list, visitor list,
 * required and hidden flags, keyboard type, type code and key, plus many shared name strings for
 * settings and fields. Callers fill an instance through the setters or through CREATOR.
 * writeToParcel writes the ten instance fields in one fixed order, and CREATOR reads them back in
 * that same order into an instance made by the no-arg constructor. The two nested lists go through
 * writeList and come back through readArrayList, which uses the element class's loader. None of
 * the static strings take part in parceling.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreControllers implements Parcelable {

	private String id, name, defaultId;
	/**
	 * Option entries for this control. When parceled, a null list comes back null and an empty
	 * list comes back empty.
	 */
	private ArrayList<ComboControlField> alValues;
	/**
	 * Visitor rows attached to this control. They are parceled last, after controlKey, so new
	 * fields must go before or after this point in both methods alike.
	 */
	private ArrayList<VisitorDetail> alVisitorDetail;
	/**
	 * Each flag travels as a single byte, 1 for true and 0 for false. The reader treats any
	 * nonzero byte as true.
	 */
	private boolean isRequire, isHide;
	/**
	 * Stored and parceled as given, with no range check; any int the setter receives survives a
	 * parcel round trip unchanged.
	 */
	private int keyboardType;
	/**
	 * Free text; the strControlType codes below have the same short form, but nothing in this
	 * class checks a value against them.
	 */
	private String controlType;
	private String controlKey;

	/**
	 * Returns the stored list itself, so a caller that adds or removes entries changes this
	 * control's state.
	 */
	public ArrayList<VisitorDetail> getAlVisitorDetail() {
		return alVisitorDetail;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits by the caller show
	 * through here.
	 */
	public void setAlVisitorDetail(ArrayList<VisitorDetail> alVisitorDetail) {
		this.alVisitorDetail = alVisitorDetail;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRequire() {
		return isRequire;
	}

	public void setRequire(boolean isRequire) {
		this.isRequire = isRequire;
	}

	public String getDefaultId() {
		return defaultId;
	}

	public void setDefaultId(String defaultId) {
		this.defaultId = defaultId;
	}

	/**
	 * Returns the live option list, not a copy, so edits by the caller change this control's
	 * state.
	 */
	public ArrayList<ComboControlField> getAlValues() {
		return alValues;
	}

	public void setAlValues(ArrayList<ComboControlField> alValues) {
		this.alValues = alValues;
	}

	public int getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(int keyboardType) {
		this.keyboardType = keyboardType;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	/**
	 * Each name string below is public static and not final, so any code can reassign it, and
	 * every later reader sees the new text.
	 */
	public static String strFieldOrderIDList = "FieldOrderIDList";

	public static String strIsPassageSystemIntegration = "IsPassageSystemIntegration";
	public static String strIsRequried = "IsRequried";
	public static String strIsFieldExpanded = "IsFieldExpanded";
	public static String strVisibleToWeb = "VisibleToWeb";
	public static String strIsDefalutValue = "IsDefalutValue";

	/**
	 * Short type codes; controlType accepts any string, so matching against these is up to the
	 * code that reads them.
	 */
	public static String strControlTypeCC = "CC";
	public static String strControlTypeATF = "ATF";
	public static String strControlTypeAF = "AF";
	public static String strControlTypeDF = "DF";
	public static String strControlTypeEF = "EF";
	public static String strControlTypeTF = "TF";
	public static String strControlTypeCB = "CB";
	public static String strControlTypeTFWBTN = "TFWBTN";
	public static String strControlTypeTFEF = "TFEF";

	/**
	 * Key names in the same form as controlKey values; the telephone key holds "VisitorPhone", not
	 * "Telephone", so look keys up through these fields rather than by their field names.
	 */
	public static String strControlKeyVisitorCompany = "VisitorCompany";
	public static String strControlKeyEmail = "Email";
	public static String strControlKeyTelephone = "VisitorPhone";
	public static String strControlKeyDepartment = "Department";
	public static String strControlKeyCellphone = "Cellphone";
	public static String strControlKeyCitizenship = "Citizenship";
	public static String strControlKeyCarRegistration = "CarRegistration";
	public static String strControlKeyDescription = "Description";
	public static String strControlKeyLocation = "Location";
	public static String strControlKeyListValue = "ListValue";
	public static String strControlKeyTextValue = "TextValue";
	public static String strControlKeyIDNumber = "IDNumber";
	public static String strControlKeyRcoAccessGroup = "RcoAccessGroup";
	public static String strControlKeyPrebookedTime = "PrebookedTime";
	public static String strControlKeyValidTo = "ValidTo";
	public static String strControlKeyHostName = "HostName";
	public static String strControlKeyHostEmail = "HostEmail";

	public static String strPrebookModel = "PrebookModel";

	/**
	 * Visibility and mandatory names come in pairs, one pair per optional visitor field, from
	 * citizenship through description.
	 */
	public static String strIsCitizenshipVisible = "IsCitizenshipVisible";
	public static String strIsCitizenshipMandatory = "IsCitizenshipMandatory";

	public static String strIsEmailVisible = "IsEmailVisible";
	public static String strIsEmailMandatory = "IsEmailMandatory";

	public static String strIsTelephoneVisible = "IsTelephoneVisible";
	public static String strIsTelephoneMandatory = "IsTelephoneMandatory";

	public static String strIsCellphoneVisible = "IsCellphoneVisible";
	public static String strIsCellphoneMandatory = "IsCellphoneMandatory";

	public static String strIsIDNumberVisible = "IsIDNumberVisible";
	public static String strIsIDNumberMandatory = "IsIDNumberMandatory";

	public static String strIsDepartmentVisible = "IsDepartmentVisible";
	public static String strIsDepartmentMandatory = "IsDepartmentMandatory";

	public static String strIsCarRegistrationNoVisible = "IsCarRegistrationNoVisible";
	public static String strIsCarRegistrationNoMandatory = "IsCarRegistrationNoMandatory";

	public static String strIsLocationVisible = "IsLocationVisible";
	public static String strIsLocationMandatory = "IsLocationMandatory";

	public static String strIsDescriptionVisible = "IsDescriptionVisible";
	public static String strIsDescriptionMandatory = "IsDescriptionMandatory";

	public static String strUserDefinedFieldSettings = "UserDefinedFieldSettings";
	public static String strVisitorFullName = "VisitorFullName";

	public static String strList = "List";
	public static String strValue = "Value";
	public static String strValues = "Values";
	public static String strCompany = "Company";
	public static String strLocation = "Location";
	public static String strLocations = "Locations";
	public static String strLocationName = "LocationName";
	public static String strHosts = "Hosts";
	public static String strFullName = "FullName";
	public static String strId = "ID";
	public static String strName = "Name";
	public static String strData = "data";
	public static String strAccessGroupOfVisitor = "AccessGroupOfVisitor";
	public static String strAccessGroupOfVisitorId = "AccessGroupOfVisitorId";
	public static String strAccessGroupRightsList = "AccessGroupRightsList";

	public static String strIsDefaultValidDaySameDay = "IsDefaultValidDaySameDay";
	public static String strIsAllowUsertoAddHost = "IsAllowUsertoAddHost";
	public static String strVisitorValidToTime = "VisitorValidToTime";

	public static String strWebPrebookFields = "WebPrebookFields";
	public static String strIsAutoFillVisitorAndCompanyAtWeb = "IsAutoFillVisitorAndCompanyAtWeb";
	public static String strIsAutoFillHostAtWeb = "IsAutoFillHostAtWeb";

	public static String strIsDefault = "IsDefault";
	public static String strIsDefaultMaxEndDate = "IsDefaultMaxEndDate";
	public static String strDefaultHourSetting = "DefaultHourSetting";
	public static String strDefaultDaysSetting = "DefaultDaysSetting";
	public static String strDefaultMaxEndDate = "DefaultMaxEndDate";

	public static String strActive = "Active";

	public static String strF1 = "F1";
	public static String strF2 = "F2";
	public static String strF3 = "F3";

	public static String strRcoRCardM5SystemSettinghttpRcoEnable = "RcoRCardM5SystemSettinghttpRcoEnable";

	public static String strForceManualLogOut = "ForceManualLogOut";

	public static String strShowAccessGroupVisitorAtPrebook = "ShowAccessGroupVisitorAtPrebook";
	public static String strVisitorID = "VisitorID";
	public static String strVisitors = "Visitors";
	/**
	 * Same text as strControlKeyHostName, so either field yields the same lookup name.
	 */
	public static String strHostName = "HostName";
	public static String strActivateHideVisitorOnlyShowInManagerAtPrebookWeb = "ActivateHideVisitorOnlyShowInManagerAtPrebookWeb";
	public static String strActivateMultipleLoginFromSameCompanyAtPrebookWeb = "ActivateMultipleLoginFromSameCompanyAtPrebookWeb";

	/**
	 * Same text as strControlKeyRcoAccessGroup; changing one at runtime does not change the other.
	 */
	public static String strRcoAccessGroup = "RcoAccessGroup";

	/**
	 * Rebuilds a control by assigning its private fields directly, in exactly the order
	 * writeToParcel writes them; reading any value out of turn shifts every later value onto the
	 * wrong field.
	 */
	public static final Parcelable.Creator<PreControllers> CREATOR = new Parcelable.Creator<PreControllers>() {
		@Override
		public PreControllers createFromParcel(Parcel in) {
			PreControllers controllers = new PreControllers();
			controllers.id = in.readString();
			controllers.name = in.readString();
			controllers.isRequire = in.readByte() != 0;
			controllers.defaultId = in.readString();
			// The class loader lets the parcel resolve element classes while unmarshalling; the
			// raw list is assigned to the typed field unchecked.
			controllers.alValues = in.readArrayList(ComboControlField.class.getClassLoader());
			controllers.keyboardType = in.readInt();
			controllers.isHide = in.readByte() != 0;
			controllers.controlType = in.readString();
			controllers.controlKey = in.readString();
			controllers.alVisitorDetail = in.readArrayList(VisitorDetail.class
					.getClassLoader());
			return controllers;
		}

		@Override
		public PreControllers[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new PreControllers[size];
		}
	};

	protected PreControllers(Parcel in) {
	}

	/**
	 * Leaves strings and lists null, flags false and keyboardType 0 until setters or CREATOR fill
	 * them.
	 */
	public PreControllers() {
		super();
	}

	@Override
	public int describeContents() {
		// Zero declares that no special objects such as file descriptors are in the written data.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeByte((byte) (isRequire ? 1 : 0));
		dest.writeString(defaultId);
		// A null list is written as a marker that reads back as null, so callers need not swap
		// null for an empty list first.
		dest.writeList(alValues);
		dest.writeInt(keyboardType);
		dest.writeByte((byte) (isHide ? 1 : 0));
		dest.writeString(controlType);
		dest.writeString(controlKey);
		dest.writeList(alVisitorDetail);
	}

}
