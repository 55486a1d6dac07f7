/*
 * Drives a multi-step sign-up and sign-in form. The view writes the plain string fields and calls
 * the validate methods, which publish per-field validity flags and one shared error. nextStep and
 * previousStep only propose a step in nextFormStep, bounded by the mode in emailViewType and by
 * userType, and they read currentFormStep as the starting point. submitForm picks sign-up, email
 * sign-in or OAuth sign-in from emailViewType; each goes through the repository, fetches a feature
 * holder for new users, and publishes the result in signedInUser on the main thread. Every
 * subscription is added to disposables, and failures end in the inherited error handling.
 */
package org.valvolor.app.Activities.OnboardingView

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.City
import org.valvolor.api.Models.SignInPartner
import org.valvolor.api.Models.SignInUser
import org.valvolor.api.Models.User
import org.valvolor.api.NetworkRequestError
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseViewModel

/**
 * userType defaults to SAMARITAN. It decides which registration model signUp builds, how many
 * steps registration allows, and whether a phone number is needed before emailPhoneSet turns true.
 */
class OnboardingViewModel(userSessionData : User, val userType : String = SAMARITAN) : BaseViewModel(userSessionData) {
    companion object
    {
        const val REGISTRATION_TYPE = "REGISTRATION_TYPE"
        const val OAUTH_LOGIN_TYPE = "OAUTH_LOGIN_TYPE"
        const val EMAIL_LOGIN_TYPE = "EMAIL_LOGIN_TYPE"
        // The step numbers do not follow declaration order: city selection is 1 and sits between
        // the intro (0) and the three auth steps (2 to 4).
        const val INTRO_STEP = 0
        const val AUTH_1_STEP = 2
        const val AUTH_2_STEP = 3
        const val AUTH_3_STEP = 4
        const val CITY_SELECTION_STEP = 1
        const val SAMARITAN = "SAMARITAN"
        const val MERCHANT = "MERCHANT"
        const val NON_PROFIT = "NON_PROFIT"
        const val PARTNER = "PARTNER"
    }
    private val repository = OnboardingRepository(userSessionData)
    var featureHolder : BeaconHolder? = null
    /**
     * Built by signUp or signIn. signInOAuth reads it with a non-null assertion, so for OAuth it
     * must already have been assigned through this public property before submitForm.
     */
    var userAuthData : SignInUser? = null
    var animationHasEnded = false
    /**
     * Shown before loadData finishes; loadData replaces it with one fixed entry followed by the
     * fetched cities.
     */
    val cities = MutableLiveData(arrayListOf(
        City("Seattle", ""),
        City("Orange County", "orange-county"),
    ))
    /**
     * Chooses both the submit path and the step limit; its initial value makes registration the
     * default mode.
     */
    val emailViewType = MutableLiveData(REGISTRATION_TYPE)
    /**
     * Each flag starts false, so a field counts as invalid until its validator has run.
     * emailPhoneSet reads emailValid and phoneValid with !!, which relies on these non-null
     * initial values.
     */
    val userFirstNameValid = MutableLiveData(false)
    val userLastNameValid = MutableLiveData(false)
    val emailValid = MutableLiveData(false)
    val phoneValid = MutableLiveData(false)
    val emailPhoneSet = MutableLiveData(false)
    val passwordValid = MutableLiveData(false)
    val organizationNameValid = MutableLiveData(false)
    val organizationTypeValid = MutableLiveData(false)
    val citiesLoaded = MutableLiveData(false)
    /**
     * Both start at the intro step; the !! reads in nextStep and previousStep need them to stay
     * non-null.
     */
    val currentFormStep = MutableLiveData(0)
    val nextFormStep = MutableLiveData(0)
    var firstName : String = ""
    var lastName : String = ""
    var email : String = ""
    var phoneNumber : String = ""
    var password : String = ""
    var passwordConfirmation = ""
    var organizationName : String = ""
    var organizationType : String = ""
    val signedInUser = MutableLiveData<User>()

    fun setSelectedSubdomain(subdomain: String){
        repository.citySubdomain = subdomain
    }

    override fun loadData() {
        // Set false before the request and true on both success and failure, so anything bound to
        // it leaves the loading state in either case.
        citiesLoaded.value = false
        val dis = repository.fetchCities()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                citiesLoaded.value = true
                // The fixed entry with the empty subdomain always comes first; for example, a
                // fetched list of two cities yields three entries.
                cities.value = (arrayListOf(
                    City("Seattle", ""),
                ) + list) as ArrayList<City>
            }){
                citiesLoaded.value = true
                handleError(it)
            }
        disposables.add(dis)
    }

    fun validateFirstName(showError : Boolean = false) : Boolean
    {
        var returnVal : String
        val alphaExp = Regex(pattern = """[a-zA-Z]+""")
        val numExp = Regex(pattern = """\d+""")
        // Valid only when the name has at least one ASCII letter and no digit anywhere: "Ann"
        // passes, while "Ann2" and "" get the message.
        returnVal = if(alphaExp.containsMatchIn(firstName) && !numExp.containsMatchIn(firstName))
        {
            if(firstName.isBlank())
                "Please include only letters in your first name."
            else
                ""
        }
        else
            "Please include only letters in your first name."
        // Writes the shared error even on success: null clears a message left by an earlier failed
        // check. With showError false, nothing is shown even on failure.
        error.value = if(returnVal.isNotBlank() && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null
        val results = returnVal.isBlank()
        userFirstNameValid.value = results
        return results
    }

    fun validateLastName(showError : Boolean = false) : Boolean
    {
        var returnVal : String
        val alphaExp = Regex(pattern = """[a-zA-Z]+""")
        val numExp = Regex(pattern = """\d+""")
        // Same rule as the first name. "O'Neil" passes because only a letter must be present and
        // no digit; other characters are not rejected.
        returnVal = if(alphaExp.containsMatchIn(lastName) && !numExp.containsMatchIn(lastName))
        {
            if(lastName.isBlank())
                "Please enter your last name."
            else
                ""
        }
        else
            "Please include only letters in your last name."
        error.value = if(returnVal.isNotBlank() && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null
        val results = returnVal.isBlank()
        userLastNameValid.value = results
        return results
    }

    fun validateEmailAddress(isRegistration : Boolean = true, showError: Boolean = false) : Boolean
    {
        var returnVal : String = ""
        // The domain part must contain at least one dot, so an address like name@example fails the
        // pattern.
        val emailPattern = Regex(pattern = """^[\w-\.]+@([\w-]+\.)+[\w-]+$""")
        returnVal = if(email.isBlank())
        {
            "Please enter your email address."
        }
        else if(!emailPattern.containsMatchIn(email))
        {
            "Please enter your email address in format: yourname@example.com"
        }
        else
        {
            ""
        }
        val valid = returnVal.isBlank()
        emailValid.value = valid
        error.value = if(!valid && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null
        // Recomputed after every email check so the combined flag follows the latest emailValid.
        emailPhoneSet(isRegistration)
        return returnVal.isBlank()
    }

    fun validPhoneNumber(isRegistration: Boolean = true, showError: Boolean = false) : Boolean
    {
        var returnVal : String = ""
        val phonePattern = Regex("""\d{10}""")
        // Only exactly ten characters that are all digits pass, e.g. 0123456789; a formatted
        // number such as 012-345-6789 fails on length.
        returnVal = if(phoneNumber.length == 10 && phonePattern.containsMatchIn(phoneNumber)){
            if (phoneNumber.isBlank())
                "Please enter your phone number."
            else ""
        }else{
            "Please enter your phone number in 10-digit format."
        }
        val valid = returnVal.isBlank()
        phoneValid.value = valid
        error.value = if(!valid && showError) SamaritanErrorBuilder()
                .setMessage(returnVal)
                .setDisplayMessage(returnVal)
                .setShouldReport(false)
                .build() else null
        emailPhoneSet(isRegistration)
        return valid
    }

    private fun emailPhoneSet(isRegistration: Boolean = true){
        // True when the email is valid and one more condition holds: userType is SAMARITAN, or
        // this is not a registration, or the phone is valid. For example, a PARTNER registering
        // with a valid email but an invalid phone gets false.
        emailPhoneSet.value = if(emailValid.value!!)
        {
            userType == SAMARITAN || !isRegistration || phoneValid.value!!
        }
        else
        {
            false
        }
    }

    fun validatePassword(isRegistration: Boolean = true, showError: Boolean = false) : Boolean
    {
        // The checks run in order, so the first failing rule gives the message. The confirmation
        // is compared only during registration, so sign-in accepts any password of 8 or more
        // characters.
        val returnVal : String = when {
            password.isBlank() -> {
                "Please enter a password (min 8 characters)."
            }
            password.length < 8 -> {
                "Your password must be  at least 8 characters long."
            }
            password != passwordConfirmation && isRegistration -> {
                "Both password and password confirmation should be equal"
            }
            else -> {
                ""
            }
        }
        val valid = returnVal.isBlank()
        passwordValid.value = valid

        error.value = if(!valid && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null

        return valid
    }

    fun validateOrgName(showError: Boolean) : Boolean
    {
        var returnVal : String = ""
        // Only blankness is checked; any non-blank text, digits included, passes.
        if(organizationName.isBlank())
            returnVal = "Please enter your organization name."

        val valid = returnVal.isBlank()
        error.value = if(!valid && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null
        organizationNameValid.value = valid
        return valid
    }

    fun validateOrgType(showError: Boolean = false) : Boolean
    {
        val returnVal : String

        // Only checks that some type is set; the value is not compared with MERCHANT or NON_PROFIT
        // here.
        returnVal = if(organizationType.isBlank())
            "Please indicate whether you're a partnered merchant or nonprofit. If neither, download \"Samaritan\" through your app store and create a samaritan account there :)"
        else
            ""

        val valid = returnVal.isBlank()
        error.value = if(!valid && showError) SamaritanErrorBuilder()
            .setMessage(returnVal)
            .setDisplayMessage(returnVal)
            .setShouldReport(false)
            .build() else null
        organizationTypeValid.value = valid
        return valid
    }

    fun nextStep()
    {
        //REG - 4; OAUTH - 2; login - 3;
        val maxForm = when {
            // Highest step allowed per mode: OAuth stops at 2, email sign-in at 3, samaritan
            // registration at 4 and partner registration at 5. Any other combination, such as
            // registration with MERCHANT as userType, stops at 4.
            emailViewType.value!! == OAUTH_LOGIN_TYPE -> AUTH_1_STEP
            emailViewType.value!! == REGISTRATION_TYPE && userType == SAMARITAN -> AUTH_3_STEP
            emailViewType.value!! == REGISTRATION_TYPE && userType == PARTNER -> 5
            emailViewType.value!! == EMAIL_LOGIN_TYPE -> AUTH_2_STEP
            else -> AUTH_3_STEP

        }
        // This class never writes currentFormStep, so repeated calls propose the same step until
        // something else updates it. Example: at step 3 in email sign-in mode, 4 exceeds the limit
        // of 3, so nextFormStep is set to 3.
        nextFormStep.value = if(currentFormStep.value!! + 1 <= maxForm)
            currentFormStep.value!! + 1
        else
            currentFormStep.value
    }

    fun previousStep()
    {
        // Clamped at the intro step: from 0 it stays 0.
        nextFormStep.value = if(currentFormStep.value!! - 1 >= 0)
            currentFormStep.value!! - 1
        else
            currentFormStep.value
    }

    fun initAtCitySelection()
    {
        // Jumps straight to step 1 whatever the current step or mode.
        nextFormStep.value = CITY_SELECTION_STEP
    }

    fun resetFormStep()
    {
        nextFormStep.value = INTRO_STEP
    }

    fun submitForm()
    {
        // Set before dispatch, and each request path clears it when it completes. An emailViewType
        // outside the three modes starts no request.
        isLoading = true
        when(emailViewType.value)
        {
            REGISTRATION_TYPE ->
            {
                signUp()
            }
            OAUTH_LOGIN_TYPE ->
            {
                signInOAuth()
            }
            EMAIL_LOGIN_TYPE ->
            {
                signIn()
            }
        }
        Log.d("ONBOARDING", "SENDING REGISTRATION REQUEST")
    }

    private fun signUp()
    {
        // Partners also send the organization name and phone number. SignInPartner is stored in
        // the SignInUser-typed field, so the repository receives it as a SignInUser.
        userAuthData = if(userType == PARTNER)
        {
            SignInPartner(
                email,
                password,
                firstName,
                lastName,
                organizationName,
                phoneNumber
            )
        } else
        {
            SignInUser(
                emailAddress = email,
                password = password,
                firstName = firstName,
                lastName = lastName
            )
        }
        // Organization type sent with sign-up: the chosen organizationType for partners and
        // SAMARITAN for everyone else.
        val tempOrgType = if (userType == PARTNER) organizationType else SAMARITAN
        // flatMap chains the feature holder fetch after sign-up, so signedInUser is set only once
        // both calls have finished; a failure in either reaches the error callback.
        val dis = repository.signUpUser(tempOrgType, userAuthData!!).flatMap {
            fetchFeatureHolder(it)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isLoading = false
                val (user, featureHolder) = it
                this.featureHolder = featureHolder
                signedInUser.value = user
            }){ err ->
                isLoading = false
                // Sign-up errors go straight to the inherited handler, without the 401 mapping
                // that sign-in uses.
                handleError(err)
            }
        disposables.add(dis)
    }

    private fun signIn()
    {
        // The name fields are copied from the form even for sign-in, where they may still be
        // empty.
        userAuthData = SignInUser(
            emailAddress = email,
            password = password,
            firstName = firstName,
            lastName = lastName
        )
        val dis = repository.signInCitygoer(userAuthData!!).flatMap { user ->
            fetchFeatureHolder(user)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            isLoading = false
            val (user, featureHolder) = it
            this.featureHolder = featureHolder
            signedInUser.value = user
        }){ err ->
            handleSignInError(err)
        }
        disposables.add(dis)
    }

    private fun signInOAuth()
    {
        // Unlike the other two paths, this one does not build userAuthData itself and uses
        // whatever was assigned before submit.
        val dis = repository.signInOAuth(userAuthData!!).flatMap { user ->
            fetchFeatureHolder(user)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            isLoading = false
            val (user, featureHolder) = it
            this.featureHolder = featureHolder
            signedInUser.value = user
        }){ err ->
            handleSignInError(err)
        }
        disposables.add(dis)
    }

    private fun fetchFeatureHolder(user: User): Observable<Pair<User, BeaconHolder?>> {
        // Only new users trigger a second request. A returning user yields (user, null) at once,
        // so featureHolder is then overwritten with null.
        return if (user.isNewUser) {
            repository.fetchFeatureHolder(user.sessionToken).flatMap{
                Observable.just(Pair(user, it))
            }
        } else {
            Observable.just(Pair(user, null))
        }
    }

    private fun handleSignInError(err: Throwable) {
        isLoading = false
        // A 401 maps to the wrong-credentials message and any other network status to a generic
        // failure message; errors that are not network errors fall back to handleError.
        if (err is NetworkRequestError) {
            val errMsg =
                if (err.status == 401) "Sorry, that email or password is incorrect. Please try again."
                else "Whoops! Your sign-in was unsuccessful due to technical difficulties on our end. Please try again, and reach out to support@helpdesk.example if this error persists."
            error.value = SamaritanErrorBuilder()
                .setMessage(errMsg)
                .setDisplayMessage(errMsg)
                .setShouldReport(false)
                .build()
        }
        else
            handleError(err)
    }
}
