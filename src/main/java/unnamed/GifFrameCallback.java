/*
 * Runs on the handler's thread. For message code 0 it shows the GifView's current decoded frame,
 * or else its static bitmap, and skips views already collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.norromex.libview.GifView;

import java.lang.ref.WeakReference;

class GifFrameCallback implements Handler.Callback {
	final GifViewManager manager;

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			WeakReference<GifView> ref = (WeakReference<GifView>)msg.obj;
			GifView view = ref.get();
			if (view != null) {
				if (view.decoder != null)
					view.setImageBitmap(view.decoder.getFrameBitmap());
				else if (view.staticBitmap != null) {
					view.setImageBitmap(view.staticBitmap);
				}
			}
		}
		// Returning false lets the Handler still run its own handleMessage.
		return false;
	}

	GifFrameCallback(GifViewManager manager) {
		super();
		this.manager = manager;
	}
}
