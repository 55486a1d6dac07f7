/*
 * Describes the JSON shape of a single samaritan member record, so that Gson can map the response
 * to Kotlin objects by the @SerializedName keys. The root holder has one member, the member has a
 * Relations block, and Relations fans out into lists of touchpoints, followers, skills and
 * walkers; each touchpoint in turn nests a counselor, a homeless record and answers with their
 * questions. Every class gives every constructor parameter a default, so Kotlin generates a
 * no-argument constructor and a key missing from the JSON keeps its default rather than an unset
 * value.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * Root object for the response; callers start from samaritanMember and walk down through
 * relations.
 */
class UserHolder {
    /**
     * Defaults to an empty member, so a payload without this key still yields a non-null object
     * whose fields are all null.
     */
    @SerializedName(value = "samaritan_member")
    var samaritanMember: SamaritanMember? = SamaritanMember()

    /**
     * The homeless person a touchpoint refers to; it repeats identity and photo fields also found
     * on SamaritanMember but carries no balance or check-in data.
     */
    data class Homeless(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "beacon_id")
        var beaconId: String? = null,

        @SerializedName(value = "name")
        var name: String? = null,

        @SerializedName(value = "description")
        var description: String? = null,

        @SerializedName(value = "handle")
        var handle: String? = null,

        @SerializedName(value = "profile_stage")
        var profileStage: String? = null,

        @SerializedName(value = "photo")
        var photo: String? = null,

        @SerializedName(value = "notification_photo")
        var notificationPhoto: String? = null,

        @SerializedName(value = "mobile_photo")
        var mobilePhoto: String? = null
    )

    /**
     * Only the email is mapped; any other counselor keys in the JSON are ignored by Gson.
     */
    data class Counselor(
        @SerializedName(value = "email")
        var email: String? = null
    )

    /**
     * Holds the question text that an Answers entry points to through its question field.
     */
    data class Question(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "question")
        var question: String? = null
    )

    /**
     * One answer inside a touchpoint, with its question object nested beside it rather than
     * referenced by id alone.
     */
    data class Answers(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "answer")
        var answer: String? = null,

        @SerializedName(value = "context")
        var context: String? = null,

        @SerializedName(value = "question")
        var question: Question? = Question()
    )

    /**
     * A single touchpoint record. Debit, credit and escrow are Strings here while SamaritanMember
     * maps escrow as a Float, so the same key name is parsed differently at the two levels. Nested
     * objects default to empty instances and answers to an empty list, so reads need no null check
     * when the key is absent.
     */
    data class Touchpoints(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "description")
        var description: String? = null,

        @SerializedName(value = "public")
        var public: Boolean? = null,

        @SerializedName(value = "debit")
        var debit: String? = null,

        @SerializedName(value = "credit")
        var credit: String? = null,

        @SerializedName(value = "escrow")
        var escrow: String? = null,

        @SerializedName(value = "score")
        var score: Float? = null,

        @SerializedName(value = "created_at")
        var createdAt: String? = null,

        @SerializedName(value = "counselor")
        var counselor: Counselor? = Counselor(),

        @SerializedName(value = "homeless")
        var homeless: Homeless? = Homeless(),

        @SerializedName(value = "answers")
        var answers: ArrayList<Answers> = ArrayList()
    )

    /**
     * Follower summary limited to id, name and email; the member's followers_count is mapped
     * separately and is not derived from this list.
     */
    data class Followers(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "name")
        var name: String? = null,

        @SerializedName(value = "email")
        var email: String? = null
    )

    /**
     * Groups the member's linked collections; skills and walkers are plain string lists, while
     * touchpoints and followers are full objects.
     */
    data class Relations(
        @SerializedName(value = "skills")
        var skills: ArrayList<String> = ArrayList(),

        @SerializedName(value = "organization")
        var organization: Organization? = Organization(),

        @SerializedName(value = "touchpoints")
        var touchpoints: ArrayList<Touchpoints> = ArrayList(),

        @SerializedName(value = "followers")
        var followers: ArrayList<Followers> = ArrayList(),

        @SerializedName(value = "walkers")
        var walkers: ArrayList<String> = ArrayList()
    )

    /**
     * Main member profile. Counts such as followers_count arrive as their own fields, while
     * monthly_aok_count and age are kept as Strings and must be parsed by callers before any
     * arithmetic.
     */
    data class SamaritanMember(
        @SerializedName(value = "id")
        var id: Int? = null,

        @SerializedName(value = "name")
        var name: String? = null,

        @SerializedName(value = "handle")
        var handle: String? = null,

        @SerializedName(value = "username")
        var username: String? = null,

        @SerializedName(value = "description")
        var description: String? = null,

        @SerializedName(value = "profile_stage")
        var profileStage: String? = null,

        @SerializedName(value = "beacon_id")
        var beaconId: String? = null,

        @SerializedName(value = "age")
        var age: String? = null,

        @SerializedName(value = "organization_id")
        var organizationId: Int? = null,

        @SerializedName(value = "balance")
        var balance: Float? = null,

        @SerializedName(value = "escrow")
        var escrow: Float? = null,

        @SerializedName(value = "beacon_enabled")
        var beaconEnabled: Boolean? = null,

        @SerializedName(value = "last_checkin")
        var lastCheckin: String? = null,

        @SerializedName(value = "next_checkin_deadline")
        var nextCheckinDeadline: String? = null,

        @SerializedName(value = "battery_life")
        var batteryLife: Float? = null,

        @SerializedName(value = "photo")
        var photo: String? = null,

        @SerializedName(value = "notification_photo")
        var notificationPhoto: String? = null,

        @SerializedName(value = "mobile_photo")
        var mobilePhoto: String? = null,

        @SerializedName(value = "homeless_since")
        var homelessSince: String? = null,

        @SerializedName(value = "enrolled_on")
        var enrolledOn: String? = null,

        @SerializedName(value = "unenrolled_on")
        var unenrolledOn: String? = null,

        @SerializedName(value = "reenrolled_on")
        var reenrolledOn: String? = null,

        @SerializedName(value = "is_seller")
        var isSeller: Boolean? = null,

        @SerializedName(value = "icebreaker")
        var icebreaker: String? = null,

        @SerializedName(value = "profile_enabled")
        var profileEnabled: Boolean? = null,

        @SerializedName(value = "is_development")
        var isDevelopment: Boolean? = null,

        @SerializedName(value = "followers_count")
        var followersCount: Int? = null,

        @SerializedName(value = "walkers_count")
        var walkersCount: Int? = null,

        @SerializedName(value = "team_members_count")
        var teamMembersCount: Int? = null,

        @SerializedName(value = "teams_count")
        var teamsCount: Int? = null,

        @SerializedName(value = "monthly_aok_count")
        var monthlyAokCount: String? = null,

        @SerializedName(value = "birthday")
        var birthday: String? = null,

        @SerializedName(value = "relations")
        var relations: Relations? = Relations()
    )
}
