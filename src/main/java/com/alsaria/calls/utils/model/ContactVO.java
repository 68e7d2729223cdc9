/*
 * Mutable holder for one contact's name, number, ID, lookup key and photo URI.
 */
package com.alsaria.calls.utils.model;

public class ContactVO {

	public String name;
	public String phoneNumber;
	public Long ID;
	public String lookupKey;
	public String photoUri;
}
