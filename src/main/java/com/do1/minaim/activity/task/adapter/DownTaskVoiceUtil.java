/*
 * Fetches interaction voice clips from the file server into a taskVoice folder under the voice
 * directory, on a new background thread per call, and reuses a local copy when one already exists.
 * downVoiceFile then measures the clip with MediaPlayer and sends its length in seconds to the
 * caller's Handler, or posts a task that greys out and disables the voice row.
 * playAndDownLoadVoice instead sends the local path to a playback handler. Both build the local
 * path from the last segment of the given path, so two remote paths ending in the same file name
 * share one local file.
 */
package com.do1.minaim.activity.task.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.do1.dqdp.android.common.HttpHelper;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载互动语音文件，并获取长度
 */
public class DownTaskVoiceUtil {

	/**
	 * 下载语音文件，并且将结果回调到主界面（结果为音频时长或者异常情况）；
	 * 
	 * @param content 语音文件相对路径
	 * @param conLayout 主界面布局元素
	 * @param handler 回调主界面程序的Handler
	 */
	public static void downVoiceFile(final String content,final View conLayout,final Handler handler) {

		// 网络操作另开线程
		new Thread() {

			@Override
			public void run() {

				// 构造本地路径
				final String downPath = getLocalPathByVoice(content);
				// Whether a file exists at this path decides between downloading and reading the
				// cached copy straight away.
				File exitesFile = new File(downPath);

				// content is a path relative to the file server here, while playAndDownLoadVoice
				// takes the full URL as given.
				String downUrl = Constants.FILE_SERVER_URL + content;

				if (!exitesFile.exists()) {

					try {

						// 文件夹下载路径
						File directFile = SDCardUtil.getVoiceDirByPath(SDCardUtil.getVoiceDir()+"/taskVoice/");
						// 要下载的语音文件全路径
						File downLoadFile = new File(directFile.getAbsolutePath(),getNameByVoice(content));
						downLoadFile.createNewFile();

						Log.e("下载语音地址：" + downUrl);

						File file = new HttpHelper().downloadFile(downUrl,downLoadFile.getAbsolutePath());
						// A zero-length file is treated as a failed download, the same as a null
						// result.
						if (file != null && file.length() > 0) {

							// 下载成功，计算语音时长并回调
							MediaPlayer voicePlayer = new MediaPlayer();
							try { 
							      // setDataSource在SD卡上创建的音频文件的地址，prepare()为进行播放的准备 
							      voicePlayer.setDataSource(downPath); 
							      voicePlayer.prepare();
							     // 获得语音时长
									int voiceTime = voicePlayer.getDuration() / 1000;

									// Message what 99 carries the duration in whole seconds in
									// arg1, e.g. 4500 ms gives 4 after integer division; arg2 is
									// also 99 and obj is the row layout the handler updates.
									handler.obtainMessage(99, voiceTime, 99, conLayout).sendToTarget();

							    } catch (IllegalArgumentException e) { 
							      e.printStackTrace();
							    } catch (IllegalStateException e) {
							      setUnClickWithVoice(conLayout,handler);
							      e.printStackTrace();
							    } catch (IOException e) { 
							      e.printStackTrace();
							    } finally {
							      if (voicePlayer != null) { 
							        // release frees the player's native resources whether or not
							        // prepare succeeded.
							        voicePlayer.release();
							      } 
							    }

						} else {
							// 语音下载失败
							exitesFile.delete();
							setUnClickWithVoice(conLayout,handler);
						}

					} catch (Exception e) {
						// 下载语音抛出异常
						Log.e( "语音下载抛出异常，保存下载url:" + downUrl);
						// Removing the file at the local path keeps the next call from finding it
						// and skipping the download.
						exitesFile.delete();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// 抓住异常情况，提示语音不可用
								setUnClickWithVoice(conLayout,handler);
							}
						});
						
					}

				} else {

					// Cached branch: the same duration measurement and message 99 as after a fresh
					// download.
					MediaPlayer voicePlayer = new MediaPlayer();
					try { 
					      // setDataSource在SD卡上创建的音频文件的地址，prepare()为进行播放的准备 
					      voicePlayer.setDataSource(downPath); 
					      voicePlayer.prepare();
					     // 获得语音时长
							int voiceTime = voicePlayer.getDuration() / 1000;

							handler.obtainMessage(99, voiceTime, 99, conLayout).sendToTarget();

					    } catch (IllegalArgumentException e) { 
					      e.printStackTrace();
					    } catch (IllegalStateException e) {
					      e.printStackTrace();
					      setUnClickWithVoice(conLayout,handler);
					    } catch (IOException e) { 
					      e.printStackTrace();
					    } finally {
					      if (voicePlayer != null) { 
					        voicePlayer.release();
					      } 
					    }
				}

			}
		}.start();

	}
	
	
	
	/**
	 * 下载语音文件，并将本地路径回调给播放语音的Handler
	 * 
	 * @param url 语音下载地址
	 * @param handler 回调主界面程序的Handler
	 * @param context 用于提示的Context
	 */
	public static void playAndDownLoadVoice(final String url,final Handler handler,final Context context) {
		// 网络操作另开线程
		new Thread() {

			@Override
			public void run() {
				// 语音本地路径
				final String downPath = getLocalPathByVoice(url);
				File exitesFile = new File(downPath);
				// 语音远程下载路径
				final String downUrl = url;
				
				// what 0 with obj holding the local path is the message the playback handler
				// receives, sent from both the download branch and the cached branch.
				Message msg = new Message();
				if (!exitesFile.exists()) {
					try {
						// 文件夹下载路径
						File directFile = SDCardUtil.getVoiceDirByPath(SDCardUtil.getVoiceDir()+"/taskVoice/");
						// 要下载的语音文件全路径
						File downLoadFile = new File(directFile.getAbsolutePath(),getNameByVoice(url));
						downLoadFile.createNewFile();

						Log.e("下载语音地址：" + downUrl);
						File file = new HttpHelper().downloadFile(downUrl,downLoadFile.getAbsolutePath());
						if (file != null && file.length() > 0) {
							msg.what = 0;
							msg.obj = downPath;
							// 下载成功，将语音文件路径发送给播放语音的方法
							handler.sendMessage(msg);
						} else {
							exitesFile.delete();
							// No message is sent on failure, so the handler receives nothing and
							// the user only sees the toast.
							ToastUtil.showShortMsg(context, "语音文件异常，请重试");							
						}
					} catch (Exception e) {
						Log.e( "语音下载抛出异常，保存下载url:" + downUrl);
						exitesFile.delete();
						ToastUtil.showShortMsg(context, "语音文件异常，请重试");
					}
				} else {
					msg.what = 0;
					msg.obj = downPath;
					handler.sendMessage(msg);
				}
			}}.start();
	}

	
	

	/**
	 * 设置点击无效
	 * 
	 * @param conLayout
	 * @param handler
	 */
	static void setUnClickWithVoice(final View conLayout, Handler handler) {
		// The view changes are posted to run on the handler's thread, because callers reach this
		// from the download thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				conLayout.setClickable(false);
				conLayout.findViewById(R.id.inquirer_send_voice).setBackgroundResource(R.drawable.novoice);
			}
		});
	}

	/**
	 * 文件名称
	 * 
	 * @return
	 */
	static String getNameByVoice(String content) {
		// 分割符 /
		String[] items = content.split("/");
		// Example: "voice/2014/a.amr" splits into three parts and the last, "a.amr", is returned;
		// "a/b/" yields "b" because split drops trailing empty strings.
		int length = items.length;
		// 文件名
		String name= items[(length == 0 ? 0 : length-1)];

		return name;
	}

	/**
	 * Builds voiceDir + "/taskVoice/" + file name, the same folder both download methods write to,
	 * so a file already here counts as downloaded.
	 */
	public static String getLocalPathByVoice(String content) {
		// 构造本地路径
		String downPath = SDCardUtil.getVoiceDir()+"/taskVoice/";
		downPath += getNameByVoice(content);
		return downPath;
	}
}
