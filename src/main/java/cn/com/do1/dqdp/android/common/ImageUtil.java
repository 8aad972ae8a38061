/*
 * Image helpers for scaling a drawable down to bounds, converting dip to pixels and loading images
 * by URL. loadDrawable first checks an in-memory map of soft references keyed by URL; on a miss it
 * returns null and runs loadImageFromUrl on ThreadPoolUtil, which decodes a cache-directory file
 * named after the URL or downloads it there first, after which the result is cached and handed to
 * an ImageCallback through a Handler.
 */
package cn.com.do1.dqdp.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.do1.common.util.security.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;

/**
 * 通用的图片处理类
 */
public class ImageUtil {

	
	/**
	 * 缓存map
	 */
	private static HashMap<String, SoftReference<Drawable>> cacheMap = null;
	
	static {
		// Soft references let the runtime reclaim cached drawables under memory pressure; a
		// cleared entry stays in the map and leads to a fresh load.
		cacheMap = new HashMap<String, SoftReference<Drawable>>();
	}
	
	/**
	 * 图片缩放
	 * @param drawable
	 * @param w
	 * @param h
	 * @return
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) throws Exception{
		Log.d("dqdp-android", "进入图形缩略方法");
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Scales only when a side exceeds its bound, but each axis independently: 200x50 into
        // 100x100 gives factors 0.5 and 2.0, so the result is 100x100.
        if(width > w || height > h){
        	Bitmap oldbmp = drawableToBitmap(drawable);
        	Matrix matrix = new Matrix();
        	float scaleWidth = ((float) w / width);
        	float scaleHeight = ((float) h / height);
        	matrix.postScale(scaleWidth, scaleHeight);
        	Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        	// oldbmp is the fresh copy drawn by drawableToBitmap, so recycling it leaves the input
        	// drawable usable.
        	oldbmp.recycle();
        	System.gc();
        	return new BitmapDrawable(newbmp);
        } else{
        	return drawable;
        }
    }

	/**
	 * Drawable 转成 Bitmap
	 * @param drawable
	 * @return
	 */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height= drawable.getIntrinsicHeight();
        // ARGB_8888 keeps transparency for drawables that are not opaque; opaque ones use the
        // smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height, 
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);    
        Canvas canvas = new Canvas(bitmap);    
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);    
        return bitmap;    
    }
    
    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context ctx, int dipValue) {   
         final float scale = ctx.getResources().getDisplayMetrics().density;  
         // Truncates toward zero: at density 1.5, 3 dip gives 4.5 and returns 4.
         return (int)(dipValue * scale);  
    }

    /**
     * 根据URL加载图片,并绑定异步加载事件
     * @param context
     * @param imageUrl
     * @param imageCallback
     * @return
     */
    public static Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback) {
    	Log.d("dqdp-android", "准备图片绑定");
    	/**
    	 * 第一次到内存中取，如果取到就直接返回
    	 */
    	if(cacheMap.containsKey(imageUrl)) {
    		Log.d("dqdp-android", "已经找到缓存图");
    		SoftReference<Drawable> softReference = cacheMap.get(imageUrl);
            Drawable drawable = softReference.get();
            
            if (drawable != null) {  
                return drawable;  
            }
    	}
    	
    	/**
    	 * 绑定处理结果给上层
    	 */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
            	try{
            		// The callback also fires with a null drawable when loading failed; anything
            		// it throws is only logged.
            		imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            	}catch (Exception e){
            		Log.e("dqdp-android", e.getMessage(), e);
            	}
            }
        };
        
        /**
         * 开启线程处理并绑定
         */
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
            	Log.d("dqdp-android", "准备下载图片");
            	Drawable drawable = loadImageFromUrl(context, imageUrl);
            	Log.d("dqdp-android", "图片下载完成");
            	// Only successful loads are cached, so a failed URL is tried again on the next
            	// call.
            	if(drawable != null){
            		cacheMap.put(imageUrl, new SoftReference<Drawable>(drawable));
            	}
                Message message = handler.obtainMessage(0, drawable);        
                handler.sendMessage(message);
            }
        });
        
        /**
         * 线程处理完成之前，上层首先获得一个null的drawable
         */
        return null;
    }
    /**
     * 加载图片操作代码
     */
    public static Drawable loadImageFromUrl(Context context, String imageUrl) {
        Drawable d = null;
        File file = null;
        if(imageUrl == null){
        	return null;
        }
        
        String fileName = "";
        if(imageUrl != null && imageUrl.length() != 0){
        	try {
				// The cache file name is derived from the URL through MD5, so the same URL maps to
				// the same file across runs.
				fileName = new MD5().getMD5ofStr(imageUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        
        /**
         * 判断是否需要下载
         */
        file = new File(context.getCacheDir(), fileName);
        // An existing file is decoded directly without any network access.
        if(file.exists() || file.isDirectory()){
        	Log.d("dqdp-android", "准备生成缓存图片");
        	d = Drawable.createFromPath(file.getPath());
        	Log.d("dqdp-android", "完成生成缓存图片");
        	return d;
        } 
        
        HttpPost httpPost = new HttpPost(imageUrl);
        InputStream is = null;
        FileOutputStream fos = null;
        
        try {
        	is = (new HttpHelper()).downImageStream(imageUrl, httpPost);
        	fos = new FileOutputStream(file);
        	int len = 0;
        	byte [] readByte = new byte[1024];
        	while((len =is.read(readByte)) != -1){
        		fos.write(readByte, 0, len);
        	}
        	fos.flush();
        } catch (Exception e) {
        	Log.e("dqdp-android", e.getMessage(), e);
        	// Removes a partial file so a later call does not treat it as a cached image; decoding
        	// below then has nothing to read.
        	file.delete();
        } finally{
        	if(fos != null){
        		try {
					fos.close();
				} catch (IOException e) {
					Log.e("dqdp-android", e.getMessage(),e);
				}
        	}
        	if(is != null){
	        	try {
					is.close();
				} catch (IOException e) {
					Log.e("dqdp-android", e.getMessage(),e);
				}
        	}
        	// Aborts the request in every case, after both streams are closed.
        	httpPost.abort();
        }
		Log.d("dqdp-android", "准备生成下载图片");
		d = Drawable.createFromPath(file.getPath());
		Log.d("dqdp-android", "完成生成下载图片");
		return d;
    }

    /**
     * 图片回调接口
     */
    public interface ImageCallback {
    	/**
         * 回调函数
         * @param imageDrawable
         * @param imageUrl
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl)
        		throws Exception;
    }


}
