/*
 * Wraps the onboarding network calls: fetching cities, signing in, signing up and fetching a
 * featured beacon holder. Each returns an Observable subscribed on the io scheduler. Only
 * fetchFeatureHolder also switches delivery to the main thread; the other calls leave that to the
 * caller. Sign-in and sign-up use citySubdomain and the session user's apiToken, while the feature
 * holder uses the token passed in.
 */
package org.valvolor.app.Activities.OnboardingView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.City
import org.valvolor.api.Models.SignInData
import org.valvolor.api.Models.SignInUser
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

/**
 * citySubdomain is mutable, so a selection made after construction applies to later calls.
 */
class OnboardingRepository(userSessionData: User, var citySubdomain: String = "") : BaseRepository(userSessionData, citySubdomain) {

    fun fetchCities(): Observable<List<City>> {
        return Services.apiService.getCities().subscribeOn(Schedulers.io())
    }

    fun signInOAuth(user: SignInUser): Observable<User> {
        return Services.getAPIv3Service(citySubdomain, userSessionData.apiToken)
                .userSignIn(SignInData(user))
                .subscribeOn(Schedulers.io())
    }

    fun signInCitygoer(user: SignInUser): Observable<User> {
        return Services.getAPIv3Service(citySubdomain, userSessionData.apiToken)
                .userSignIn(SignInData(user.email, user.password, user.firstName, user.lastName))
                .subscribeOn(Schedulers.io())
    }

    fun signUpUser(userType: String, user: SignInUser): Observable<User> {
        val form = SignInData(user)
        // "NON_PROFIT" and "MERCHANT" get their own registration calls; any other type, such as
        // "SAMARITAN", uses userSignUp.
        return when (userType) {
            "NON_PROFIT" -> Services.getAPIv3Service(citySubdomain, userSessionData.apiToken)
                    .registerNonprofit(form).subscribeOn(Schedulers.io())
            "MERCHANT" -> Services.getAPIv3Service(citySubdomain, userSessionData.apiToken)
                    .registerMerchant(form).subscribeOn(Schedulers.io())
            else -> Services.getAPIv3Service(citySubdomain, userSessionData.apiToken)
                    .userSignUp(form).subscribeOn(Schedulers.io())
        }
    }

    fun fetchFeatureHolder(sessionToken: String): Observable<BeaconHolder> {
        return Services.getAPIv3Service(citySubdomain, sessionToken)
                .getFeaturedBeaconHolder(sessionToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
