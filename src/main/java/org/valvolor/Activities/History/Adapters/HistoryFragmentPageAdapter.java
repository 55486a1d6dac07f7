/*
 * Builds the two pages of a history pager. The constructor creates one HistoryFragment per
 * argument bundle, touchpoint first and payment second, and gives both the same listener. It reads
 * each tab title from that bundle's TAB_TITLE entry. getItem, getCount and getPageTitle all index
 * two parallel lists by the same position, so the fragment and title at a position always belong
 * to the same tab.
 */
package org.valvolor.Activities.History.Adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.Activities.History.Fragments.HistoryFragment;
import org.valvolor.Activities.History.Fragments.HistoryFragmentListener;

public class HistoryFragmentPageAdapter extends FragmentPagerAdapter {

  /**
   * Bundle key for a tab's title; when a bundle lacks it, the constructor uses the fixed fallback
   * string passed to getString.
   */
  public static final String TAB_TITLE = "TAB_TITLE";
  List<String> mFragmentTitleList;
  private List<HistoryFragment> mHistoryFragmentList;
  private FragmentManager mManager;

  public HistoryFragmentPageAdapter(FragmentManager fragmentManager,
                                    Bundle touchPointBundle,
                                    Bundle paymentBundle,
                                    HistoryFragmentListener fragmentListener) {

    super(fragmentManager);

    mManager = fragmentManager;

    mHistoryFragmentList = new ArrayList<>(2);
    HistoryFragment touchpointFragment = new HistoryFragment();
    touchpointFragment.setArguments(touchPointBundle);
    touchpointFragment.setHistoryFragmentListener(fragmentListener);
    mHistoryFragmentList.add(touchpointFragment);
    // The bundle is dereferenced here, so a null touchPointBundle throws a NullPointerException
    // after setArguments has already accepted it.
    String touchpointString = touchPointBundle.getString(TAB_TITLE, "Payments");

    HistoryFragment paymentsFragment = new HistoryFragment();
    paymentsFragment.setArguments(paymentBundle);
    paymentsFragment.setHistoryFragmentListener(fragmentListener);
    mHistoryFragmentList.add(paymentsFragment);
    String paymentString = paymentBundle.getString(TAB_TITLE, "Touchpoints");


    // Titles are added in the same order as the fragments, so getPageTitle(0) belongs to
    // getItem(0) and getPageTitle(1) to getItem(1).
    mFragmentTitleList = new ArrayList<>();
    mFragmentTitleList.add(touchpointString);
    mFragmentTitleList.add(paymentString);
  }

  @Override
  public Fragment getItem(int position) {
    return mHistoryFragmentList.get(position);
  }

  @Override
  public int getCount() {
    return mHistoryFragmentList.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mFragmentTitleList.get(position);
  }
}
