package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a list or autocomplete field: its id, its label and whether it is preselected.
 * Parcelled as an element of PreControllers' value list.
 */
public class ComboControlField implements Parcelable {

    private String id, name;
    private boolean isDefault;

    public static final Parcelable.Creator<ComboControlField> CREATOR = new Parcelable.Creator<ComboControlField>() {
        public ComboControlField createFromParcel(Parcel in) {
            // Reads must follow writeToParcel order: id, name, isDefault.
            ComboControlField comboControlField = new ComboControlField();
            comboControlField.id = in.readString();
            comboControlField.name = in.readString();
            comboControlField.isDefault = in.readByte() != 0;
            return comboControlField;
        }

        public ComboControlField[] newArray(int size) {
            return new ComboControlField[size];
        }
    };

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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }
}
