/*
 * Stand-in for the maker's feedback screen (com.jh.common.about.activity), which is not
 * rebuilt: a plain screen with its title.
 */
package com.jh.common.about.activity;

import com.jh.app.util.TitleActivity;
import com.jh.common.test.R;

public class FeedBackActivityNew extends TitleActivity {

	public FeedBackActivityNew() {
		super(R.string.common_feedback_header_title);
	}
}
