/*
 * A plain serializable holder of a customer's identity, contact details, token, and guest and card
 * flags, with no behaviour of its own.
 */
package com.lorlalin.core.api.model;

import java.io.Serializable;

/**
 * Customer State Model
 *
 */
final class CustomerState implements Serializable {
	private static final long serialVersionUID = 0L;

	int mId;

	String mFirstName;

	String mLastName;

	String mEmail;

	String mPhone;

	String mAvatarUrl;

	String mExternalId;

	String mToken;

	boolean mGuest;

	boolean mHasCardInVaultFlag;
}
