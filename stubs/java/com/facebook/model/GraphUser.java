// Stand-in for the Facebook SDK's GraphUser, not served by any registry: a signed-in profile or one
// of its friends, as given to Session.signIn by a test or a try.
package com.facebook.model;

public class GraphUser {

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String birthday;
	private final String email;

	/** birthday as MM/dd/yyyy (or null) */
	public GraphUser(String id, String firstName, String lastName, String birthday, String email) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthday = birthday;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return firstName == null ? lastName : lastName == null ? firstName : firstName + " " + lastName;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Only "email" gives a value here; the SDK's GraphUser gives any field of the profile's data.
	 */
	public Object getProperty(String name) {
		return "email".equals(name) ? email : null;
	}
}
