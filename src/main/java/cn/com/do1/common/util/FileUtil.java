package cn.com.do1.common.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
	/** 文件路径分隔符 */
	public static String separator = File.separator;
}
