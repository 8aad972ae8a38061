package com.do1.minaim.apptool;

/**
 * 按屏幕计算的尺寸(像素)，由Constants初始化
 */
public class StaticValueUtil {

	/** 聊天图片的长边与短边 */
	public static int IMAGE_ARG1 = 240;
	public static int IMAGE_ARG2 = 180;

	/** 语音每秒增加的宽度与最大宽度 */
	public static int INIT_VOICE_A_SECOND_WIDTH = 6;
	public static int INIT_VOICE_MAX_WIDTH = 240;

	/** 重要消息的最小宽度 */
	public static int IMP_WIDTH = 240;
	public static int IMP_WIDTH_FOR_DIALOG = 160;
}
