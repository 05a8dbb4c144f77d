/*
 * Stand-in for the account screen of the maker's sign-in service (com.jh.accountmanager), which
 * is not rebuilt: shows the signed-in user and signs out, answering RESULT_OK.
 */
package com.jh.accountmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.app.util.TitleActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.test.R;

public class AccountManagerActivity extends TitleActivity {

	public AccountManagerActivity() {
		super(R.string.account_manager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView user = new TextView(this);
		user.setText(ILoginService.getIntance().getLoginUserName());
		content.addView(user);
		Button logout = new Button(this);
		logout.setText(R.string.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ILoginService.getIntance().logout();
				SharedPreferencesUtil.getInstance().saveLoginTag(false);
				setResult(RESULT_OK);
				finish();
			}
		});
		content.addView(logout);
	}
}
