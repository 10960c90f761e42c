/*
 * Opens the industry and function pickers in a container activity, picks rows by position, reads
 * the "picked/cap" counter from the first group header, and confirms to read the codes returned in
 * the result intent. The picks are checked against the cap and for the order they were made in,
 * and a second-level pick is handed back to the first level through receiveResult.
 */
package com.quavalor.offer.industry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.function.OfferFunctionFragment;
import com.quavalor.offer.function.OfferFunctionSecondLevelFragment;
import com.quavalor.offer.industry.data.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The industry and function pickers, and their caps. */
public class PickerJobsTest extends AppTestCase {

	/**
	 * The condition given to waitFor checks only that an adapter has been set, so rows loaded
	 * later are not covered.
	 */
	private ListView loaded(Activity activity, int listId) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * A new group view is built from the adapter with no view to reuse, so it shows the counter's
	 * current value even if the screen has not been redrawn.
	 */
	private String count(Activity activity, int elvId) {
		ExpandableListView elv = (ExpandableListView) activity.findViewById(elvId);
		return ((TextView) elv.getExpandableListAdapter().getGroupView(0, false, null, elv)
				.findViewById(R.id.tv_progress)).getText().toString();
	}

	/**
	 * The right button must finish with RESULT_OK; the list of categories under key is then joined
	 * into a code string, so V01 then V11 give "V01,V11".
	 */
	private String confirm(Activity activity, String key) {
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return CommonUtil.listGetCode((List<Category>) shadowOf(activity).getResultIntent().getSerializableExtra(key));
	}

	/**
	 * A DOWN and an UP at x 10 and the same y make a tap; the second of looper time lets the click
	 * that the list posts run before the caller reads the counter.
	 */
	private void tap(ListView list, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private FragmentActivity openIndustry(int flag) {
		return open(OfferIndustryFragment.class,
				new Intent().putExtra("flag", flag).putExtra("selected", new ArrayList<Category>()));
	}

	@Test
	public void industryPicksAreCountedAndReturned() throws Exception {
		FragmentActivity activity = openIndustry(0);
		ListView list = loaded(activity, R.id.lv_industry);
		// Position 4 is a section row carrying its parent type, which is why the picks around it
		// use positions 1 and 5.
		Category section = (Category) list.getAdapter().getItem(4);
		assertEquals(Category.SECTION, section.type);
		assertEquals("金融", section.ParentType);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 5, 0);
		assertEquals("2/5", count(activity, R.id.elv_industry));
		// scrolled into a section, its header stays on top and takes the taps there
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list is drawn once before tapping, so the header the taps at the top depend on has
		// been drawn.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		// y 5 falls inside the header at the top, so this tap selects nothing and the count stays
		// at 2/5.
		tap(list, 5);
		assertEquals("2/5", count(activity, R.id.elv_industry));
		// Five pixels below the top of the second child lands on a row, which is the third pick,
		// and the confirmed codes keep the order of the picks.
		tap(list, list.getChildAt(1).getTop() + 5);
		assertEquals("3/5", count(activity, R.id.elv_industry));
		assertEquals("V01,V11,V03", confirm(activity, "data"));
	}

	@Test
	public void industryCapIsFiveAndOneForWorkExperience() throws Exception {
		FragmentActivity activity = openIndustry(0);
		ListView list = loaded(activity, R.id.lv_industry);
		// Position 4 is skipped because it is a section row, so these are six picks; the sixth is
		// refused with a toast and the count stays at 5/5.
		for (int position : new int[] {1, 2, 3, 5, 6, 7}) {
			list.performItemClick(null, position, 0);
		}
		assertEquals("最多选择5项", ShadowToast.getTextOfLatestToast());
		assertEquals("5/5", count(activity, R.id.elv_industry));

		activity = openIndustry(2);
		list = loaded(activity, R.id.lv_industry);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertEquals("最多选择1项", ShadowToast.getTextOfLatestToast());
		// With flag 2 the cap is one: tapping row 1 again deselects it, after which row 2 can be
		// picked and is the only code returned.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertEquals("V02", confirm(activity, "data"));
	}

	@Test
	public void functionsArePickedInTwoLevels() throws Exception {
		FragmentActivity first = open(OfferFunctionFragment.class,
				new Intent().putExtra("selected", new ArrayList<Category>()));
		// Row 1 of the first level opens no picks of its own; it starts a container activity for
		// the second level, passing the class name and the category id.
		loaded(first, R.id.lv_industry).performItemClick(null, 1, 0);
		Intent request = shadowOf(first).getNextStartedActivity();
		assertEquals(OfferFunctionSecondLevelFragment.class.getName(), request.getStringExtra("class"));
		assertEquals("PositionTechCategory", request.getStringExtra("id"));

		FragmentActivity second = Robolectric.buildActivity(SHContainerActivity.class, request).setup().get();
		assertEquals("软件开发", ((TextView) second.findViewById(android.R.id.title)).getText().toString());
		ListView list = loaded(second, R.id.lv_function);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 4, 0);
		// The second level returns its picks under "selected", while the first level returns them
		// under "data".
		assertEquals("P102,P105", confirm(second, "selected"));

		// Handing the second level's result back to the first level counts those picks there and
		// passes their codes through unchanged.
		shadowOf(first).receiveResult(request, Activity.RESULT_OK, shadowOf(second).getResultIntent());
		assertEquals("2/5", count(first, R.id.elv_industry));
		assertEquals("P102,P105", confirm(first, "data"));
	}

	@Test
	public void secondLevelCapIsFive() throws Exception {
		FragmentActivity activity = open(OfferFunctionSecondLevelFragment.class, new Intent()
				.putExtra("id", "PositionTechCategory").putExtra("title", "软件开发")
				.putExtra("selected", new ArrayList<Category>()));
		ListView list = loaded(activity, R.id.lv_function);
		// Six taps at positions 0 to 5: the sixth is refused, so positions 0 to 4 make the five
		// codes.
		for (int position = 0; position < 6; position++) {
			list.performItemClick(null, position, 0);
		}
		assertEquals("最多选择5项", ShadowToast.getTextOfLatestToast());
		assertEquals("P101,P102,P103,P104,P105", confirm(activity, "selected"));
	}
}
