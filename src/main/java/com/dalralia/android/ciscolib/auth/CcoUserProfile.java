/*
 * Holds a signed-in user's profile as plain public fields with no logic of its own; whatever fills
 * it sets the fields directly, and any field not set stays null.
 */
package com.dalralia.android.ciscolib.auth;

import java.util.List;

/**
 * The CCO user profile that UserProfileHandler reads from the profile service's reply.
 */
public class CcoUserProfile
{
	public String firstName;
	public String lastName;
	public String userId;
	public String userType;
	public String company;
	public String street;
	public String street2;
	public String city;
	public String state;
	public String country;
	public String postalCode;
	public String phone;
	public String email;
	public String jobTitle;
	/**
	 * Both id lists start as null; no empty list or copy is made here.
	 */
	public List<String> priceListIds;
	public List<String> billToIds;

	/** The CCO ID: the profile's user id. */
	public String ciscoId;
	/** Address lines; the profile's street lines fill the first two. */
	public String address1;
	public String address2;
	public String address3;
}
