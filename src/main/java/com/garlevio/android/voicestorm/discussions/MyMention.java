/*
 * Represents a user who can be mentioned in the spyglass mentions editor, carrying the user id,
 * display name and optional avatar images, and renders the mention as '@' followed by the name.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.util.Map;

// First, implement the Mentionable interface with your own data class.
//  Implement getSuggestiblePrimaryText() to provide the name, and getDeleteStyle() to set a deletion style.
public class MyMention implements Mentionable {

	private long userId;
	private String name;
	private Map<String, DsApiImageInfo> images;


	public MyMention(long userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public MyMention(Parcel source) {
		userId = source.readLong();
		name = source.readString();
	}

	public MyMention(long userId, String name, Map<String, DsApiImageInfo> images) {
		this(userId, name);
		this.images = images;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, DsApiImageInfo> getImages()
	{
		return images;
	}

	@Override
	public int getSuggestibleId()
	{
		// Narrows the long user id to int, so ids beyond the int range keep only their low 32
		// bits.
		return (int) userId;
	}

	@Override
	public String getSuggestiblePrimaryText()
	{
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags) {
		// Only the id and name are written, so a copy rebuilt through CREATOR has null images; the
		// reads in the Parcel constructor must follow this write order.
		destination.writeLong(userId);
		destination.writeString(name);
	}

	public static final Parcelable.Creator<MyMention> CREATOR = new Parcelable.Creator<MyMention>() {
		@Override
		public MyMention createFromParcel(Parcel source) {
			return new MyMention(source);
		}

		@Override
		public MyMention[] newArray(int size) {
			return new MyMention[size];
		}
	};

	@NonNull
	@Override
	public String getTextForDisplayMode(Mentionable.MentionDisplayMode format) {
		String ret = "";
		switch (format) {
			case FULL:
				ret = Character.toString('@') + name;
				break;

			case PARTIAL:
				// Cuts at the first space: 'Ann Lee' gives '@Ann', while a name with no space
				// yields an empty string.
				int lastSpace = name.indexOf(' ');
				if (lastSpace != -1) {
					ret = Character.toString('@') + name.substring(0, lastSpace);
				}
				break;
		}

		return ret;
	}

	@Override
	public Mentionable.MentionDeleteStyle getDeleteStyle() {
		return Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE;
	}
}
