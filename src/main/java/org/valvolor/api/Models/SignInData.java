/*
 * Request body that nests a SignInUser under the "user" key, so Gson writes it as {"user": {...}}.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class SignInData {

    @SerializedName("user")
    private SignInUser user;

    public SignInData(SignInUser userObj) {
        this.user = userObj;
    }

    /**
     * Builds the nested user from the four credential fields.
     */
    public SignInData(String email, String password, String firstName, String lastName) {
        this.user = new SignInUser(email, password, firstName, lastName);
    }

    public SignInUser getUser() {
        return user;
    }

    public void setUser(SignInUser user) {
        this.user = user;
    }
}
