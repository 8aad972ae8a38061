/*
 * Provides generic insert, update, query and delete for IBaseDBVO objects on top of SupportDAC.
 * insert, update and delete first walk up the class hierarchy: when the superclass has no
 * auto-replace bean and a new instance of it is an IBaseDBVO, the object's properties are copied
 * into it and the same operation runs on it, so superclass levels are processed before the
 * subclass's own table. insert refuses rows that duplicate non-null SafeInsert fields, and delete
 * refuses when SafeDelete references still have rows, then removes Delete references before the
 * row itself. SQL templates are looked up by the concrete DAO class.
 */
package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.annotation.po.Delete;
import cn.com.do1.common.annotation.po.SafeDelete;
import cn.com.do1.common.annotation.po.SafeInsert;
import cn.com.do1.common.annotation.po.TableRef;
import cn.com.do1.common.dac.SQLBuilder;
import cn.com.do1.common.dac.SupportDAC;
import cn.com.do1.common.dac.sqlmap.SqlManager;
import cn.com.do1.common.dac.sqlmap.SqlMap;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.CannotSafeDelException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.ObjectNotFoundException;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <Description> 基础数据访问模型<br>
 * 
 */
public class BaseDAOImpl extends SupportDAC implements IBaseDAO {
	private static Logger logger = Logger.getLogger(BaseDAOImpl.class);

	public <T extends IBaseDBVO> T insert(T po) throws Exception,
			DataConfictException {
		@SuppressWarnings("unchecked")
		Class suprClz = po.getClass().getSuperclass();
		if (suprClz != null) {
			// Recursion stops when the superclass is registered as an auto-replace bean or its
			// instance is not an IBaseDBVO, e.g. at Object; the superclass needs a no-argument
			// constructor.
			Object tempO = ClassTypeUtil.getAutoReplaceBean(suprClz.getName());
			if (null == tempO) {
				Object superO = suprClz.newInstance();
				if (superO instanceof IBaseDBVO) {
					IBaseDBVO superPO = (IBaseDBVO) superO;
					BeanHelper.copyProperties(superPO, po);
					insert(superPO);
				}
			}
		}
		List<Field> poClassFields = ClassUtil.getFieldByAnnotation(
				po.getClass(), false, SafeInsert.class);
		if (!poClassFields.isEmpty()) {
			Object value = null;
			// Both arrays are sized for all SafeInsert fields, but only the first n slots get
			// filled, because null fields are left out of the duplicate check.
			String[] fieldNameList = new String[poClassFields.size()];
			Object[] valueList = new Object[poClassFields.size()];
			int n = 0;
			for (int i = 0; i < poClassFields.size(); i++) {
				Field field = poClassFields.get(i);
				value = field.get(po);
				if (value != null) {
					fieldNameList[n] = field.getName();
					valueList[n++] = value;
				}
			}
			// E.g. SafeInsert fields code="A1" and name=null give n=1, so any existing row with
			// code "A1" throws; if every such field is null, the check is skipped.
			if (n > 0
					&& super.countByField(po.getClass(), fieldNameList,
							valueList) > 0) {
				throw new DataConfictException(po._getTableName()
						+ "的新增发生错误，不允许插入重复的数据");
			}
		}
		super.insertData(po);
		return po;
	}

	public <T extends IBaseDBVO> T update(T po, boolean updateAll)
			throws SQLException {
		@SuppressWarnings("unchecked")
		Class suprClz = po.getClass().getSuperclass();
		if (suprClz != null) {
			try {
				// Reflection failures are rethrown as SQLException carrying only the message, to
				// fit the method's signature.
				Object tempO = ClassTypeUtil.getAutoReplaceBean(suprClz
						.getName());
				if (null == tempO) {
					Object superO = suprClz.newInstance();
					if (superO instanceof IBaseDBVO) {
						IBaseDBVO superPO = (IBaseDBVO) superO;
						BeanHelper.copyProperties(superPO, po);
						update(superPO, updateAll);
					}
				}
			} catch (InstantiationException e) {
				throw new SQLException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new SQLException(e.getMessage());
			}
		}
		// The same updateAll flag applies at every hierarchy level.
		super.updateData(po, updateAll);
		return po;
	}

	public <T extends IBaseDBVO> T searchByPk(T po) throws Exception {
		preparedSql(SQLBuilder.getSearchPkSql(po));
		// The primary key value is bound by its column name into the placeholder of the SQL built
		// by SQLBuilder.
		setPreValue(po._getPKColumnName(), po._getPKValue());
		return (T) executeQuery(po.getClass());
	}

	public <T extends IBaseDBVO> T searchByPk(Class<T> clz, String pk)
			throws Exception {
		// A blank instance is made only to carry the key and the table metadata into the query.
		T po = clz.newInstance();
		po._setPKValue(pk);
		preparedSql(SQLBuilder.getSearchPkSql(po));
		setPreValue(po._getPKColumnName(), po._getPKValue());
		return (T) executeQuery(po.getClass());
	}

	public <T extends IBaseDBVO> void delete(T po) throws Exception,
			ObjectNotFoundException, CannotSafeDelException {
		// Superclass levels are deleted, with their own checks, before this class's checks and its
		// row deletion.
		Class suprClz = po.getClass().getSuperclass();
		if (suprClz != null) {
			Object tempO = ClassTypeUtil.getAutoReplaceBean(suprClz.getName());
			if (null == tempO) {
				Object superO = suprClz.newInstance();
				if (superO instanceof IBaseDBVO) {
					IBaseDBVO superPO = (IBaseDBVO) superO;
					BeanHelper.copyProperties(superPO, po);
					delete(superPO);
				}
			}
		}
		List<Field> poClassFields = ClassUtil.getFieldByAnnotation(
				po.getClass(), false, SafeDelete.class);
		if (!poClassFields.isEmpty()) {
			for (Field poClassField : poClassFields) {
				// The field's value, not necessarily the primary key, is counted against each
				// referencing table's refField.
				Object pkValue = poClassField.get(po);
				if (pkValue != null) {
					TableRef[] refs = poClassField
							.getAnnotation(SafeDelete.class).refTables();
					for (TableRef ref : refs) {
						if (super.countByField(ref.poClass(), new String[] {
								ref.refField() }, new Object[] { pkValue }) > 0) {
							// The message names the referencing table through a fresh instance of
							// ref.poClass.
							throw new CannotSafeDelException(po._getTableName()
									+ "关联到的表"
									+ ((IBaseDBVO) ref.poClass().newInstance())
											._getTableName() + "中仍有数据！");
						}
					}
				}
			}
		}
		// Cascade deletes run only after every SafeDelete check has passed, so nothing is removed
		// when a check throws.
		poClassFields = ClassUtil.getFieldByAnnotation(po.getClass(), false,
				Delete.class);
		if (!poClassFields.isEmpty()) {
			for (Field poClassField : poClassFields) {
				Object pkValue = poClassField.get(po);
				if (pkValue != null) {
					TableRef[] refs = poClassField.getAnnotation(Delete.class)
							.refTables();
					for (TableRef ref : refs) {
						deleteByField((IBaseDBVO) ref.poClass().newInstance(),
								ref.refField(), pkValue);
					}
				}
			}
		}
		// The object's own row is removed last, after its dependent rows.
		super.deleteData(po);
	}

	public <T extends IBaseDBVO> void deleteByPk(Class<T> clz, String pk)
			throws Exception, ObjectNotFoundException, CannotSafeDelException {
		// The full row is loaded first so the annotated fields have values for the reference
		// checks; a missing row raises ObjectNotFoundException naming the key and class.
		T po = searchByPk(clz, pk);
		if (po == null) {
			throw new ObjectNotFoundException("ID为" + pk + "的对象不存在于"
					+ clz.getName() + "所对应的表中");
		}
		delete(po);
	}

	public String getSqlByID(String id, Object condtions) throws BaseException {
		return getSqlMap().getSqlById(id, condtions);
	}

	public String getSqlByID(String id) throws BaseException {
		return getSqlMap().getSqlById(id);
	}

	private SqlMap getSqlMap() throws BaseException {
		try {
			SqlMap sqlMap = null;
			// this.getClass() is the runtime DAO subclass, so each concrete DAO gets its own
			// template set.
			sqlMap = SqlManager.getSqlMapByClass(this.getClass());
			return sqlMap;
		} catch (BaseException de) {
			// A BaseException passes through unchanged; any other failure is logged and wrapped
			// with code ERR_DAC_NOTEMPLATE.
			throw de; // 重抛
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new BaseException(
					String.valueOf(ErrorCode.ERR_DAC_NOTEMPLATE), this
							.getClass().getName() + "没有sql模板");
		}
	}
}
