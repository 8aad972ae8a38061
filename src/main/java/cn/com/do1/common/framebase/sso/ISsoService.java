/*
 * Single sign-on contract: resolves a user token to an account name and checks an account's
 * password.
 */
package cn.com.do1.common.framebase.sso;

import cn.com.do1.common.exception.BaseException;

public interface ISsoService
{
    String getUserAccount(String userToken, boolean throwNotExist)
            throws BaseException;

    boolean loginCheck(String account, String password)
            throws BaseException;

}
