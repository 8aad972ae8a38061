/*
 * Animates every registered GifView from one background thread owned by a single shared manager.
 * Every 50 ms the thread decodes each attached view's data into a GifDecoder or a static bitmap,
 * advances GIF frames whose delay has passed, and posts message 0 so GifFrameCallback sets the
 * image. No frames are delivered until resume creates the Handler, and pause removes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.norromex.libview.GifDecoder;
import com.norromex.libview.GifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GifViewManager {
	class FrameUpdateThread extends Thread {
		@Override
		public void run() {
			while (true) {
				// While paused, the thread only polls every 200 ms.
				if (paused) {
					SystemClock.sleep(200);
					continue;
				}

				// Iterates over a snapshot so that removing cleared references does not disturb
				// the loop.
				List<WeakReference<GifView>> copiedViews = new ArrayList<WeakReference<GifView>>(views);
				for (WeakReference<GifView> weakRef : copiedViews) {
					GifView view = weakRef.get();
					if (view == null) {
						views.remove(weakRef);
						String viewID = String.format("0x%08X",weakRef.hashCode());
						Log.i("GifViewManager", viewID + ":GifView deleted by GC");
						continue;
					}
					long curr = new Date().getTime();
					// Views with no data or without a window token are skipped.
					if (view.imageData == null || view.getWindowToken() == null)
						continue;

					// init gif
					view.gifLock.lock();
					// A view whose flag is false gets its decoder and bitmap rebuilt on this pass.
					if (view.initialized == false) {
						view.decoder = null;
						view.staticBitmap = null;
						view.lastFrameTime = 0;
						view.initialized = true;
					}
					if (view.decoder == null && view.staticBitmap == null) {
						if (GifDecoder.isGif(view.imageData)) {
							view.decoder = new GifDecoder();
							view.decoder.read(view.imageData);
						} else {
							Bitmap b = BitmapFactory.decodeByteArray(view.imageData, 0, view.imageData.length);
							// Undecodable data gets a blank 10x10 bitmap, so it is not decoded
							// again on every pass.
							if (b == null)
								b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
							view.staticBitmap = b;
						}
					}
					view.gifLock.unlock();

					if (view.decoder != null && view.decoder.getCurrentFrame() != null) {
						// Short delays are stretched: a 40 ms frame is held for 100 ms.
						long dur = Math.max(view.decoder.getCurrentFrame().delay, 100);
						if (curr - view.lastFrameTime < dur)
							continue;
						view.decoder.nextFrame();
					}
					// A static bitmap is posted only once, while lastFrameTime is still 0.
					if (view.staticBitmap != null && view.lastFrameTime != 0)
						continue;
					view.lastFrameTime = curr;
					// Reads the field once, since pause can set it to null from another thread.
					Handler h = handler;
					if (h == null) continue;
					Message m = h.obtainMessage();
					m.what = 0;
					m.obj = weakRef;
					h.sendMessage(m);
				}
				SystemClock.sleep(50);
			}
		}

		private FrameUpdateThread() {

		}
	}

	private static GifViewManager instance = null;
	private List<WeakReference<GifView>> views;
	private boolean paused = false;
	private FrameUpdateThread updateThread = null;
	private Handler handler = null;
	
	protected GifViewManager(Context context) {
		// Synchronized because registerView and the update thread both change the list.
		views = Collections.synchronizedList(new ArrayList<WeakReference<GifView>>());
		updateThread = new FrameUpdateThread();
		updateThread.start();
	}

	public static GifViewManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new GifViewManager(activity);
		}
		return instance;
	}
	
	public void resume() {
		paused = false;
		// The Handler binds to the Looper of the thread calling resume.
		handler = new Handler(new GifFrameCallback(this));
	}
	
	public void registerView(GifView view) {
		WeakReference<GifView> wr = new WeakReference<GifView>(view);
		String vid = String.format("0x%08X",wr.hashCode());
		Log.d("GifViewManager", vid + ":New GifView");
		views.add(wr);
	}
	
	public void pause() {
		paused = true;
		if (handler != null)
			handler.removeMessages(0);
		handler = null;
	}


}
