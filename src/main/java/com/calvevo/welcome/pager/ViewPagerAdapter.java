/*
 * Supplies a ViewPager with seven fixed welcome pages. Each page is a fragment that inflates one
 * layout from the PAGES table, so the table's order is the swipe order and its length is the page
 * count.
 */
package com.calvevo.welcome.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordetor.smiles.R;

/**
 * The seven welcome pages, pager_one to pager_seven, one Fragment each.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private static final int[] PAGES = { R.layout.pager_one, R.layout.pager_two,
			R.layout.pager_three, R.layout.pager_four, R.layout.pager_five,
			R.layout.pager_six, R.layout.pager_seven };

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// position runs from 0 to getCount() - 1, so index 0 gives pager_one and index 6 gives
		// pager_seven.
		return PageFragment.newInstance(PAGES[position]);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	/** A welcome page: inflates the layout it was made with. */
	public static class PageFragment extends Fragment {
		private static final String LAYOUT = "layout";

		/**
		 * The layout id is kept in the arguments bundle rather than in a field, so it survives
		 * when the framework recreates the fragment through its no-argument constructor.
		 */
		static PageFragment newInstance(int layout) {
			PageFragment page = new PageFragment();
			Bundle args = new Bundle();
			args.putInt(LAYOUT, layout);
			page.setArguments(args);
			return page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
		}
	}
}
