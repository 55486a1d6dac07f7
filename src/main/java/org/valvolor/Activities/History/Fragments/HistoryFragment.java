/*
 * Shows one history list with an optional summary and loads more pages when the scroll view
 * reaches its bottom. onCreateView reads the list, type, summary and starting page from the
 * arguments bundle and puts an adapter over that same list. loadNextPage asks
 * HistoryFragmentListener for the following page, appends the results on the main thread and
 * advances currentPage. isLoading and isMoreToLoad gate requests, and item clicks go back to the
 * listener together with the list type. setHistoryFragmentListener must be called before any
 * scroll or click, because both paths dereference the listener.
 */
package org.valvolor.Activities.History.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.Activities.History.Adapters.HistoryListItemAdapter;
import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.api.R;

public class HistoryFragment extends Fragment {
  /**
   * HISTORY_LIST_KEY holds a parcelable ArrayList, and HISTORY_LIST_TYPE_KEY must hold a
   * HistoryListType constant name; valueOf throws on any other string and on null.
   */
  public static final String HISTORY_LIST_KEY = "HISTORY_LIST_KEY";
  public static final String HISTORY_LIST_TYPE_KEY = "HISTORY_LIST_TYPE_KEY";
  public static final String HISTORY_LIST_SUMMARY_VALUE_KEY = "HISTORY_LIST_SUMMARY_VALUE_KEY";
  public static final String HISTORY_LIST_SUMMARY_TITLE_KEY = "HISTORY_LIST_SUMMARY_TITLE_KEY";
  public static final String HISTORY_LIST_PAGE_KEY = "HISTORY_LIST_PAGE_KEY";

  private static final String TAG = "HistoryFragment";
  public RecyclerView mHistoryListRecyclerView;
  private HistoryListItemAdapter mHistoryListAdapter;
  private LinearLayoutManager mLayoutManager;
  private List<HistoryListItem> mHistoryList;
  private ArrayList<Disposable> disposables = new ArrayList<>();
  HistoryActivity.HistoryListType mHistoryType;
  HistoryFragmentListener mHistoryFragmentListener;
  /**
   * Last page already in the list; it starts at HISTORY_LIST_PAGE_KEY, or 1 when absent, and grows
   * by one for each non-empty page received.
   */
  int currentPage;
  /**
   * Cleared by an empty page or an error, and nothing sets it back, so this instance loads no
   * further pages after that.
   */
  private boolean isMoreToLoad = true;
  private boolean isLoading = false;

  private TextView mEmptyState;

  protected NestedScrollView mHistoryListScrollView;
  protected View summaryContainer;
  protected TextView summaryTitle;
  protected TextView summaryValue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    disposables = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.history_list_fragment, container, false);

    mHistoryListScrollView = (NestedScrollView) v.findViewById(R.id.payments_list_scroll_container);
    mHistoryListRecyclerView = (RecyclerView) v.findViewById(R.id.history_list_recycler_view);
    summaryContainer = (View) v.findViewById(R.id.payments_list_summary_container);
    summaryTitle = (TextView) v.findViewById(R.id.payments_list_summary_title);
    summaryValue = (TextView) v.findViewById(R.id.payments_list_summary_value);
    mEmptyState = (TextView) v.findViewById(R.id.payments_list_empty_state);

    Bundle args = getArguments();

    // The adapter receives this same list object, so addAll in loadNextPage changes what the
    // RecyclerView shows.
    mHistoryList = args.getParcelableArrayList(HISTORY_LIST_KEY);
    String type = args.getString(HISTORY_LIST_TYPE_KEY);

    // The summary appears only when both the title key and the value key are present; with either
    // one missing, the whole container is hidden.
    if (args.containsKey(HISTORY_LIST_SUMMARY_TITLE_KEY) && args.containsKey(HISTORY_LIST_SUMMARY_VALUE_KEY)) {
      summaryTitle.setText(args.getString(HISTORY_LIST_SUMMARY_TITLE_KEY));
      summaryValue.setText(args.getString(HISTORY_LIST_SUMMARY_VALUE_KEY));
    } else {
      summaryContainer.setVisibility(View.GONE);
    }
    currentPage = args.getInt(HISTORY_LIST_PAGE_KEY, 1);

    mHistoryType = HistoryActivity.HistoryListType.valueOf(type);

    mLayoutManager = new LinearLayoutManager(getContext());
    mHistoryListRecyclerView.setLayoutManager(mLayoutManager);

    mHistoryListAdapter = new HistoryListItemAdapter(mHistoryList, getContext(), onItemClickListener);
    mHistoryListRecyclerView.setAdapter(mHistoryListAdapter);

    DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    mHistoryListRecyclerView.addItemDecoration(itemDecor);
    // With nested scrolling off, the outer NestedScrollView does the scrolling, and its listener
    // below sees the list move.
    mHistoryListRecyclerView.setNestedScrollingEnabled(false);

    //load on bottom scroll
    mHistoryListScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView nsv, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bottom is reached when scrollY equals the child height minus the viewport height.
        // For example, 2400 px of content in a 1600 px view triggers only at scrollY 800, because
        // the test is an exact match.
        boolean bottomReached = scrollY == nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight();
        if (bottomReached) {
          Log.i(TAG, "BOTTOM SCROLL");
          loadNextPage();
        }
      }
    });

    // The empty state is decided once, from the list as first passed in.
    if (mHistoryList.size() == 0) {
      mEmptyState.setVisibility(View.VISIBLE);
    }
    // The arguments bundle is kept so the view can be rebuilt from it
    return v;
  }

  public void setHistoryFragmentListener(HistoryFragmentListener fragmentListener) {
    mHistoryFragmentListener = fragmentListener;
  }

  private void loadNextPage() {
    // Stop requesting once the end was reached or a load failed, or while a page is loading
    if (!isMoreToLoad || isLoading) {
      return;
    }
    // The request is for currentPage + 1: from page 1 it asks for page 2, and currentPage becomes
    // 2 only after that page arrives non-empty.
    Observable<List<HistoryListItem>> nextPage = mHistoryFragmentListener.getNextPage(currentPage + 1, mHistoryType);
    // A null Observable means there is nothing to fetch; isLoading stays false, so a later bottom
    // scroll asks again.
    if (nextPage != null) {
      Log.d(TAG, "Fetching page " + currentPage);
      // Set before subscribing so bottom-scroll events during the request return early.
      isLoading = true;
      mHistoryFragmentListener.showLoading();
      // The request runs on the io scheduler, and results come back on the main thread, where the
      // list and adapter may be touched.
      Disposable subscription = nextPage
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<List<HistoryListItem>>() {
                       @Override
                       public void accept(List<HistoryListItem> historyListItems) {
                         isLoading = false;
                         // An empty page marks the end. hideLoading after the if runs in both
                         // branches, so the non-empty branch calls it twice.
                         if (historyListItems.size() > 0) {
                           mHistoryList.addAll(historyListItems);
                           mHistoryFragmentListener.hideLoading();

                           mHistoryListAdapter.notifyDataSetChanged();
                           currentPage++;
                         } else {

                           Log.d(TAG, "End has been reached");
                           isMoreToLoad = false;
                         }
                         mHistoryFragmentListener.hideLoading();
                       }
                     },
              new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                  Log.d(TAG, e.getMessage(), e);
                  isLoading = false;
                  isMoreToLoad = false;
                  mHistoryFragmentListener.hideLoading();
                  mHistoryFragmentListener.showNetworkErrorAlertDialog();
                }
              });
      // Kept so onDestroy can dispose it.
      disposables.add(subscription);
    } else {
      mHistoryFragmentListener.hideLoading();
    }
  }

  private View.OnClickListener onItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The clicked row's layout position is used directly as the index into mHistoryList.
      int itemPosition = mHistoryListRecyclerView.getChildLayoutPosition(v);
      HistoryListItem item = mHistoryList.get(itemPosition);
      mHistoryFragmentListener.navigateToItemDetail(item, mHistoryType);
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposes every subscription loadNextPage created; disposing one that already finished has no
    // effect.
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
  }
}
