/* Replacement for the maker's SDK (com.jh.common.collect): the support Fragment base of the app's fragments. */
package com.jh.common.collect;

import android.support.v4.app.Fragment;

public class BaseCollectFragment extends Fragment {
}
