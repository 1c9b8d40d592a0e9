/*
 * Keeps fragments in a list and gives them to the pager by index, so page order and count follow
 * the order in which addFragment was called.
 */
package com.valtezo.apptvatl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adaptador del ViewPager: una página por cada fragmento añadido con addFragment. Al cambiar de
 * adaptador (tras una descarga) quita las páginas del anterior, así que se ven los partidos nuevos.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Add every page before the adapter is set on the pager, because ViewPager expects getCount to
	 * change only after notifyDataSetChanged.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0..getCount()-1 throws IndexOutOfBoundsException from the list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
