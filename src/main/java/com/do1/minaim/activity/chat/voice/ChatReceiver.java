/*
 * Routes broadcasts to whichever activity the app manager reports as last. In Chat2Activity, the
 * ChatMapMsg action (prefixed with SessionManager.appId) sends location info, and any other action
 * plays the next voice message. AppFindActivity gets callBack(), and WapViewProActivity gets
 * callBack with longitude and latitude that default to 0.0. With any other activity, palyNext
 * plays queued unheard voice messages.
 */
package com.do1.minaim.activity.chat.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.activity.app.AppFindActivity;
import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.SessionManager;

/**
 * 语音播放下一条
 *
 */
public class ChatReceiver extends BroadcastReceiver{

	/**
	 * Created with the receiver, so it is bound to that thread's looper; palyNext posts playback
	 * through it.
	 */
	Handler handler = new Handler();
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Constants.getAppManager().getLastActivity() instanceof Chat2Activity){
			String action = intent.getAction();						//动作定位
			if((SessionManager.appId + "_" + BroadcastType.ChatMapMsg).equals(action)){
		    	String mLainfo = intent.getStringExtra("mLainfo");
				((Chat2Activity)Constants.getAppManager().getLastActivity()).sendLocationInfo(mLainfo);
		    }else{	//广播语音
				((Chat2Activity)Constants.getAppManager().getLastActivity()).playNext();
		    }
		}else if(Constants.getAppManager().getLastActivity() instanceof AppFindActivity){
			((AppFindActivity)Constants.getAppManager().getLastActivity()).callBack();
		}else if(Constants.getAppManager().getLastActivity() instanceof WapViewProActivity){
			double longitude = intent.getDoubleExtra("longitude",0.0);
			double latitude = intent.getDoubleExtra("latitude",0.0);
			((WapViewProActivity)Constants.getAppManager().getLastActivity()).callBack(longitude,latitude);
		}else{
			palyNext();
		}
	}
	
	/**
	 * Plays the head of ChatUtil.unPlayList. A null entry is simply removed. Otherwise a temporary
	 * voice view is inflated to supply RecoderVoice with an ImageView, the message is marked read
	 * in the database, and the head is removed.
	 */
	public void palyNext(){
		if(Constants.getAppManager().getLastActivity() instanceof Chat2Activity){
			((Chat2Activity)Constants.getAppManager().getLastActivity()).playNext();
		}else{
			if(ChatUtil.unPlayList.size() > 0){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						final ChatDataVO vo = ChatUtil.unPlayList.get(0);
						if(vo == null){
							 if(ChatUtil.unPlayList != null && ChatUtil.unPlayList.size() > 0){ 
								 ChatUtil.unPlayList.remove(0); 
							}
						}else{
							try {
								LayoutInflater inflater = (LayoutInflater) Constants.mAppManager.getLastActivity()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.chatting_item_msg_voice_left,null);
								final ImageView imageViewVoice = (ImageView) view.findViewById(R.id.inquirer_send_voice);
								imageViewVoice.setTag(false);
								// If a voice is already playing, run returns before the removal,
								// so the entry stays queued.
								if(RecoderVoice.isPlaying()){
									return;
								}
								RecoderVoice.playMusic(vo, vo.message, imageViewVoice);
								// The stored record is looked up by cmdId so that its targetId can
								// be used to set the read flag.
								ChatDataVO cdvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
								if(cdvo != null){
									Constants.dbManager.updateIsReadImp(cdvo.targetId, cdvo.cmdId);  //已读
								}
							} catch (Exception e) {
							}
							if(ChatUtil.unPlayList != null && ChatUtil.unPlayList.size() > 0){ 
								ChatUtil.unPlayList.remove(0); 
							}
						}
					}
				});
			}
		}
	}
}
