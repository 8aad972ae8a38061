/*
 * Shows the pictures of an image bundle from the launch intent in a swipeable pager, lets the user
 * mark pictures for sending and toggle an original-size option, and returns the bundle to the
 * caller with result code 100. onCreate reads the extras, and initView builds one ImageView per
 * picture. Each page change runs pageSetView, which refreshes the checkbox, the size label and the
 * title, then loads the current image. Sending copies the selected children into imageBeanSend and
 * starts a preparation runnable plus a one-second poll on the shared uploadProgress counter. When
 * the counter reaches the selection size, the handler returns the bundle with is_send true; the
 * back key and back button return it with is_send false.
 */
package com.do1.minaim.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.ImageCompress;
import com.do1.minaim.activity.common.adapter.ImageBean;
import com.do1.minaim.activity.common.adapter.ImageChildBean;
import com.do1.minaim.activity.common.adapter.NativeImageLoader;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 图片预览
 */
@SuppressLint("NewApi")
@SuppressWarnings("rawtypes")
public class PicCommonPriviewActivity extends BaseActivity {
	ViewPager viewPager ;
	PicCommonPriviewAdapter picPriviewAdapter ;
	/**
	 * One view per child picture, indexed by page position; the adapter hands these same views to
	 * the pager instead of creating new ones.
	 */
	private List<View> mListViews ;
	ImageBean imageBean ;
    /**
     * Built only when sending; holds the selected children, which are the same objects as in
     * imageBean's list.
     */
    ImageBean imageBeanSend ;
	
    public static final String  IS_SEND  ="is_send" ;
    
    int type = 0 ;
	/**
	 * True when the original file is sent instead of a compressed copy; seeded from the intent and
	 * flipped by the original-size row.
	 */
	boolean is_send_basic = false ;
	
	 /**
	  * Upper bound on selected pictures, 1 unless the caller passes max_choose_count.
	  */
	 int  maxChooseCount = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_choose_priview); 
		
		// The rest of the activity assumes this extra was supplied, since imageBean is
		// dereferenced without a null check from here on.
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("send_body_files")){
 			imageBean = (ImageBean)getIntent().getSerializableExtra("send_body_files") ;
 		}
		
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("is_send_basic")){
 			is_send_basic = getIntent().getBooleanExtra("is_send_basic", false) ;
 		}
		
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("max_choose_count")){
			maxChooseCount = getIntent().getIntExtra("max_choose_count", 1) ;
 		}
		
		// Pictures may arrive already selected, so the send button starts enabled only when at
		// least one is marked, labelled for example "发送(3)".
		int sendCount = getSendCount() ;
		aq.id(R.id.rightImage).enabled(sendCount==0?false:true) ;
		
		// The title starts at "1/N" because the pager opens on the first page.
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "1/"+imageBean.getChildPicList().size(), R.drawable.btn_contact_head2, sendCount==0?"发送":"发送("+sendCount+")", this, this);
		
		initView() ;
		
		aq.id(R.id.progressLayout).gone() ;
	}
	
    void initView(){
    	viewPager = (ViewPager)aq.id(R.id.viewPager).getView() ;
    	picPriviewAdapter = new PicCommonPriviewAdapter() ;
    	 mListViews = new ArrayList<View>();
	     // Page index equals child index, which pageSetView and the adapter rely on.
	     for (int i = 0; i < imageBean.getChildPicList().size(); i++) {  
	            mListViews.add(getPageView());  
	    }  
    	viewPager.setAdapter(picPriviewAdapter) ;
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				  pageSetView() ;
			} }) ;
	    ListenerHelper.bindOnCLickListener(this, this, R.id.pic_priview_is_basic_layout,R.id.pic_priview_choose_check_layout) ;
		// No page change has happened yet, so the first page gets its checkbox, label and image
		// here.
		pageSetView() ;
    }
    
    ImageView getPageView(){
	     ImageView imageview = new ImageView(this) ;
	     return imageview ;
    }
	
    /**
     * Serves the pre-built views; since instantiateItem returns the view itself, isViewFromObject
     * can compare by identity.
     */
    private class PicCommonPriviewAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
    		((ViewPager) container).removeView(mListViews.get(position));   
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();    
		}

		@Override
		public Object instantiateItem(View container, int position) {
    		((ViewPager) container).addView(mListViews.get(position), 0); 
    		return mListViews.get(position);  
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;    
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {	
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
    	
    }

	/**
	 * Passes type 1 so the checkbox and original-size label only mirror current state without
	 * toggling. A bitmap returned at once is shown directly; otherwise the failure placeholder
	 * stays until the loader's callback fills the page.
	 */
	void pageSetView(){
		refreshPicIsChoose(1) ;
		refreshPicSizeDesc(1) ;
		aq.id(R.id.centerTitle).text((viewPager.getCurrentItem()+1)+"/"+imageBean.getChildPicList().size());
		// Captured so a late callback fills the page that asked for it, even if the user has
		// swiped on.
		final int loadPosition = viewPager.getCurrentItem() ;
		 
		  Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(this, imageBean.getChildPicList().get(viewPager.getCurrentItem()).getPicPath(), new NativeImageLoader.NativeImageCallBack() {
	            @Override
	            public void onImageLoader(Bitmap bitmap, String path) {
	                ImageView mImageView = aq.id(mListViews.get(loadPosition)).getImageView();
	                if (bitmap != null && mImageView != null) {
	                    mImageView.setImageBitmap(bitmap);
	                }
	            }
	        });
		  if(bitmap!=null){ 
               aq.id(mListViews.get(viewPager.getCurrentItem())).image(bitmap);		  
		  }else{
				 aq.id(mListViews.get(viewPager.getCurrentItem())).image(R.drawable.load_fail_hor);			  
		  }
	}
	
	/**
	 * picSize is parsed as a byte count. Above 1 MiB it shows one decimal, for example 1572864
	 * gives "1.5M". Otherwise the long division drops the fraction before formatting, so 1536
	 * gives "1KB", and exactly 1048576 gives "1024KB". Type 2 also flips is_send_basic; the size
	 * appears in the label only while the original is chosen.
	 */
	void refreshPicSizeDesc(int type){
		List<ImageChildBean> childList  = imageBean.getChildPicList() ;
		
		Long currentSize =Long.parseLong(childList.get(viewPager.getCurrentItem()).getPicSize());
		String currentSizeStr = ""; 
		if (currentSize > 1024 * 1024) {
			float currentSizeFloat = currentSize /(1024 * 1024f);
			currentSizeStr = String.format("%1$.1f", currentSizeFloat);
			currentSizeStr += "M";
		} else {
			float currentSizeFloat = currentSize / 1024;
			currentSizeStr = String.format("%1$.0f", currentSizeFloat);
			currentSizeStr +="KB";
		}		
		if(2==type){
			is_send_basic=is_send_basic?false:true ;
		} 
		aq.id(R.id.pic_priview_is_basic).getImageView().setSelected(is_send_basic) ;
		aq.id(R.id.pic_priview_is_basic_desc).text(is_send_basic?"原图("+currentSizeStr+")":"原图");	
	}
	
	/**
	 * Type 1 only mirrors the stored flag onto the checkbox. Type 2 toggles it within the limit:
	 * with maxChooseCount 3 and three selected, an unselected page shows the toast, while a
	 * selected page is cleared, the count becomes 2 and the button reads "发送(2)".
	 */
	void refreshPicIsChoose(int type){
		List<ImageChildBean> childList = imageBean.getChildPicList() ;
		boolean  isCurrentSelected = childList.get(viewPager.getCurrentItem()).isSelected() ;
		if(1==type){
		 aq.id(R.id.pic_priview_choose_check).getImageView().setSelected(isCurrentSelected);
		}else{
			int sendCount = getSendCount() ;
			// the limit only blocks adding a new picture, deselecting is always allowed
			if(sendCount>=maxChooseCount && !isCurrentSelected){
				ToastUtil.showShortMsg(this, "您最多选择"+maxChooseCount+"张图片");
			}else{
				isCurrentSelected = isCurrentSelected?false:true ;
	    		sendCount += isCurrentSelected?1:-1 ;
	    		aq.id(R.id.pic_priview_choose_check).getImageView().setSelected(isCurrentSelected);
	    		childList.get(viewPager.getCurrentItem()).setSelected(isCurrentSelected);
				aq.id(R.id.rightImage).text(sendCount<=0?"发送":"发送("+sendCount+")");
				aq.id(R.id.rightImage).enabled(sendCount<=0?false:true) ;
				imageBean.setChildPicList(childList);  			
			}	 			
		}
	}
	  /**
	   * Recounts selected children on every call rather than keeping a running total.
	   */
	  int getSendCount(){
		  int sendCount = 0;
		  for ( int i = 0;i < imageBean.getChildPicList().size();i ++ ){
				if ( imageBean.getChildPicList().get(i).isSelected() ) {
					sendCount = sendCount + 1;
				}
			}
		  return sendCount ;
	  }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button hands the bundle back as not sent, keeping any selection changes and the
		// original-size choice.
		if (id == R.id.leftImage) {
			Intent intent=new Intent();   
			intent.putExtra("send_body_files", imageBean);
			intent.putExtra("is_send_basic", is_send_basic);
			intent.putExtra("is_send", false);
			setResult(100, intent) ; 
			finish();			
		} else if (id == R.id.pic_priview_is_basic_layout) {
			refreshPicSizeDesc(2) ;
		} else if (id == R.id.pic_priview_choose_check_layout) {
			refreshPicIsChoose(2) ;
		} else if (id == R.id.rightImage) {
			// The progress overlay stays visible until message 2 finishes the activity.
			aq.id(R.id.progressLayout).visible() ;
			imageBeanSend = new ImageBean();
    		List<ImageChildBean> updateList = new ArrayList<ImageChildBean>() ;
    		for(int i=0;i<imageBean.getChildPicList().size();i++){
    			ImageChildBean  imageChildBean = imageBean.getChildPicList().get(i) ;
    			if(imageChildBean.isSelected()){
    				updateList.add(imageChildBean) ;
    			}
    		}
    		imageBeanSend.setChildPicList(updateList) ;
			handler.sendEmptyMessage(1) ; 
		}
	} 
	
	
	/**
	 * Counts selected pictures whose file step has ended, success or failure. The preparation
	 * runnable resets it, and it is volatile so the main-thread poll sees increments from worker
	 * threads.
	 */
	volatile int uploadProgress = 0 ;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both runnables are posted to the same queue in order, so the counter is reset before
			// the first poll reads it.
			case 1:	
				handler.post(runnable) ;
				handler.post(runaRunnableTimer);
				break;
			case 2:
				  // Each selected child replaces every imageBean entry with an equal picName; with
				  // duplicate names, all matching slots receive the last matching selected child.
				  for(int i = 0; i < imageBeanSend.getChildPicList().size(); i++){
					  for(int j = 0; j < imageBean.getChildPicList().size(); j++){
						  if(imageBeanSend.getChildPicList().get(i).getPicName().equals(imageBean.getChildPicList().get(j).getPicName())){
							imageBean.getChildPicList().set(j, imageBeanSend.getChildPicList().get(i));
						  }
					  }
				  }
			  
			  Intent intent = new Intent() ;
			  intent.putExtra("send_body_files", imageBean) ;
			  intent.putExtra("is_send_basic", is_send_basic) ;
			  intent.putExtra("is_send", true) ;
			  setResult(100, intent) ; 
			  aq.id(R.id.progressLayout).gone() ;
			  // Falls through to default, which only breaks.
			  finish() ;
			default:
				break;
			}
		}
	} ;
	
	/**
	 * Runs on the main thread. In original mode each picture's file is its own path and is counted
	 * at once. Otherwise each picture is compressed on its own thread into the photo directory. A
	 * failure is logged and leaves picFile unchanged, but the finally block still counts it, so
	 * the poll always completes.
	 */
	Runnable runnable  = new Runnable(){
		@Override
		public void run() {
			uploadProgress  = 0 ;
			for ( int i = 0;i < imageBeanSend.getChildPicList().size();i ++){
				final ImageChildBean childBean = imageBeanSend.getChildPicList().get(i) ;
				if(is_send_basic){
					imageBeanSend.getChildPicList().get(i).setPicFile(new File(childBean.getPicPath())); 
					uploadProgress++ ;
				}else{
					// The target name joins picName with SDCardUtil.getPhotoFileName() so each
					// picture gets its own file.
					final String picPhotoPath = SDCardUtil.getPhotoDir().getAbsolutePath()+File.separator+childBean.getPicName()+SDCardUtil.getPhotoFileName();
					new Thread(){
						@Override
						public void run() {
							try{	
								File uploadFile  = ImageCompress.compressImage2(ImageCompress.getBitmapByPath(childBean.getPicPath(), PicCommonPriviewActivity.this), picPhotoPath, false);
								childBean.setPicFile(uploadFile); 
							}catch (Exception e) {
								Log.d("图片生成新的file"+e.getMessage());
							}finally{
								// Several compression threads may finish together, and ++ on a
								// volatile is not atomic, so increments are serialized on the
								// activity.
								synchronized (PicCommonPriviewActivity.this) {
									uploadProgress++ ;
								}
							}
						}
					}.start();
				}
			}
		}
	};
	
	/**
	 * Polls every 1000 ms until every selected picture is counted; an empty selection matches at
	 * once.
	 */
	Runnable runaRunnableTimer  = new Runnable(){
		@Override
		public void run() {
			if(uploadProgress==imageBeanSend.getChildPicList().size()){
				handler.sendEmptyMessage(2) ;
			}else{
				handler.postDelayed(runaRunnableTimer, 1000) ;
			}

			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the bundle as unsent and finishes; other keys get the default
		// handling.
		boolean yetfinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {

               Intent intent=new Intent();   
			   intent.putExtra("send_body_files", imageBean);
			   intent.putExtra("is_send_basic", is_send_basic);
			   intent.putExtra("is_send", false);
			   setResult(100, intent) ; 
			   finish();
		
		} else {
			yetfinish = super.onKeyDown(keyCode, event);
		}

		return yetfinish;

	}
}
