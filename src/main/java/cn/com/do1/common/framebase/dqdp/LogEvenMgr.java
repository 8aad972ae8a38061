package cn.com.do1.common.framebase.dqdp;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 操作日志管理：记录操作人、时间、结果和描述
 */
public class LogEvenMgr {
	private static Logger logger = Logger.getLogger(LogEvenMgr.class);
	private static final LogEvenMgr me = new LogEvenMgr();

	public static LogEvenMgr getInstance() {
		return me;
	}

	/**
	 * 记录一条操作日志
	 * @param logModel operationId、createTime、logId、stack、operationResult、operationDesc
	 */
	public void putStack(Map<String, Object> logModel) {
		logger.info(String.format("[%s] %s %s 结果:%s %s", logModel.get("logId"), logModel.get("createTime"),
				logModel.get("operationId"), logModel.get("operationResult"), logModel.get("operationDesc")));
		if (logModel.get("stack") instanceof Throwable)
			logger.debug("操作位置", (Throwable) logModel.get("stack"));
	}
}
