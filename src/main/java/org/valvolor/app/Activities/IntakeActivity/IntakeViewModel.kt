/*
 * Drives a multi-step client intake wizard whose position is the integer currentStep, from
 * BEACON_SELECTION_STEP (0) to INTAKE_FINISHED_STEP (5), and gathers the form state for each step:
 * chosen beacon, picture, name, bio, contact details, skills, SDOH slider answers, goals and
 * needs. loadData starts the skills and SDOH-question requests in parallel, and loadedFlags keeps
 * the loading state on until both have reported. submitForm copies the collected state into
 * intakeRequestData and submits it through the repository. It then chains an initial touchpoint
 * request built from the SDOH answers, goals and needs, and jumps to the finished step on success.
 * selectProfile should run before setPictureUri or changeSelectedSkills, because both key their
 * per-beacon maps by beaconID.value.
 */
package org.valvolor.app.Activities.IntakeActivity

import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HomelessSkillsAttribute
import org.valvolor.api.Models.IntakeRequestData
import org.valvolor.api.Models.IntakeRequestDataWrapper
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.SkillAttributes
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem.NearbyBeacon
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicator
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.ButtonAchievable
import org.valvolor.app.Utils.AppFlavorController
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import org.json.JSONArray
import org.json.JSONObject

class IntakeViewModel(
  private val repository: IntakeRepository,
  userSessionData: User
) : BaseViewModel(userSessionData) {

  val TAG = "BEACON SELECTION"
  var profileName: String = ""
  /**
   * Starts out holding the companion's GOAL_DEFAULT_SUGGESTIONS list object itself, so in-place
   * edits to this value also change that shared list.
   */
  val goalSuggestions = MutableLiveData<ArrayList<String>>(GOAL_DEFAULT_SUGGESTIONS)
  /**
   * Read by submitForm to split skills into existing ids and new named skills;
   * changeSelectedSkills removes same-name duplicates from this list in place.
   */
  var selectedSkillList = MutableLiveData<ArrayList<Skill>>(arrayListOf())
  var updatedBeaconHolder = MutableLiveData<BeaconHolder>()
  /**
   * Built once from the session user; submitForm overwrites its fields on each call rather than
   * creating a new instance.
   */
  var intakeRequestData = IntakeRequestData(userSessionData)

  /**
   * Looks the current beaconID up in nearbyProfiles; the !! throws when the id has no entry in the
   * map.
   */
  fun getSelectedProfile(): BeaconHolder = nearbyProfiles.value!![beaconID.value]!!

  /**
   * Models for the top level variables of each step.
   */
  var currentStep = MutableLiveData<Int>(0)

  // true when moving forward through the steps, false when moving back
  private var orientation = true

  /*
  Beacon Step Models.
   */

  val nearbyProfiles = MutableLiveData<MutableMap<String, BeaconHolder>>(
    mutableMapOf("New Virtual Beacon" to BeaconHolder.virtualProfile())
  )
  /**
   * Derived from nearbyProfiles and rebuilt by addNearByBeacon and removeNearByBeacon so both stay
   * in step; at first it holds only the virtual entry.
   */
  var beaconsForRadioGroup = MutableLiveData<ArrayList<NearbyBeacon>>(
    NearbyBeacon.fromHashMap(nearbyProfiles.value!!)
  )
  /**
   * Stays empty until selectProfile runs; it is the key for pictureURIS and beaconSelectedSkills
   * and the id sent with the intake request.
   */
  val beaconID = MutableLiveData<String>("")
  /**
   * Set by selectProfile only when the id equals the "New Virtual Beacon" map key (not the
   * NEW_VIRTUAL_BEACON constant), and passed to the repository on submit.
   */
  private var isVirtual = false

  /*
   Profile Creation Step Models.
  */

  val pictureUri: MutableLiveData<Uri?> = MutableLiveData()
  /**
   * Feeds generateDescription, which substitutes a stock text when this is empty.
   */
  val profileBioDesc = MutableLiveData<String>("")

  /*
   Profile Information Step Models.
  */

  var birthday = DateTime(); set

  /*
   Checked-In Step Models.
  */
  val skillsSet: MutableLiveData<ArrayList<Skill>> = MutableLiveData(arrayListOf())
  val lastLCV = MutableLiveData<Touchpoint>(Touchpoint.getEmptyTouchpoint())


  /*
  Policy Agreement Step Models.
   */

  val isHolderAgree: MutableLiveData<Boolean> = MutableLiveData(false)


  /*
  Utility Methods
   */

  fun isOnBeaconSelectionStep(): Boolean = currentStep.value!! == BEACON_SELECTION_STEP

  fun isOnPublicInformationStep(): Boolean = currentStep.value!! == PUBLIC_INFORMATION_STEP

  fun isOnHiddenInformationStep(): Boolean = currentStep.value!! == HIDDEN_INFORMATION_STEP

  fun isOnSDOHStep(): Boolean = currentStep.value!! == SDOH_SETUP_STEP

  fun isOnPolicyAgreementStep(): Boolean = currentStep.value!! == POLICY_AGREEMENT_STEP

  /**
   * Reached either by nextStep or directly from submitForm's success callback.
   */
  fun isIntakeFinished(): Boolean = currentStep.value!! == INTAKE_FINISHED_STEP

  /**
   * Clamps at INTAKE_FINISHED_STEP: from 4 it moves to 5, and from 5 it stays at 5. It still
   * reassigns the value, so observers are notified again either way.
   */
  fun nextStep() {
    orientation = true
    // Stops at the finished step so the step number isn't increased past it.
    currentStep.value = if (currentStep.value!! < INTAKE_FINISHED_STEP)
      currentStep.value!! + 1
    else
      currentStep.value
  }

  /**
   * Mirrors nextStep with a floor of 0; from step 0 the same value is re-posted.
   */
  fun previousStep() {
    orientation = false
    currentStep.value = if (currentStep.value!! > 0) currentStep.value!! - 1 else currentStep.value
  }

  // Picture handling model
  private val pictureURIS = mutableMapOf<String, Uri?>()

  /**
   * Keeps the picture per beacon in pictureURIS under the current beaconID and also publishes it
   * for the UI.
   */
  fun setPictureUri(pictureUri: Uri?) {
    pictureURIS[beaconID.value!!] = pictureUri
    this.pictureUri.value = pictureUri
  }

  // End picture handler model

  fun addNearByBeacon(holder: BeaconHolder) {
    // A holder with an existing beaconId replaces the earlier one. The map is changed in place
    // without reassignment, so only beaconsForRadioGroup observers get a new value; a null
    // beaconId throws at the !!.
    nearbyProfiles.value?.put(holder.beaconId!!, holder)
    beaconsForRadioGroup.value = NearbyBeacon.fromHashMap(nearbyProfiles.value!!)
  }

  /**
   * Unlike addNearByBeacon, this reassigns nearbyProfiles so its observers fire too; removing an
   * absent id leaves the map unchanged but still re-posts both values.
   */
  fun removeNearByBeacon(holder: BeaconHolder) {
    val profiles = nearbyProfiles.value!!
    profiles.remove(holder.beaconId)
    nearbyProfiles.value = profiles
    beaconsForRadioGroup.value = NearbyBeacon.fromHashMap(profiles)
  }

  /**
   * Clears pictureUri only when a different id is chosen, so reselecting the same beacon keeps the
   * picture already taken.
   */
  fun selectProfile(beaconID: String) {
    val profileChanged = this.beaconID.value != beaconID
    this.beaconID.value = beaconID
    isVirtual = beaconID == "New Virtual Beacon"
    if (profileChanged) pictureUri.value = null
  }

  /*
    SDOH Step Models
  */
  val sdohQuestions = MutableLiveData<ArrayList<TouchpointQuestion>>(arrayListOf())
  /**
   * Holds one indicator per SDOH question in question order, built in loadData; addSDOHAnswer
   * updates entries by position.
   */
  var sdohQuestionIndicatorList = MutableLiveData<ArrayList<SDOHQuestionIndicator>>(arrayListOf())
  val sdohQuestionsValid = MutableLiveData(false)
  /**
   * Maps question id as a string to that question's slider options, filled in loadData;
   * addSDOHAnswer needs an entry for every question it is given.
   */
  private var sliderOptions = mutableMapOf<String, ArrayList<SliderOption>>()
  /**
   * Maps question id to the chosen determinant-rank id and is sent as touchpoint answers;
   * answering a question again overwrites its entry.
   */
  var sdohAnswers = HashMap<String, Int>()
  /**
   * Passes as soon as one question has an answer, not only once every question is answered.
   */
  fun validateSDOHQuestions() {
    sdohQuestionsValid.value = sdohAnswers.size != 0
  }

  /**
   * Sorts the question's determinant ranks ascending by z_index and stores the id of the one at
   * optionIndex. For ranks with z_index 3, 1 and 2, optionIndex 0 picks the z_index 1 rank. The
   * indicator value is one-based, so optionIndex 2 shows 3. An unknown questionID or out-of-range
   * index throws.
   */
  fun addSDOHAnswer(questionID: String, questionPosition: Int, optionIndex: Int, color: Int) {
    sdohAnswers[questionID] =
      sliderOptions[questionID]!!.map { it.determinantRank }
        .sortedWith(Comparator { o1, o2 ->
          o1!!.z_index - o2!!.z_index
        })[optionIndex].id
    sdohQuestionIndicatorList.value!![questionPosition].value = optionIndex + 1
    sdohQuestionIndicatorList.value!![questionPosition].color = color
  }

  /**
   * One flag per startup request; isLoadingCompleted is true only when every flag is true.
   */
  private var loadedFlags = mutableMapOf(
    SDOH_LOADED to false,
    SKILLS_LOADED to false
  )

  /*
  General Information about the intake
   */

  var organizationName = ""
  /**
   * Starts true so that an untouched phone field passes validateHiddenInformation.
   */
  var phoneValidation: Boolean = true
  /**
   * Invalid input stores the empty cleansed value instead of what was typed, sets phoneValidation
   * false and posts a non-reported error; valid input is stored in its +-prefixed form.
   */
  var phoneNumber = ""; set(value) {
    val (valid, phoneNumberCleansed, phoneValidationMessage) = validatePhoneNumber(value)
    phoneValidation = valid; if (!phoneValidation) {
    error.value =
      SamaritanErrorBuilder().setMessage(phoneValidationMessage)
        .setDisplayMessage(phoneValidationMessage).setShouldReport(false).build()
  }
    field = phoneNumberCleansed
  }

  /**
   * Starts true so that an untouched email field passes validation.
   */
  var emailValidation: Boolean = true
  /**
   * Like phoneNumber, an invalid address is replaced by an empty string and raises a non-reported
   * error, while a blank value counts as valid.
   */
  var email = ""; set(value) {
    val (valid, emailCleansed, emailValidationMessage) = validateEmail(value)
    emailValidation = valid; if (!emailValidation) {
    error.value =
      SamaritanErrorBuilder().setDisplayMessage(emailValidationMessage)
        .setMessage(emailValidationMessage).setShouldReport(false).build()
  }
    field = emailCleansed
  }


  /*
  * END OF GENERAL MODELS DECLARATION
  *
  * FORM STEP VALIDATIONS
  *
  * */


  /**
   * Validate the existence of a picture
   * @return Pair<Boolean, String>
   */
  fun validatePictureURI(uri: Uri? = pictureUri.value): Pair<Boolean, String> = Pair(
    uri != null,
    if (uri != null) ""
    else "Please include a picture of your client so that others can't use their beacon. They can opt out of sharing this photo with samaritans using the checkbox below."
  )

  /**
   * When both the picture and the name fail, the picture message is returned, since it is checked
   * first.
   */
  fun validatePublicProfile(): Pair<Boolean, String> {
    val (pictureURIValid, pictureURIValidMessage) = validatePictureURI()
    val (profileNameValid, profileNameValidMessage) = validateProfileName(profileName)
    val isValidated = pictureURIValid && profileNameValid
    val responseMessage = when {
      !pictureURIValid -> pictureURIValidMessage
      !profileNameValid -> profileNameValidMessage
      else -> ""
    }
    return Pair(isValidated, responseMessage)
  }

  /**
   * Verify if there's a profile name.
   * @return pair Boolean, String
   */
  fun validateProfileName(enteredName: String): Pair<Boolean, String> = when {
    // Only an empty string fails; a whitespace-only name is accepted.
    enteredName.isNotEmpty() -> Pair(true, "")
    else -> Pair(false, "Please enter a name to be put on your client's beacon profile. Even a nickname works!")
  }

  /**
   * Validate the contact information forms
   * @return pair that sends if the information is valid and the message to display.
   */
  fun validateHiddenInformation(): Pair<Boolean, String> {
    // Uses the flags left by the phoneNumber and email setters instead of re-validating; the email
    // message wins when both are invalid.
    val isValidEmail = emailValidation
    val isValidPhoneNumber = phoneValidation
    val isValidated = isValidEmail && isValidPhoneNumber
    val messageToDisplay = when {
      !isValidEmail -> "Enter an email address with the format: name@example.com"
      !isValidPhoneNumber -> "Enter a phone number with the format: 1 (123) 456-7890"
      else -> ""
    }
    return Pair(isValidated, messageToDisplay)
  }

  /**
   * Verify if there's a correct phone number
   * @param value String the phone number to be validated
   * @return Triple<Boolean, String, String> if the phone is correct, the cleansed number and a message if otherwise.
   */
  fun validatePhoneNumber(value: String = phoneNumber): Triple<Boolean, String, String> {
    // Blank input is valid with an empty cleansed value. Valid input keeps only digits and '+',
    // then adds "+" to 11 digits or "+1" to anything else. For example, "1 (123) 456-7890" becomes
    // "11234567890" and then "+11234567890", while "(123) 456-7890" becomes "1234567890" and then
    // "+11234567890".
    val isFormatValid = validatePhoneNumberFormat(value)
    val isValidated = isFormatValid || value.isBlank()
    val phoneNumberCleansed = if (isFormatValid) value.replace(
      Regex(NONE_PHONE_NUMBER_CHARACTERS_REGEX),
      ""
    ).let { if (it.length == 11) "+$it" else "+1$it" } else ""
    val messageToDisplay = if (!isValidated) "Enter a phone number with the format: 1 (123) 456-7890" else ""
    return Triple(isValidated, phoneNumberCleansed, messageToDisplay)
  }

  /**
   * Verify if the phone number format is correct.
   * @param value String the phone number to be validated
   * @return Boolean if the phone number is correct
   */
  private fun validatePhoneNumberFormat(value: String): Boolean {
    // After spaces are removed, a first character other than '(' is taken as a leading country
    // digit and dropped, so "11234567890" becomes "1234567890".
    val editValue = value.replace(" ", "").let { if (it.isNotBlank() && it[0] != '(') it.removeRange(0, 1) else it }
    val basicEditedValue = editValue.replace("(", "").replace(")", "").replace("-", "")
    // The only check is that exactly 10 characters remain once spaces, parentheses and hyphens are
    // gone.
    return basicEditedValue.isNotBlank() && basicEditedValue.length == 10
  }

  /**
   * Verify if the email format is correct.
   * @param value String the email to be validated
   * @return Triple<Boolean, String, String> if the email is correct.
   */
  fun validateEmail(value: String = email): Triple<Boolean, String, String> {
    // The pattern is anchored with ^ and $, so containsMatchIn must match the whole string; blank
    // input counts as valid, and invalid input yields empty content.
    val regex = Regex("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]+\$")
    val contentValidated = if (regex.containsMatchIn(value)) value else ""
    val isValidated = regex.containsMatchIn(value) || value.isBlank()
    val messageToDisplay =
      if (!isValidated) "Enter an email address with the format: name@example.com" else ""
    return Triple(isValidated, contentValidated, messageToDisplay)
  }

  /*
    SKills Step Models
  */
  private val beaconSelectedSkills = mutableMapOf<String, ArrayList<Skill>>()

  /**
   * Stores the deduplicated list under the current beacon; the stored value is the same ArrayList
   * object that selectedSkillList holds.
   */
  fun changeSelectedSkills() {
    beaconSelectedSkills[beaconID.value!!] =
      distinctSelectedSkillList(selectedSkillList.value!!)
  }

  /**
   * Keeps the first skill for each name in its original order, because HashSet.add returns false
   * for a name already seen; skills with null names collapse to one.
   */
  private fun distinctSelectedSkillList(list: ArrayList<Skill>): ArrayList<Skill> {
    val set = HashSet<String?>()
    val cleanSelectedSkillList = list.filter {
      set.add(it.name)
    }
    // filter has already made a copy, so clearing and refilling the original keeps the same list
    // object held by selectedSkillList.
    list.clear()
    list.addAll(cleanSelectedSkillList)
    return list
  }

  /*
    Goals and Needs Models
  */

  val activeGoals = MutableLiveData(
    arrayListOf<Achievable>(
      ButtonAchievable.getGoalActionButton(NEW_GOAL_BUTTON_LABEL)
    )
  )
  val activeNeeds = MutableLiveData(
    arrayListOf<Achievable>(
      ButtonAchievable.getNeedButton(NEW_NEED_BUTTON_LABEL)
    )
  )

  // Drops the achievable type 4 button entry before adding the new item
  fun addNewGoalAction() {
    // Removes the type-4 entries and puts a fresh goal at index 0, then publishes a new list. The
    // trailing button comes back only through setupAchievableListWithButton when an item is
    // cancelled or displayed.
    val currentGoalsList = activeGoals
      .value
      ?.filter { it.achievableType != 4 }
      ?.toCollection(ArrayList())!!
    currentGoalsList
      .add(
        0,
        GoalAction.newGoalInstance()
      )
    activeGoals.value = currentGoalsList
  }

  /**
   * Works like addNewGoalAction for needs: it drops type-4 entries and inserts a new Need at the
   * top.
   */
  fun addNewNeed() {
    val currentNeedsList = activeNeeds
      .value
      ?.filter { it.achievableType != 4 }
      ?.toCollection(ArrayList())!!
    currentNeedsList
      .add(0, Need.getNewNeedInstance())
    activeNeeds.value = currentNeedsList
  }


  // Removes the button entries (achievable types 4 and 3) from the list
  private fun cleanAchievableList(achievableList: ArrayList<Achievable>): ArrayList<Achievable> {
    // filter returns a kotlin.collections ArrayList at runtime, which is why the cast holds.
    return achievableList.filter {
      it.achievableType != 4
        && it.achievableType != 3
    } as ArrayList<Achievable>
  }

  // The default procedure when you want to set the lists with a button.
  private fun setupAchievableListWithButton(
    achievableList: ArrayList<Achievable>,
    goalOrNeed: Boolean
  ): ArrayList<Achievable> = cleanAchievableList(
    achievableList
  ).apply {
    // Here goalOrNeed true means goal, so the label and button are the goal ones; false gives the
    // need ones.
    val buttonLabel =
      if (goalOrNeed)
        NEW_GOAL_BUTTON_LABEL
      else
        NEW_NEED_BUTTON_LABEL
    val button =
      if (goalOrNeed)
        ButtonAchievable.getGoalActionButton(buttonLabel)
      else
        ButtonAchievable.getNeedButton(buttonLabel)
    // The button is appended after cleaning, so the published list ends with exactly one button
    // entry.
    this.add(button)
  }


  /**
   * Removes the entry at position from the current list in place, then publishes a cleaned copy
   * with the goal button re-appended.
   */
  fun cancelGoalAction(achievable: GoalAction, position: Int) {
    val currentGoalsList = activeGoals.value!!
    currentGoalsList.removeAt(position)
    activeGoals.value = setupAchievableListWithButton(currentGoalsList, true)
  }

  fun cancelNeed(achievable: Need, position: Int) {
    val currentNeedsList = activeNeeds.value!!
    currentNeedsList.removeAt(position)
    activeNeeds.value = setupAchievableListWithButton(currentNeedsList, false)
  }

  /**
   * Moves the goal from position to the end of the list and locks its controls, then restores the
   * button. For example, [new goal, goal A] with position 0 becomes [goal A, new goal, button].
   */
  fun displayGoalAction(achievable: GoalAction, position: Int) {
    val currentGoalsList = activeGoals.value!!
    currentGoalsList.removeAt(position)
    achievable.apply {
      isNewGoal = false; controlsEnabled = false
    }
    currentGoalsList.add(achievable)
    activeGoals.value = setupAchievableListWithButton(currentGoalsList, true)
  }

  /**
   * Does the same as displayGoalAction for a need, using the need button.
   */
  fun displayNeed(achievable: Need, position: Int) {
    val currentNeedsList = activeNeeds.value!!
    currentNeedsList.removeAt(position)
    achievable.apply { isNewNeed = false; controlsEnabled = false }
    currentNeedsList.add(achievable)
    activeNeeds.value = setupAchievableListWithButton(currentNeedsList, false)
  }

  val photoURL = MutableLiveData<String>("")


  /**
   * "# About Me\r\n" is 12 characters long, so the length test passes only when the bio adds text;
   * otherwise a stock paragraph is used.
   */
  private fun generateDescription(): String {
    val generatedDescription = "# About Me\r\n" + profileBioDesc.value
    return if (generatedDescription.length > 12) generatedDescription
    else "# About Me\r\nThis person chose not to share their story for personal reasons. However, learn more and support their journey through the goals and needs they’ve shared above!"
  }

  /*
  Check-In Models
   */
  private fun getExistentSkillIds(skills: ArrayList<Skill>): List<Int> {
    // Returns ids only for skills that already exist (isNewSkill false); new ones go through
    // getNewSkills.
    val existentSkill = mutableListOf<Int>()
    if (skills.isNotEmpty()) for (skill in skills) if (!skill.isNewSkill) existentSkill.add(skill.id)
    return existentSkill
  }

  /**
   * New skills are sent by name only, each wrapped in its own HomelessSkillsAttribute.
   */
  private fun getNewSkills(skills: List<Skill>?): List<HomelessSkillsAttribute> {
    val newSkills = mutableListOf<HomelessSkillsAttribute>()
    if (skills != null && skills.isNotEmpty()) for (skill in skills) if (skill.isNewSkill) {
      val homelessSkillsAttributes = HomelessSkillsAttribute()
      val skillAttributes = SkillAttributes()
      skillAttributes.name = skill.name
      homelessSkillsAttributes.skillAttributes = skillAttributes
      newSkills.add(homelessSkillsAttributes)
    }
    return newSkills
  }


  /**
   * Submits the intake form, then the initial touchpoint for the created holder.
   */

  fun submitForm() {
    setLoading(true)
    // Formats the birth date as a full ISO-8601 date-time; when birthday was never set it holds
    // the moment the view model was created.
    val dateTimeFormatter = ISODateTimeFormat.dateTime()
    val request = IntakeRequestDataWrapper()
    intakeRequestData.name = profileName
    intakeRequestData.description = generateDescription()
    intakeRequestData.skillIds = getExistentSkillIds(selectedSkillList.value!!)
    intakeRequestData.homelessSkillsAttributes = getNewSkills(selectedSkillList.value!!)
    intakeRequestData.birthDate = dateTimeFormatter.print(birthday)
    intakeRequestData.phone = phoneNumber
    intakeRequestData.email = email
    request.data = intakeRequestData
    val request2: Observable<BeaconHolder> =
      if (pictureUri.value != null) {
        // pictureURL is set only when a picture was chosen, and it carries the Uri path.
        intakeRequestData.pictureURL = pictureUri.value!!.path
        Log.d(IntakeActivity.TAG, "Picture to upload => ${pictureUri.value}")
        repository.submitFormWithPicture(beaconID.value!!, intakeRequestData, isVirtual)
      } else {
        repository.submitFormWithPicture(beaconID.value!!, intakeRequestData, isVirtual)
      }
    // The touchpoint request waits for the created holder, because it needs holder.id; is_test is
    // true on any non-production flavor.
    val request3 = request2.flatMap { holder ->
      val newParams: JSONObject = generateSubmitParams(
        holder,
        sdohAnswers,
        !AppFlavorController.getInstance().isProductionApp
      )
      val touchpointObservable = repository.submitInitialTouchpointRequest(
        holder.id,
        newParams,
        userSessionData.sessionToken
      )

      // Pairs the holder with the touchpoint result in one map; a failure in either request goes
      // to the error callback below.
      return@flatMap Observable.zip(
        Observable.just(holder), touchpointObservable,
        BiFunction { t1: BeaconHolder, t2: Touchpoint ->
          hashMapOf(
            BEACON_HOLDER_RESPONSE to t1, TOUCHPOINT_RESPONSE to t2,
          )
        })
    }
    // Results are delivered on the main thread because LiveData.value may only be set there.
    val disposable =
      request3.observeOn(AndroidSchedulers.mainThread())
        .subscribe({ responseMap ->
          updatedBeaconHolder.value =
            responseMap[BEACON_HOLDER_RESPONSE] as BeaconHolder
          setLoading(false)
          // Jumps straight to the finished step instead of going through nextStep.
          currentStep.value = INTAKE_FINISHED_STEP
        }, { throwable ->
          setLoading(false)
          handleError(throwable)
        })
    disposables.add(disposable)
  }

  private fun generateSubmitParams(
    beaconHolder: BeaconHolder,
    answers: HashMap<String, Int>,
    isTest: Boolean = false
  ): JSONObject {
    // filterIsInstance drops the button entries; the !! at the put below throws if activeGoals has
    // no value.
    val actionsToSubmit = activeGoals.value?.filterIsInstance<GoalAction>() as ArrayList<GoalAction>?
    val touchpointAnswers = generateAnswersParams(answers)
    val touchpointParams = JSONObject().apply {
      put("description", "Checked in with $organizationName")
      put("is_test", isTest)
      put("needs", generateNeedsParam())
      put("goals", generateGoalsParam(actionsToSubmit!!))
      put("touchpoint_answers_attributes", touchpointAnswers)
      put("homeless_id", beaconHolder.id)
      put("public", false)
    }
    return JSONObject().apply {
      put("touchpoint", touchpointParams)
      put("should_share", false)
    }
  }

  /**
   * Builds one object per answer with the question id (as its string key), the chosen rank id and
   * an empty context. Order follows HashMap iteration.
   */
  private fun generateAnswersParams(answers: HashMap<String, Int>): JSONArray {
    return JSONArray(answers.map {
      JSONObject().apply {
        put("touchpoint_question_id", it.key)
        put("answer", it.value)
      }
        .put("context", "")
    })
  }

  /**
   * Sends only real Need entries, skipping the button; amount is included only when it is above
   * zero, and a null amount counts as zero.
   */
  fun generateNeedsParam(): JSONArray {
    val listedNeeds = arrayListOf<JSONObject>()
    activeNeeds.value!!.forEach {
      if (it is Need) {
        val needHolder =
          JSONObject().apply {
            put("description", it.description)
            if (it.amount ?: 0F > 0F)
              put("amount", it.amount)
          }
        listedNeeds.add(needHolder)
      }
    }
    return JSONArray(listedNeeds)
  }

  /**
   * Groups actions by their lowercase goal text, so goals that differ only in case merge into one
   * entry with a capitalized description. For example, two actions under "housing situation"
   * become one goal "Housing situation" with two actions. Matchable actions carry
   * stake_match_amount; others are marked rewardable false.
   */
  private fun generateGoalsParam(actionsToSubmit: ArrayList<GoalAction>): JSONArray {
    val goalsDescriptionHolder = JSONArray()
    actionsToSubmit
      .groupBy { it.goalDescriptionLowerCase!! }
      .forEach { (goal, actions) ->
        JSONObject().put("description", goal.capitalize()).put(
          "actions",
          JSONArray(actions.map {
            JSONObject().apply {
              put("description", it.description)
              if (it.isMatchable) {
                put("stake_match_amount", it.matchAmount)
              } else put("rewardable", false)
            }
          })
        ).also { goalsDescriptionHolder.put(it) }
      }
    return goalsDescriptionHolder
  }

  /*
  Loaded flags and loading state
   */
  private val isLoadingCompleted: Boolean get() = loadedFlags.values.reduce { a, b -> a && b }

  /**
   * Loading stays on until every flag is true: if skills arrive first, SDOH is still false and
   * loading continues.
   */
  private fun setLoadedForFlag(flag: String, loaded: Boolean) {
    loadedFlags[flag] = loaded
    setLoading(!isLoadingCompleted)
  }

  /**
   * Each request sets its flag on both success and error, so a failed request still lets the
   * loading state clear.
   */
  override fun loadData() {
    setLoading(true)
    val disposable =
      repository.getSkills()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ skills ->
          setLoadedForFlag(SKILLS_LOADED, true)
          skillsSet.value = skills
        }, { error ->
          setLoadedForFlag(SKILLS_LOADED, true); handleError(error)
        })
    // This observable loads the Social Determinant questions for the SDOH Onboarding Step
    // It also builds the SDOH indicator for each question
    val disposable2 = repository.getSDOHQuestions()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ questions ->
        setLoadedForFlag(SDOH_LOADED, true)
        // Keeps only the questions of type SOCIAL_DETERMINANT.
        val socialDeterminantQuestions = mutableListOf<TouchpointQuestion>().apply {
          for (question in questions) if (question.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT) this.add(
            question
          )
        }
        // Keys by id.toString() to match the string question ids that addSDOHAnswer looks up.
        for (question in socialDeterminantQuestions) sliderOptions[question.id.toString()] =
          question.sliderOptions
        sdohQuestions.value = socialDeterminantQuestions as ArrayList<TouchpointQuestion>
        sdohQuestionIndicatorList.value =
          socialDeterminantQuestions
            .mapIndexed { index, touchpointQuestion ->
              val indicatorState = if (index == 0) "ACTIVE" else "DEFAULT"
              SDOHQuestionIndicator(
                icon = touchpointQuestion.icon,
                state = indicatorState
              )
            }.toCollection(arrayListOf())
      }, { error -> setLoadedForFlag(SDOH_LOADED, true);handleError(error) })
    disposables.add(disposable)
    disposables.add(disposable2)
  }

  companion object {
    const val NEW_VIRTUAL_BEACON = "NEW_VIRTUAL_BEACON"

    const val NEW_GOAL_BUTTON_LABEL = "Add New Goal"
    const val NEW_NEED_BUTTON_LABEL = "Add New Need"

    val GOAL_DEFAULT_SUGGESTIONS = arrayListOf(
      "Housing Situation",
      "Income Stability",
      "Food Security",
      "Access to Transportation",
      "Access to Basic Utilities",
      "Access to Professional Services",
      "Relationships & Friendships",
      "Mental Health"
    )

    /**
     * The step numbers must stay consecutive, because nextStep and previousStep move by one.
     */
    const val BEACON_SELECTION_STEP = 0
    const val PUBLIC_INFORMATION_STEP = 1
    const val HIDDEN_INFORMATION_STEP = 2
    const val SDOH_SETUP_STEP = 3
    const val POLICY_AGREEMENT_STEP = 4
    const val INTAKE_FINISHED_STEP = 5

    const val BEACON_HOLDER_RESPONSE = "BEACON_HOLDER_RESPONSE"
    const val TOUCHPOINT_RESPONSE = "TOUCHPOINT_RESPONSE"
    const val SDOH_LOADED = "SDOH_LOADED"
    const val SKILLS_LOADED = "SKILLS_LOADED"
    /**
     * Matches every character other than a digit or '+', which validatePhoneNumber strips out.
     */
    const val NONE_PHONE_NUMBER_CHARACTERS_REGEX = "[^0123456789\\+]"
  }
}
