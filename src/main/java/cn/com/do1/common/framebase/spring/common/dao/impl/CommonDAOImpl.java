/*
 * Concrete DAO taking all its behaviour from BaseDAOImpl, exposed as ICommonDAO for injection.
 */
package cn.com.do1.common.framebase.spring.common.dao.impl;

import cn.com.do1.common.framebase.dqdp.BaseDAOImpl;
import cn.com.do1.common.framebase.spring.common.dao.ICommonDAO;

public class CommonDAOImpl extends BaseDAOImpl implements ICommonDAO
{
    
}
