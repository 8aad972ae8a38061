/*
 * Records microphone audio to AMR-NB files and plays voice clips through one shared static
 * MediaPlayer. While a clip plays, the code animates the bubble icon of the message being played.
 * The static fields imageViewVoice, animationDrawable and chatvo hold the clip currently playing,
 * and the player listeners read them. playMusic must therefore run before either listener fires.
 * Each ImageView passed in must carry a Boolean tag that picks the own-message or other-message
 * icon set.
 */
package com.do1.minaim.activity.chat.voice;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecoderVoice {
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	private String strTempFile = "recaudio_";
	private String path=SDCardUtil.getVoiceDir()+"/";
	public static MediaPlayer mediaPlayer = new MediaPlayer(); //创建播放器
	private static AnimationDrawable animationDrawable;
	private static ChatDataVO chatvo;
	private static ImageView imageViewVoice;
	private static List<ImageView> imageList = new ArrayList<ImageView>();
	public static boolean isPause = false;
	public static boolean isRecording = false;

    /**
     * Creates the voice directory, with mkdir making only its last level, and a uniquely named
     * .amr file. It then builds a fresh recorder writing to that file. An IOException is only
     * printed, so recording may not have started.
     */
    public void start() {
        try {
        	File dir = new File(path);
        	dir.mkdir();
            // 创建录音文件
            mRecAudioFile = new File(path+File.separator+UUID.randomUUID().toString() 
            		+ ".amr");
            mRecAudioFile.createNewFile();
            // 准备录制
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder and output file,
            // then prepare before start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}            
     }
    
	 /**
	  * Returns the absolute path of the file made by start, or null if start never created one.
	  * The recorder is released and cleared so the next start builds a new one.
	  */
	 public String stop() {

	        if (mRecAudioFile != null) {
	                mMediaRecorder.stop();
	                mMediaRecorder.release();
	                mMediaRecorder = null;
	                return mRecAudioFile.getAbsolutePath();
	        }
	        return null;
	 }

	/**
	 * Resets every image in imageList to its static icon, then toggles the current view. If the
	 * current view's animation is already running, playback and animation stop and the static icon
	 * returns. Otherwise the animation starts.
	 */
	private static void animation(boolean isMyself){
		//全部停止动画
 		if(imageList.size() > 0){
 			for(ImageView image : imageList){
 				if(image.getBackground() instanceof AnimationDrawable){
 					AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
 					animationD.stop(); 
 				}
 				if(isMyself)
 					image.setBackgroundResource(R.drawable.chatto_voice_playing);
 	 			else
 	 				image.setBackgroundResource(R.drawable.chatto2_voice_playing);
 	 			
 			}
 		}
 		
 		if(isMyself)
 			imageViewVoice.setBackgroundResource(R.drawable.img_inquirer_playvoice);//通过xml中的animation-list节点,设置AnimationDrawable的图片集合。
 		else
 			imageViewVoice.setBackgroundResource(R.drawable.img2_inquirer_playvoice);
			
		// The cast expects the resource set just above to be an animation list.
		animationDrawable = (AnimationDrawable) imageViewVoice.getBackground();
 		if(animationDrawable.isRunning()){    			
 			if(RecoderVoice.isPlaying())
 				mediaPlayer.stop();
			animationDrawable.stop(); 
			if(isMyself)
 				imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
 			else
 				imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
		}else{
 			animationDrawable.start();  
 		}
	}
	
	/**
	 * Resetting puts the player back in the Idle state, where it can take a new data source.
	 * Returning false tells MediaPlayer the error was not handled, so the completion listener is
	 * called as well.
	 */
	private static MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener(){
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(mp!=null)
				mp.reset();
			if(animationDrawable!=null){
 				animationDrawable.stop();
 				// Unboxing the tag requires it to be a non-null Boolean.
 				boolean isMyself = (Boolean) imageViewVoice.getTag();
 				if(isMyself)
 					imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
 	 			else
 	 				imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
 			}
 			return false;
		}  
	}; 
		
	 
	/**
	 * Restores the static icon and sends a broadcast from the view's context. The broadcast action
	 * is SessionManager.appId followed by a fixed suffix.
	 */
	private static MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(animationDrawable!=null){
 				animationDrawable.stop();
 				boolean isMyself = (Boolean) imageViewVoice.getTag();
 				if(isMyself)
 					imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
 	 			else
 	 				imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
			}
			Log.e("=============播放完毕=============");
			Intent pushIntent = new Intent();
        	pushIntent.setAction(SessionManager.appId+"_"+"com.do1.minaim.CHAT_VOICE_ACTION");
        	imageViewVoice.getContext().sendBroadcast(pushIntent);
		}  
	};
	
	 
	/**
	 * The view and clip are stored first so the listeners restore the right icon.
	 */
	public static void playMusic(ChatDataVO cdvo, String playPath, ImageView imageView) {
		chatvo=cdvo;
		imageViewVoice=imageView;
		boolean isMyself = (Boolean) imageView.getTag();
		animation(isMyself);
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		
		   try { 
			   if(RecoderVoice.isPlaying())
				   mediaPlayer.stop();
			   // setDataSource is only allowed in the Idle state, which reset returns the player
			   // to.
			   mediaPlayer.reset();//重置为初始状态
			   mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			   mediaPlayer.setDataSource(playPath);
			   // prepare is synchronous, so start runs only once the file is ready.
			   mediaPlayer.prepare();//缓冲
			   mediaPlayer.setLooping(false);
			   mediaPlayer.start();//开始或恢复播放
		   } catch (IllegalArgumentException e) { 
			   e.printStackTrace(); 
		   } catch (IllegalStateException e) { 
			   e.printStackTrace(); 
		   } catch (IOException e) { 
			   e.printStackTrace(); 
		   } 
	  }
	
	/**
	 * If something is playing, the player is reset and the current icon goes back to static.
	 */
	public static void stopMusic(ChatDataVO cdvo, String playPath, ImageView imageView){
		boolean isMyself = (Boolean) imageView.getTag();
		if(RecoderVoice.isPlaying()){
			mediaPlayer.reset();
			animationDrawable.stop();
			if(isMyself)
 				imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
 			else
 				imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
		}
		// This is a reference comparison. Tapping the same view only stops playback, while tapping
		// a different view starts its clip.
		if(imageViewVoice != imageView){
			RecoderVoice.playMusic(cdvo, playPath, imageView);
		}
	}
	
	 public static boolean isPlaying() {
		 // Guards against a null player before asking whether it is playing.
		 if(mediaPlayer == null)return false;
			return mediaPlayer.isPlaying();
	 }
 }
