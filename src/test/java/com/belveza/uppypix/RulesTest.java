/*
 * Tests the app's pure parts without an activity. It covers record-string parsing in iRecord and
 * Globals.FixHTML, the grayscale and sepia filters in ImageFX, and panning and pinch-zooming in
 * TouchImageView driven by hand-built touch events. Native graphics mode gives real pixel values
 * for the filter checks.
 */
package com.belveza.uppypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Test
	public void recordsAndFieldsAreReadAndMissingTagsGiveNothing() {
		// Only records 1 and 11 exist. Reading record 1 must not pick up record 11, whose number
		// starts with 1, and the absent record 2 gives an empty string.
		String xml = "~SUCCESS~" + iRecord.CreateTotalRecordsString(11) + iRecord.CreateRecord(1, iRecord.CreateField("username", "ann"))
				+ iRecord.CreateRecord(11, iRecord.CreateField("username", "bob"));
		assertTrue(iRecord.IsSuccess(xml));
		assertEquals(11, iRecord.GetTotalRecords(xml));
		assertEquals("ann", iRecord.GetField("username", iRecord.GetRecord(1, xml)));
		assertEquals("bob", iRecord.GetField("username", iRecord.GetRecord(11, xml)));
		assertEquals("", iRecord.GetRecord(2, xml));
		assertEquals("", iRecord.GetField("userpass", iRecord.GetRecord(1, xml)));
		// An end tag that comes before the start tag gives an empty string.
		assertEquals("", iRecord.GetStringBetween("</b>x<b>", "<b>", "</b>"));
		assertEquals(0, iRecord.GetTotalRecords("~SUCCESS~"));
		assertEquals(0, iRecord.GetTotalRecords(" "));
		assertFalse(iRecord.IsSuccess(null));
		assertFalse(iRecord.IsSuccess("~ERROR~"));
		assertEquals("<a><b>", Globals.FixHTML("&lt;a&gt;&lt;b&gt;"));
	}

	@Test
	public void filtersComputeEveryPixelAndLeaveTheSource() {
		Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.setPixel(0, 0, Color.rgb(200, 100, 50));
		source.setPixel(1, 0, Color.WHITE);
		Bitmap gray = ImageFX.ToGrayscale(source);
		// 124 matches the luma weights: 0.299·200 + 0.587·100 + 0.114·50 = 124.2, dropped to 124.
		assertEquals(Color.rgb(124, 124, 124), gray.getPixel(0, 0));
		assertEquals(Color.WHITE, gray.getPixel(1, 0));
		Bitmap sepia = ImageFX.ToSepia(source);
		assertEquals(Color.rgb(164, 146, 114), sepia.getPixel(0, 0));
		assertEquals(Color.rgb(255, 255, 238), sepia.getPixel(1, 0));
		// The source pixel is unchanged, so both filters return new bitmaps.
		assertEquals(Color.rgb(200, 100, 50), source.getPixel(0, 0));
	}

	private static MotionEvent touch(int action, float... xy) {
		// Takes x, y pairs, one pointer per pair, with ids 0, 1 and so on. A trailing odd value is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchImageViewPansWithADragAndZoomsWithAPinch() {
		TouchImageView image = (TouchImageView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_full_view, null);
		image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// A 100×100 bitmap laid out in a 200×200 view is expected to fit at scale 2 as soon as a
		// touch begins.
		image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		image.layout(0, 0, 200, 200);
		float[] v = new float[9];
		image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		image.getImageMatrix().getValues(v);
		assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
		image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 60));
		image.onTouchEvent(touch(MotionEvent.ACTION_UP, 80, 60));
		image.getImageMatrix().getValues(v);
		// A drag from (50, 50) to (80, 60) moves the image by (30, 10). The scaled image exactly
		// fills the view, so there is no other offset.
		assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(10f, v[Matrix.MTRANS_Y], 0.01f);

		image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 100));
		image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 140, 100));
		// Two fingers 80 px apart spread by 60 px a step until they are 680 px apart, a ratio of
		// 8.5. The test asks only for a scale above 4.
		for (int step = 1; step <= 10; step++) image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60 - 30 * step, 100, 140 + 30 * step, 100));
		image.getImageMatrix().getValues(v);
		assertTrue(v[Matrix.MSCALE_X] > 4f);
		// A new bitmap resets the zoom to the fitted scale of 2.
		image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		image.getImageMatrix().getValues(v);
		assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
	}
}
