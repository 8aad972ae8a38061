/*
 * Adds nothing beyond ViewPager's page change callbacks.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public interface PagerChangeListener extends ViewPager.OnPageChangeListener
{

}
