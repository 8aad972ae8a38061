package cn.com.do1.dqdp.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.com.do1.common.util.security.MD5;
import cn.com.do1.dqdp.android.Idle;
import cn.com.do1.dqdp.android.LocalHttpServer;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	/** 首次异步下载(POST)并回调，之后从内存缓存、磁盘缓存取，不再请求服务器 */
	@Test
	public void loadsOnceThenFromCaches() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		LocalHttpServer server = new LocalHttpServer();
		server.on("/photo.png", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return "POST".equals(ex.getRequestMethod()) ? bytes : new byte[0];
			}
		});
		Context ctx = RuntimeEnvironment.getApplication();
		final String url = server.url("/photo.png");
		final Drawable[] loaded = new Drawable[1];
		try {
			assertNull(ImageUtil.loadDrawable(ctx, url, new ImageUtil.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					loaded[0] = imageDrawable;
				}
			}));
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return loaded[0] != null;
				}
			});
			assertEquals(12, loaded[0].getIntrinsicWidth());
			assertTrue(new File(ctx.getCacheDir(), new MD5().getMD5ofStr(url)).length() == bytes.length);

			assertSame(loaded[0], ImageUtil.loadDrawable(ctx, url, null));
			assertEquals(8, ImageUtil.loadImageFromUrl(ctx, url).getIntrinsicHeight());
			assertEquals(1, server.hits("/photo.png"));
		} finally {
			server.stop();
		}
	}
}
