/*
 * Holds one history line as a log text and a time stamp string and copies both through an Android
 * Parcel, logText first and timeStamp second in writeToParcel and in CREATOR alike; EmergencyList
 * carries a list of these.
 */
package com.velrevik.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryList implements Parcelable{

    private String logText;
    private String timeStamp ;

    /**
     * Key text for the two fields; the parcel code here does not read it.
     */
    public static String strLogText = "LogText";
    public static String strTimeStamp = "TimeStamp";

    public static final Parcelable.Creator<HistoryList> CREATOR
            = new Parcelable.Creator<HistoryList>() {
        public HistoryList createFromParcel(Parcel in) {

            HistoryList historyList = new HistoryList();
            // Must stay in writeToParcel's order: logText, then timeStamp.
            historyList.logText =   in.readString();
            historyList.timeStamp = in.readString();

            return historyList;
        }

        public HistoryList[] newArray(int size) {
            return new HistoryList[size];
        }
    };

    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    protected HistoryList(Parcel in) {
    }

    /**
     * Empty Constructors
     */
    public HistoryList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(logText);
        destination.writeString(timeStamp);
    }
}
