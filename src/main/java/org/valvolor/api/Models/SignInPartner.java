/*
 * SignInUser with two extra sign-in fields, organization_name and phone_number, serialized
 * alongside the inherited ones.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class SignInPartner extends SignInUser {

    @SerializedName("organization_name")
    String organizationName;
    @SerializedName("phone_number")
    String phoneNumber;

    public SignInPartner(String email, String password, String firstName, String lastName, String organizationName, String phoneNumber) {
        super(email, password, firstName, lastName);
        this.organizationName = organizationName;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Leaves organizationName and phoneNumber null; set them afterwards if the request needs them.
     */
    public SignInPartner(String email, String password, String firstName, String lastName) {
        super(email, password, firstName, lastName);
    }

    /**
     * Starts every field, inherited ones included, as an empty string rather than null, so the
     * object can be filled in step by step through the setters.
     */
    public SignInPartner() {
        super("", "", "", "");
        this.organizationName = "";
        this.phoneNumber = "";
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
