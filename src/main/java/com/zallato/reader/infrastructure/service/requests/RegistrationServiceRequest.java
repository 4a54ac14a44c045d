/*
 * Carries a full profile as plain fields: the account name and password, three name parts, gender,
 * postal address parts, two phone numbers, birth date and e-mail. Each setter stores its value
 * unchanged with no checks, so any string left unset stays null. Birthdate is a plain String, so
 * its format is whatever the caller passes in.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of register, with the full profile.
 */
public class RegistrationServiceRequest extends BaseServiceRequest {
	private String username;
	private String password;
	private String firstName;
	private String middleName;
	private String lastName;
	/**
	 * The only int among the profile fields; it stays 0 when never set.
	 */
	private int gender;
	private String country;
	private String state;
	private String city;
	private String zipCode;
	private String telephone;
	private String cellphone;
	private String birthdate;
	private String address;
	private String email;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
