/*
 * Profile data for one user: name, picture URL, gender, address parts, country name and numeric
 * country id, phone, birthday, email and time zone. Birthday, phone and zip code are kept as plain
 * strings, and every setter stores its value as given, with no parsing or checks.
 */
package com.selvomex.camip.models;

public class User {
	
	/**
	 * id and CountryId are ints and default to 0 when never set; every String field defaults to
	 * null.
	 */
	private int id;
	private String firsName;
	private String lastName;
	private String img_url;
	private String gender;
	private String Town;
	private String Country;
	private String PhoneNumber;

	private String ZipCode;
	/**
	 * Numeric country id kept next to the Country name; nothing in this class keeps the two
	 * consistent.
	 */
	private int CountryId;
	private String Adress;
	private String Birthday;
	private String Email;	
	private String Timezone;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFirsName() {
		return firsName;
	}
	public void setFirsName(String firsName) {
		this.firsName = firsName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getTown() {
		return Town;
	}
	public void setTown(String town) {
		Town = town;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}
	public int getCountryId() {
		return CountryId;
	}
	public void setCountryId(int countryId) {
		CountryId = countryId;
	}
	public String getAdress() {
		return Adress;
	}
	public void setAdress(String adress) {
		Adress = adress;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getTimezone() {
		return Timezone;
	}
	public void setTimezone(String timezone) {
		Timezone = timezone;
	}
	/**
	 * Lists all fourteen fields in declaration order as name=value, printing unset strings as
	 * null, so a new instance begins "User [id=0, firsName=null, lastName=null".
	 */
	@Override
	public String toString() {
		return "User [id=" + id + ", firsName=" + firsName + ", lastName="
				+ lastName + ", img_url=" + img_url + ", gender=" + gender
				+ ", Town=" + Town + ", Country=" + Country + ", PhoneNumber="
				+ PhoneNumber + ", ZipCode=" + ZipCode + ", CountryId="
				+ CountryId + ", Adress=" + Adress + ", Birthday=" + Birthday
				+ ", Email=" + Email + ", Timezone=" + Timezone + "]";
	}
	

	
	
	
	

}
