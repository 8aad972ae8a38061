package cn.com.do1.common.dac.sqlmap;

import cn.com.do1.common.framebase.dqdp.BaseDAOImpl;

/** Test DAO whose SQL map is DemoDAO.xml beside it on the class path. */
public class DemoDAO extends BaseDAOImpl {
}
