/*
 * Scrolls a HorizontalScrollView from startX to endX, moving linearly with the interpolated time
 * the animation framework passes to applyTransformation.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;

public class ScrollAnimation extends Animation
{
	HorizontalScrollView scrollView;
	int endX = 0;
	int startX = 0;
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	protected void applyTransformation(float time, Transformation t)
	{
		// For example, startX 0 and endX 200 at time 0.25 scroll to 50. When both ends are equal,
		// no scrolling happens.
		int endVal = (int)(startX + (float)(endX - startX) * time);
		if (endX != startX)
		{
			scrollView.scrollTo(endVal, 0);
		}
	}
	
	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
	
	public ScrollAnimation(HorizontalScrollView view, int startX, int endX)
	{
		scrollView = view;
		this.startX = startX;
		this.endX = endX;
	}
}
