/*
 * Service interface adding nothing to IBaseService; BaseAction's ajax templates call it.
 */
package cn.com.do1.common.framebase.spring.common.service;

import cn.com.do1.common.framebase.dqdp.IBaseService;

public interface ICommonService extends IBaseService
{

}
