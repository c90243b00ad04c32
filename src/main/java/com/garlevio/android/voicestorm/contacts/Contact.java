/*
 * Holds one contact from a mobile contact import: its email and names as SpannableString, the
 * merge result and the source, plus the UI flags checked and selected. It can travel in a Parcel.
 * writeToParcel and the Parcel constructor handle the three text fields, then the result name,
 * then the source, in the same order. checked and selected are not parceled, so a contact rebuilt
 * from a Parcel has both set to false.
 */
package com.garlevio.android.voicestorm.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactImport;

public class Contact implements Parcelable {
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Keeps null as null instead of wrapping it, so missing import fields stay null.
     */
    private static SpannableString toSpannable(CharSequence value) {
        return value == null ? null : new SpannableString(value);
    }

    public String source;
    public SpannableString email, firstName, lastName;
    public DsApiEnums.MergedContactResultEnum result;
    public boolean checked, selected;

    public Contact(DsApiPrivateMobileContactImport contactImport, String source) {
        this.email = toSpannable(contactImport.email);
        this.firstName = toSpannable(contactImport.firstName);
        this.lastName = toSpannable(contactImport.lastName);
        this.result = contactImport.getResult();
        this.source = source;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Contact{");
        // Null names or email are appended as the text "null".
        sb.append(firstName).append(" ").append(lastName);
        sb.append(", ").append(email);
        sb.append(", ").append(result);
        sb.append(", ").append(checked ? "Checked" : "Not checked");
        sb.append("}");
        return sb.toString();
    }

    protected Contact(Parcel in) {
        // Must read in exactly the order writeToParcel writes; reordering either side shifts every
        // later field.
        email = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        firstName = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        lastName = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        String resultString = in.readString();
        // A null or empty string leaves result null, which matches the null written for a missing
        // result.
        if (!TextUtils.isEmpty(resultString)) {
            result = DsApiEnums.MergedContactResultEnum.valueOf(resultString);
        }
        source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(email, dest, flags);
        TextUtils.writeToParcel(firstName, dest, flags);
        TextUtils.writeToParcel(lastName, dest, flags);
        // The enum is stored by name and restored with valueOf on the read side.
        dest.writeString(result == null ? null : result.name());
        dest.writeString(source);
    }
}
