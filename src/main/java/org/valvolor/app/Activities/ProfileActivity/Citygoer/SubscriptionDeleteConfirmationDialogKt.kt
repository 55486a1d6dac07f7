/*
 * Holds the argument keys that newInstance writes and onCreate reads, so the two always match.
 */
@file:JvmName("SubscriptionDeleteConfirmationDialogKt")

package org.valvolor.app.Activities.ProfileActivity.Citygoer

internal const val BEACON_HOLDER_NAME_PARAM = "BEACON_HOLDER_NAME_PARAM"

internal const val SUBSCRIPTION_TO_CANCEL_PARAM = "SUBSCRIPTION_TO_CANCEL_PARAM"
