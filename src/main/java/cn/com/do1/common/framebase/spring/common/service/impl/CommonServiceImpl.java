/*
 * Spring service registered as dqdpCommomService whose operations all come from BaseService. The
 * @Resource setter stores the injected DAO and also passes it to BaseService through setDAO, so
 * inherited methods work on that same DAO.
 */
package cn.com.do1.common.framebase.spring.common.service.impl;

import cn.com.do1.common.framebase.dqdp.BaseService;
import cn.com.do1.common.framebase.spring.common.dao.ICommonDAO;
import cn.com.do1.common.framebase.spring.common.service.ICommonService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("dqdpCommomService")
public class CommonServiceImpl extends BaseService implements ICommonService
{
    ICommonDAO commonDAO;

    public ICommonDAO getCommonDAO()
    {
        return commonDAO;
    }

    @Resource
    public void setCommonDAO(ICommonDAO commonDAO)
    {
        this.commonDAO = commonDAO;
        this.setDAO(commonDAO);
    }

}
