/*
 * Hands out one fragment per tab index, creating each on its first request and then reusing that
 * same instance from static fields shared by every caller in the process.
 */
package com.quavalor.offer.factory;

import android.support.v4.app.Fragment;

import com.quavalor.base.BaseFragment;
import com.quavalor.offer.home.OfferTabMeFragment;
import com.quavalor.offer.home.OfferTabNetFragment;
import com.quavalor.offer.home.OfferTabSearchFragment;
import com.quavalor.offer.home.OfferTabShowFragment;

public class TabFragmentFractory {
	/**
	 * These four indices are the only values that produce a fragment.
	 */
	public final static int TAB_SEARCH = 0, TAB_NET = 1, TAB_SHOW = 2, TAB_ME = 3;
	protected static OfferTabSearchFragment tabSearch = null;
	protected static OfferTabNetFragment tabNet = null;
	protected static OfferTabShowFragment tabShow = null;
	protected static OfferTabMeFragment tabMe = null;

	public static final Fragment getFragmentInstance(int action) {
		BaseFragment fragment = null;
		switch (action) {
		case TAB_SEARCH:
			if (null == tabSearch) {
				tabSearch = new OfferTabSearchFragment();
			}
			fragment = tabSearch;
			break;
		case TAB_NET:
			if (null == tabNet) {
				tabNet = new OfferTabNetFragment();
			}
			fragment = tabNet;
			break;
		case TAB_SHOW:
			if (null == tabShow) {
				tabShow = new OfferTabShowFragment();
			}
			fragment = tabShow;
			break;
		case TAB_ME:
			if (null == tabMe) {
				tabMe = new OfferTabMeFragment();
			}
			fragment = tabMe;
			break;
		// Any other index, for example 4 or -1, leaves fragment null, so the caller receives null.
		default:
			break;
		}
		return fragment;
	}
}
