/*
 * Generic service that hands inserts, updates, deletes and primary-key lookups to an injected
 * IBaseDAO, so setDAO must be called before any other method. An insert can first assign a fresh
 * random UUID string as the primary key.
 */
package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.exception.CannotSafeDelException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.ObjectNotFoundException;

import java.sql.SQLException;
import java.util.UUID;

public class BaseService implements IBaseService{
	
	private IBaseDAO baseDAO;

	public void setDAO(IBaseDAO baseDAO) {
		this.baseDAO = baseDAO;
	}

	public <T extends IBaseDBVO> T insertPO(T po, boolean newKey) throws Exception,
			DataConfictException {
		if (newKey) {
			// Overwrites any key already set; with newKey false the caller's key is kept.
			po._setPKValue(UUID.randomUUID().toString());
		}
		return baseDAO.insert(po);
	}
	
	public <T extends IBaseDBVO> void updatePO(T po, boolean updateAll) throws SQLException {
		baseDAO.update(po, updateAll);
	}
	
	public <T extends IBaseDBVO> void batchDel(Class<T> clz, String[] ids)
			throws Exception, ObjectNotFoundException, CannotSafeDelException {
		// Each id is a separate DAO call; an exception ends the loop, so later ids are never
		// tried.
		for (String id : ids) {
			baseDAO.deleteByPk(clz, id);
		}		
	}
	
	public <T extends IBaseDBVO> void delPO(T po) throws Exception,
			ObjectNotFoundException, CannotSafeDelException {
		baseDAO.delete(po);
	}
	
	public <T extends IBaseDBVO> T searchByPk(Class<T> clz, String id)
			throws Exception {
		return baseDAO.searchByPk(clz, id);
	}
}
