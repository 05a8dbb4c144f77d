/*
 * Stand-in for the find-password screen of the maker's sign-in service (com.jh.common.login), which is not
 * rebuilt: a plain screen with its title.
 */
package com.jh.common.login;

import com.jh.app.util.TitleActivity;
import com.jh.common.test.R;

public class FindPasswordActivity extends TitleActivity {

	public FindPasswordActivity() {
		super(R.string.find_password);
	}
}
