/* Replacement for the maker's SDK (com.jh.fragment): the support FragmentActivity base of the app's tab screens. */
package com.jh.fragment;

import android.support.v4.app.FragmentActivity;

public class JHFragmentActivity extends FragmentActivity {
}
