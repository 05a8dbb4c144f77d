/*
 * Stand-in for the maker's share-the-app screen (com.jh.common.about.activity), which is not
 * rebuilt: a plain screen with its title.
 */
package com.jh.common.about.activity;

import com.jh.app.util.TitleActivity;
import com.jh.common.test.R;

public class ShareToFriendActivity extends TitleActivity {

	public ShareToFriendActivity() {
		super(R.string.title_activity_share);
	}
}
