/* Replacement for the maker's SDK (com.jh.common.application): receives the signed-in user. */
package com.jh.common.application;

public interface IUserInfo {

	void userInfo(String userId, String userName, String photo);
}
