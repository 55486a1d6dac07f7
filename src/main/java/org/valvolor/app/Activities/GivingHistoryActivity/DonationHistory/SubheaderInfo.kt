/*
 * Carries a month subheader's total amount with its month and year labels; only the amount can be
 * changed after construction.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

class SubheaderInfo(var amount: Double, val month: String, val year: String)
