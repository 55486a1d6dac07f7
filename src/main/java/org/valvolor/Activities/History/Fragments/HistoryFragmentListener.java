/*
 * Callbacks a HistoryFragment needs from its host: navigating to an item, showing and hiding
 * loading, an error dialog, and an Observable of the next page for a list type, where null means
 * nothing to fetch.
 */
package org.valvolor.Activities.History.Fragments;

import io.reactivex.Observable;

import java.util.List;

import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.Activities.History.Interfaces.HistoryListItem;

public interface HistoryFragmentListener {
  void navigateToItemDetail(HistoryListItem item, HistoryActivity.HistoryListType listType);
  void showLoading();
  void hideLoading();
  void showNetworkErrorAlertDialog();
  Observable<List<HistoryListItem>> getNextPage(int nextPage, HistoryActivity.HistoryListType listType);
}
