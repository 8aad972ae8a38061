/*
 * Records a voice clip, uploads it, and reports the result through a RecorderVoiceInterface
 * callback. startVoice pauses any clip RecoderVoice is playing, mutes the music stream and starts
 * a 200 ms polling loop on the handler. That loop hands the live recorder to uploadingCallBack and
 * calls stopVoice once the limit is reached or no callback is set. stopVoice restores the volume,
 * stops the recorder and posts the upload. cancelVoice does the same but deletes the file instead.
 * UploadHandler turns the server reply into a success callback carrying the returned url and the
 * clip length, or a failure callback.
 */
package com.do1.minaim.parent.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import cn.com.do1.dqdp.android.common.HttpHelper;
import cn.com.do1.dqdp.android.common.HttpMethodType;

import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.interfaces.RecorderVoiceInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**录音并上传工具类*/
public class RecorderVoiceUtil {
	AudioManager am;
	/**语文录制*/
	MediaRecorder mMediaRecorder;
	/**语文临时文件*/
	File mRecAudioFile;
	/**语文路径*/
	File mRecAudioPath;
	String serverUrl;
	String filePath = SDCardUtil.getVoiceDir() + "/";//语文的父路径
	/**语文的名称*/
	String strTempFile = "inquirer_";
	String voicePath;
	/**语文回调*/
	RecorderVoiceInterface recorderVoiceInterface;
	/**是否锁屏*/
	boolean lockLongPressKey = false;
	/**记录时间完*/
	boolean isTimeOver = false;
	Context context;
	/**
	 * Music-stream volume saved by startVoiceTask so that stopVoiceTask can restore it.
	 */
	int voiceCurrent;
	/**
	 * Number of 200 ms polling ticks since recording started; startVoiceTask and stopVoiceTask
	 * reset it to zero.
	 */
	int count = 0;
	Runnable runaRunnable = new Runnable() {
		
		@Override
		public void run() {
			count++;
			// Five ticks make one second, so recording stops when count reaches 300 (300/5 = 60),
			// about 60 seconds in.
			if(count/5 < 60){//最多60秒，超过则停止
				if(recorderVoiceInterface != null){
					recorderVoiceInterface.uploadingCallBack(mMediaRecorder);
					// Reschedules itself, so the loop keeps running until stopVoiceTask removes
					// it.
					handler.postDelayed(runaRunnable, 200);
				}else{
					stopVoice();
				}
			}else if (count/5 >= 60 ){
				stopVoice();
			}
		}
	};

	Handler handler = new Handler();

	public RecorderVoiceUtil(Context context,String serverUrl,
			RecorderVoiceInterface recorderVoiceInterface) {
		this.context = context;
		this.serverUrl = serverUrl;
		this.recorderVoiceInterface = recorderVoiceInterface;
		am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**开始录制*/
	public void startVoice() {
		try {
			// A clip RecoderVoice is playing is paused and flagged with isPause, so it does not
			// overlap with the recording.
			if(RecoderVoice.isPlaying()){
				RecoderVoice.mediaPlayer.pause();
				RecoderVoice.isPause = true;
			}
			RecoderVoice.isRecording = true;
			// Any recorder left from an earlier run is released before a new one is built.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null; 
			}   
			mMediaRecorder = new MediaRecorder();
			if (lockLongPressKey) {
				mMediaRecorder.setAudioSource(5);//锁屏录音
			} else {
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
			try {
				mRecAudioFile = File.createTempFile(strTempFile, ".amr", mRecAudioPath);
			}  catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// Starts only after start() succeeds; if prepare or start throws IOException, neither
			// the volume change nor the polling loop happens.
			startVoiceTask();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**停矢录制*/
	public void stopVoice() {
		RecoderVoice.isRecording = false;
		stopVoiceTask();
		// The send is posted to the handler rather than run here, so when stopVoice runs on the
		// handler's thread, the recorder stop below finishes before sendVoice runs.
		uploadFile();
		if (mRecAudioFile != null) {
			try { 
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.stop();
				mMediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				mMediaRecorder = null;
			} 
		}
	}

	/**
	 *取消语文录制
	 * 直接清空发送
	 */
	public void cancelVoice() {
		RecoderVoice.isRecording = false;
		stopVoiceTask();
		if (mRecAudioFile != null) {
			try { 
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.stop();
				mMediaRecorder.release();
				Log.i("语文文件路径："+mRecAudioFile.getAbsolutePath()); 
				// Deletes the recording, so nothing is uploaded for a cancelled clip.
				voicePath = mRecAudioFile.getAbsolutePath();
				File file = new File(voicePath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				mMediaRecorder = null;
			} 
		}
	}

	void startVoiceTask(){
		count = 0;
		voiceCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Mutes music output while recording; stopVoiceTask puts the saved level back.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		handler.post(runaRunnable);
	}
	void stopVoiceTask(){
		am.setStreamVolume(AudioManager.STREAM_MUSIC, voiceCurrent, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		count = 0;
		handler.removeCallbacks(runaRunnable);
	}

	/**发送语音*/
	public void sendVoice(File file){
		HttpHelper h = new HttpHelper();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceId", BaseActivity.uservo.getDeviceToken());
		paramMap.put("file", file);
		paramMap.put("appId", Constants.appId);
		paramMap.put("sufix","amr");
		paramMap.put("verifyCode", BaseActivity.getVerifyCode());
		// The reply is delivered to UploadHandler, which reads msg.what 0 as success and 1 as
		// failure.
		h.callHttp(serverUrl, paramMap, HttpMethodType.FILE,new UploadHandler());
	}
	/**获取语音时长(秒)*/
	int getVoiceTimeLong(){
		// Returns 0 if the file cannot be opened or prepared.
		int time = 0;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(voicePath);
			mp.prepare();
			// Converts milliseconds to whole seconds and rounds down, e.g. 2900 ms gives 2.
			time = mp.getDuration()/1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(mp != null){
				mp.release();
			}
		}
		return time;
	}
	/**发送语音*/
	public void uploadFile(){
		if(mRecAudioFile != null){
			try {
				FileInputStream fis = new FileInputStream(mRecAudioFile);
				byte[] buffer = new byte[(int) mRecAudioFile.length()+100];
				fis.read(buffer);
				Log.i("语文文件路径："+mRecAudioFile.getAbsolutePath()); 
				// Sets voicePath, which getVoiceTimeLong later reads to measure the clip after a
				// successful upload.
				voicePath = mRecAudioFile.getAbsolutePath();
				final File file = new File(voicePath);
				handler.post(new Runnable() {

					@Override
					public void run() {
						sendVoice(file);
					}
				});
				Log.e("====================录音成功===================");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**语音上传结果回调*/
	public class UploadHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try { 
					Log.e("================语音发送成功=================:"+msg.obj);
					// A success reply must be JSON with data.url; a missing key or bad JSON goes
					// to the fail callback with the exception message.
					JSONObject jObj = new JSONObject(msg.obj+"");
					String url = jObj.getJSONObject("data").getString("url");
					if(recorderVoiceInterface != null){
						recorderVoiceInterface.uploadSuccessCallBack(url,getVoiceTimeLong());
					}
				} catch (Exception e) {
					if(recorderVoiceInterface != null){
						recorderVoiceInterface.uploadFailCallBack(e.getMessage(),0);
					}
				}
				break;
			case 1:
				if(recorderVoiceInterface != null){
					recorderVoiceInterface.uploadFailCallBack(msg.obj.toString(),0);
				}
				Log.e("================语音发送失败=================:"+msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
