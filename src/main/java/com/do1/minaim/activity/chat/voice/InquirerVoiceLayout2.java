/*
 * Builds one chat row for a voice message. It uses the right-hand layout when the message userId
 * matches the logged-in user and the left-hand one otherwise. getItem inflates the row and briefly
 * prepares a MediaPlayer on the message path to size the bubble and label its length. It then
 * fills in the name, time, avatar and important marker. Each getItem call overwrites the aQuery
 * and imageViewVoice fields, and onClick reads the voice path and image from them to start or stop
 * playback through RecoderVoice.
 */
package com.do1.minaim.activity.chat.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.me.personal.PersonUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;

import java.io.IOException;

public class InquirerVoiceLayout2 implements View.OnClickListener{

    private AQuery aQuery;
    private Activity activity;
    private ImageView imageViewVoice;

    /**
     * The activity must be both a ChatBaseActivity and a BaseActivity, since getItem casts it to
     * each.
     */
    public InquirerVoiceLayout2(Activity act){
        this.activity = act;
    }

    public View getItem(final ChatDataVO vo){
        View view = null;
        final boolean isMyself;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null logged-in userId always yields the left layout.
        if (BaseActivity.uservo.userId != null && BaseActivity.uservo.userId.equals(vo.userId)) {
            view = inflater.inflate(R.layout.chatting_item_msg_voice_right, null);
            isMyself=true;
        } else {
            view = inflater.inflate(R.layout.chatting_item_msg_voice_left, null);
            isMyself=false;
        }
        aQuery = new AQuery(view);
        ((ChatBaseActivity)activity).setCvo(vo);
        imageViewVoice = aQuery.id(R.id.inquirer_send_voice).getImageView();
        if(isMyself)
            imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
        else
            imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
        // The tag holds the sender-side flag, which onClick copies onto the voice image.
        aQuery.id(R.id.inquirer_play_voice).tag(isMyself).clicked(this);
        aQuery.id(R.id.inquirer_voicepath).tag(vo.message);//用于存储语音路径
        aQuery.id(R.id.tv_username).text(vo.userName);
        View voiceView = aQuery.id(R.id.inquirer_voice_empty).getView();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(vo.message);
            mp.prepare();
            // Integer division truncates: 5300 ms gives 5, so the minimum width is five per-second
            // widths; 25000 ms gives 25 and the maximum width; 0 or 1 second leaves the width
            // unset.
            int time = mp.getDuration()/1000;
            if(1<time && time<20){
                voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_A_SECOND_WIDTH*(time));
            }else if(time>=20){
                voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_MAX_WIDTH);
            }
            // A sub-second clip is labelled 1 rather than 0.
            if(time==0)time=1;
            aQuery.id(R.id.inquirer_voice_text).text(time+"〞");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){
            // After this failure the row cannot be played: its click handler is cleared and a
            // no-voice image replaces the icon.
            aQuery.id(R.id.inquirer_play_voice).clicked(null);
            aQuery.id(R.id.inquirer_send_voice).background(R.drawable.novoice);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // The player only measures duration, so it is released on every path.
            if(mp != null)mp.release();
        }
        view.setTag(vo.cmdId);
        // An other1 of "1" marks the message as important, showing the marker and widening the
        // content layout.
        if("1".equals(vo.other1)){
            aQuery.id(R.id.importantLayout).visible();
            View conv = aQuery.id(R.id.conLayout).getView();
            if(conv != null)
                conv.setMinimumWidth(StaticValueUtil.IMP_WIDTH_FOR_DIALOG);
        }
        aQuery.id(R.id.loadImage).gone();
        aQuery.id(R.id.iv_unread).gone();
        aQuery.id(R.id.inquirer_time_text).text(DateUtil.getDatestr(vo.createTime));
        ImageViewTool.getAsyncImageBg(((BaseActivity)activity).getUserLogoUrl(vo.userId),
                aQuery.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default,
                (isMyself ? PersonUtil.isNotNeedUpdateLogo : true), 8, false);

        aQuery.id(R.id.iv_userhead).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityNames.ContactDetailActivity);
                intent.putExtra("userId", vo.userId);
                intent.putExtra("personName",vo.userName);
                activity.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose tag reads "-1" are ignored.
        if ("-1".equals(v.getTag()+""))
            return;
        imageViewVoice.setTag(v.getTag());
        // Each click toggles: if anything is playing it stops, otherwise the path stored in the
        // voicepath tag is played.
        if(RecoderVoice.isPlaying()){
            RecoderVoice.stopMusic(null, aQuery.id(R.id.inquirer_voicepath).getTag().toString(), imageViewVoice);
        }else{
            RecoderVoice.playMusic(null, aQuery.id(R.id.inquirer_voicepath).getTag().toString(), imageViewVoice);
        }
    }
}
