/*
 * Holds one signed-in social profile, whose network is tagged as FACEBOOK or TWITTER, and carries
 * it between Android components as a Parcelable. getTwitterInstance fills a profile from the
 * authenticated Twitter account. writeToParcel and CREATOR.createFromParcel move the nine fields
 * through a Parcel, and both must keep the same field order.
 */
package com.lorlalin.core.social;

import android.os.Parcel;
import android.os.Parcelable;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class SocialUser implements Parcelable {

	/**
	 * Values stored in mSocialNetwork to tell which network produced the profile.
	 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;

	private String mId;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mBirthDay;
	private String mAccessToken;
	private String mProfileImageUrl;
	/**
	 * All friend ids held in one String rather than a list.
	 */
	private String mFriendsIDs;
	private int mSocialNetwork;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getBirthDay() {
		return mBirthDay;
	}

	public void setBirthDay(String birthDay) {
		this.mBirthDay = birthDay;
	}

	public String getFriendsIDs() {
		return mFriendsIDs;
	}

	public void setFriendsIDs(String friendsIDs) {
		this.mFriendsIDs = friendsIDs;
	}

	public int getSocialNetwork() {
		return mSocialNetwork;
	}

	public void setSocialNetwork(int socialNetwork) {
		this.mSocialNetwork = socialNetwork;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public String getProfileImageUrl() {
		return mProfileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.mProfileImageUrl = profileImageUrl;
	}

	// Parcelling Part
	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	/**
	 * Loads the account that owns the Twitter client's credentials, since getId is that account's
	 * id. A name is split at its first space, and the last name keeps that space: "Ada Lovelace"
	 * gives "Ada" and " Lovelace". A name without a space gets " " as its last name. Email,
	 * birthday and friend ids are never set here. On a TwitterException the trace is printed and
	 * the profile comes back with only the fields set before the failure.
	 */
	public static SocialUser getTwitterInstance(Twitter twitter) {
		SocialUser socialUser = new SocialUser();
		try {
			User user = twitter.showUser(twitter.getId());
			socialUser.setId(String.valueOf(user.getId()));
			String name = user.getName();
			if (name.indexOf(' ') != -1) {
				socialUser.setFirstName(name.substring(0, name.indexOf(' ')));
				socialUser.setLastName(name.substring(name.indexOf(' ')));
			} else {
				socialUser.setFirstName(name);
				socialUser.setLastName(" ");
			}
			socialUser.setSocialNetwork(SocialUser.TWITTER);
			socialUser.setProfileImageUrl(user.getBiggerProfileImageURL());
			socialUser.setAccessToken(twitter.getOAuthAccessToken().toString());
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return socialUser;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the read order in createFromParcel; reordering either side shifts
		// every later field into the wrong setter.
		dest.writeString(this.mId);
		dest.writeString(this.mFirstName);
		dest.writeString(this.mLastName);
		dest.writeString(this.mEmail);
		dest.writeString(this.mBirthDay);
		dest.writeString(this.mAccessToken);
		dest.writeString(this.mProfileImageUrl);
		dest.writeString(this.mFriendsIDs);
		dest.writeInt(this.mSocialNetwork);
	}

	/**
	 * Rebuilds a profile by reading the fields back in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<SocialUser> CREATOR = new Parcelable.Creator<SocialUser>() {

		@Override
		public SocialUser createFromParcel(Parcel source) {
			SocialUser socialUser = new SocialUser();
			socialUser.setId(source.readString());
			socialUser.setFirstName(source.readString());
			socialUser.setLastName(source.readString());
			socialUser.setEmail(source.readString());
			socialUser.setBirthDay(source.readString());
			socialUser.setAccessToken(source.readString());
			socialUser.setProfileImageUrl(source.readString());
			socialUser.setFriendsIDs(source.readString());
			socialUser.setSocialNetwork(source.readInt());
			return socialUser;
		}

		@Override
		public SocialUser[] newArray(int size) {
			return new SocialUser[size];
		}
	};

}
