package org.valvolor.app.Activities.RedemptionHistoryActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.RedemptionHistoryItem
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Utils.CrashlyticsHelper

class RedemptionHistoryViewModel(
    val beaconHolder: BeaconHolder,
    sessionData: User,
    private val repository: RedemptionHistoryRepository
):  BaseViewModel(sessionData) {

    val isNearBy: Boolean = false
    val historyItems: MutableLiveData<ArrayList<RedemptionHistoryItem>> = MutableLiveData(ArrayList())
    /**
     * Pages start at 1. loadData fetches the current page; loadNextPage fetches the one after it and
     * advances on success, so after loadData fetches page 1, loadNextPage fetches page 2.
     */
    var page: Int = 1
    var hasMoreData = true

    fun loadNextPage() {
        // The page advances only once the request succeeds.
        loadRedemptionHistoryData(page + 1)
    }

    override fun loadData() {
        loadRedemptionHistoryData(page)
    }

    private fun loadRedemptionHistoryData(page: Int) {
        isLoading = true

        val disposable = repository.getRedemptionHistory(
            beaconHolder.id,
            page
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { redemptionHistory ->
                    val currentPage = historyItems.value
                    // Appends in place, then reassigns the value so observers fire. The value
                    // starts non-null and is never set to null.
                    currentPage!!.addAll(redemptionHistory.beaconRedemptionsList)
                    this.page = page
                    isLoading = false
                    historyItems.value = currentPage
                },
                { error ->
                    CrashlyticsHelper().logError(error)
                    isLoading = false
                    // A failure keeps the pages already loaded and notifies observers.
                    historyItems.value = historyItems.value
                }
            )
        disposables.add(disposable)
    }

}
