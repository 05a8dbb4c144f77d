/*
 * Stand-in for the sign-up screen of the maker's sign-in service (com.jh.common.regisiter), which is not
 * rebuilt: a plain screen with its title.
 */
package com.jh.common.regisiter;

import com.jh.app.util.TitleActivity;
import com.jh.common.test.R;

public class RegistActivityNew extends TitleActivity {

	public RegistActivityNew() {
		super(R.string.account_register);
	}
}
