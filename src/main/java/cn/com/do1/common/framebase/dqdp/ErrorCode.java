package cn.com.do1.common.framebase.dqdp;

/**
 * <Description> 错误码定义<br>
 * 
 */
public interface ErrorCode {

	/**
	 * 不正確的配置
	 */
	public static final int	ERR_CFG_LOAD =             100001001;

	/**
	 * 未设置配置
	 */
	public static final int	ERR_NO_CFG =               100001002;

	/**
	 * 重复定义某项配置
	 */
	public static final int ERR_CFG_DUPLICATE =        100001003;

	/**
	 * 未配置sql命令
	 */
	public static final int	ERR_DAC_NOSQL =            100002001;
	
	/**
	 * 未找到操作命令 ， 如操作表达式不合法
	 */
	public static final int ERR_DAC_NOCMD =            100002002;
	
	/**
	 * 查询语句模板未定义
	 */
	public static final int ERR_DAC_NOTEMPLATE =       100002003;

	/**
	 * 参數为空
	 */
	public static final int PARAMTER_NULL =            900000001;

	/**
	 * 未知异常
	 */
	public static final int	UNKOWN_EXCEPTION =         999999999;
	
}
