/*
 * Host contract that gives redemption fragments their shared view model.
 */
package org.valvolor.app.Activities.RedemptionViews

interface RedemptionFragmentListener {
    val viewModel: RedemptionViewModel
}
