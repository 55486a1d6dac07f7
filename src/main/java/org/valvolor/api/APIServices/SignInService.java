package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * All four calls send the same SignInData body and return User, differing only in path. None of
 * them takes a session token parameter.
 */
public interface SignInService {

    /**
     * Signs in a merchant to the API
     */
    @POST("/api/v2/merchants/sign_in")
    Observable<Response<User>> merchantSignIn(@Body SignInData data);

    /**
     * Signs in the user to the API
     */
    @POST("/api/v2/users/sign_in")
    Observable<Response<User>> userSignIn(@Body SignInData data);

    /**
     * Signs in a nonprofit to the API
     */
    @POST("/api/v2/non_profit/sign_in")
    Observable<Response<User>> nonprofitSignIn(@Body SignInData data);

    /**
     * Signs up the user to the API
     */
    @POST("/api/v2/users/sign_up")
    Observable<Response<User>> userSignUp(@Body SignInData data);

}
