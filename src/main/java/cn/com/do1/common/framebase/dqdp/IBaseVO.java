package cn.com.do1.common.framebase.dqdp;

import java.util.List;

/**
 * <Description> 业务对象逻辑模型<br>
 * 
 */
public interface IBaseVO {
	/**
	 * @return 该业务对象涵盖的表名
	 */
	public List<String> _getTableNames();
}
