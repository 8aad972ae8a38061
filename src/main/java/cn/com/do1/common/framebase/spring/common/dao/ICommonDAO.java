/*
 * Marker DAO interface adding nothing to IBaseDAO, injected into CommonServiceImpl.
 */
package cn.com.do1.common.framebase.spring.common.dao;

import cn.com.do1.common.framebase.dqdp.IBaseDAO;

public interface ICommonDAO extends IBaseDAO
{
    
}
