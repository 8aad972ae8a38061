/*
 * Adds or updates one dictionary item across three stores in a fixed order: the database row, the
 * operations XML held in DictUtil.dictXML, and the in-memory caches kept by DictOperater. If any
 * step throws, the transaction is marked rollback-only, provided the container has supplied a
 * SessionContext. The failure is then rethrown as CreatDictItemFailException wrapping the original
 * cause.
 */
package cn.com.do1.common.dictionary.ejb;

import cn.com.do1.common.dictionary.DictUtil;
import cn.com.do1.common.dictionary.exception.CreatDictItemFailException;
import cn.com.do1.common.dictionary.exception.NoFoundDictException;
import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictSessionBean implements DictSession {
	
	private static final Log log = LogFactory.getLog(DictSessionBean.class);
	
    SessionContext sessionContext;
    public void ejbCreate() throws CreateException {
    }
    public void ejbRemove() {
    }
    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }
    
    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }
	public void addItem(ExItemObj obj) throws BaseException {
		// Records whether the XML write finished, so the catch block undoes only an XML change
		// that actually happened.
		boolean savedXML = false;
		try{
			obj.store_add();
			obj.save2OpXML(  DictUtil.dictXML );
			savedXML = true;
			obj.synCache();
			obj.synCachTree();
		}
		catch(Exception ex){
			try {
				// Undoes the XML write because a later cache step failed; errors raised during
				// this undo are only logged, so the original failure is what gets reported.
				if (savedXML) obj.removeFromXML( DictUtil.dictXML );
			}
			catch (NoFoundDictException e) {
				log.error(e.getMessage(), e);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The context is null until setSessionContext is called, and then no rollback is
			// requested.
			if(sessionContext != null) {
				sessionContext.setRollbackOnly();
			}
			throw new CreatDictItemFailException("错误，未知原因导至创建新的字典项失败", ex);
		}
	}
	public void modifyItem(ExItemObj obj) throws BaseException {
		try{
			// Unlike addItem, a failure here leaves any XML write in place and relies only on the
			// rollback request.
			obj.update();
			obj.save2OpXML(  DictUtil.dictXML );
			obj.synCache();
		}
		catch(Exception ex){
			if(sessionContext != null) {
				sessionContext.setRollbackOnly();
			}
			throw new CreatDictItemFailException("错误，未知原因导至更新字典项失败", ex);
		}
	}

}
