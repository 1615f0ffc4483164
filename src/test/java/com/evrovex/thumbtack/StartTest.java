/*
 * Launches GuideActivity under Robolectric and checks that it has four pages and four dots, and
 * that the button on the last page opens LoginActivity and finishes the guide.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.evrovex.thumbtack.activity.GuideActivity;
import com.evrovex.thumbtack.activity.LoginActivity;

public class StartTest extends JobTestSupport {

	@Test
	public void appStartsOnTheGuideWhosePageFourButtonOpensLogin() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TTApplication);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.dot_container)).getChildCount());

		// Jumps straight to index 3, the fourth page. expr_img is found only once the pager has
		// built that page, hence the wait.
		pager.setCurrentItem(3, false);
		waitFor(() -> guide.findViewById(R.id.expr_img) != null);
		guide.findViewById(R.id.expr_img).performClick();

		assertNotNull(next(LoginActivity.class).findViewById(R.id.login_btn));
		assertTrue(guide.isFinishing());
	}
}
