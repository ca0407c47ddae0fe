/*
 * Checks how TextPopup breaks text into rows and pages, and how hitTest names the parts of a list
 * or panel laid out by a real paint.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPopupTest extends GameHarness {

	static Font font;

	@BeforeClass
	public static void startPaused() {
		start();
		game.pauseApp();
		// One font for every test, so that widths measured here match those used in wrapping.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	static String wrap(String text, int height, String widthOf) {
		// One pixel more than the width of widthOf, so that exactly that text still fits on a row.
		return joined(TextPopup.wrapRows(text, height, font.stringWidth(widthOf) + 1, font));
	}

	@Test
	public void lineAndPageMarksImagesAndThePageHeightMakeRowsAndPages() {
		// A literal backslash-n ends a row, backslash-p ends a page, and an img= row is kept
		// whole; height -1 sets no page limit.
		assertEquals("one/img=0/two|three", wrap("one\\nimg=0\\ntwo\\pthree", -1, "three three"));
		// With room for two rows per page, a and b fill the first page, c begins the next, and the
		// page mark pushes d to a third.
		assertEquals("a/b|c|d", wrap("a\\nb\\nc\\pd", 2 * font.getHeight(), "three three"));
		// wrapLine stops at the page mark, so ccc is left out.
		assertArrayEquals(new String[] { "aaa", "bbb" }, TextPopup.wrapLine("aaa bbb\\pccc", font.stringWidth("aaa") + 1, font));
	}

	@Test
	public void linesWrapAtSpacesAndDotsAndAWordTooWideIsSplit() {
		// Rows break at spaces.
		assertEquals("aaa bbb/ccc", wrap("aaa bbb ccc", -1, "aaa bbb"));
		// A row may also break just after a dot.
		assertEquals("abc.def./ghi", wrap("abc.def.ghi", -1, "abc.def."));
		// A word wider than the row is cut at the width.
		assertEquals("abcde/fghij", wrap("abcdefghij", -1, "abcde"));
	}

	/** Shows and paints a list of the given number of items, as the menu does. */
	static void showList(int count) {
		TextPopup.showList(count, null, "Title", 0, 0, 0, -1, -1, null);
		for (int i = 0; i < count; i++)
			TextPopup.setItem(i, null, "Item " + i, 0);
		// Marks the screen for repainting, so the paint lays out the list and fills top, height
		// and itemBounds.
		MenuStore.dirty = true;
		TextPopup.paint(Image.createImage(176, 220).getGraphics());
	}

	@Test
	public void hitTestNamesScrollArrowsItemsAndTheOutsideOfAPanel() throws Exception {
		showList(3);
		int top = (Integer) field(TextPopup.class, null, "top");
		int height = (Integer) field(TextPopup.class, null, "height");
		int[] bounds = (int[]) field(TextPopup.class, null, "itemBounds");
		// -3 is the top arrow.
		assertEquals(-3, TextPopup.hitTest(88, top + 5));
		// Item i+1 spans itemBounds[i] to itemBounds[i+1], so the middle of the first span hits
		// item 1.
		assertEquals(1, TextPopup.hitTest(88, (bounds[0] + bounds[1]) / 2));
		// Below the last item of a short list, nothing is hit, so -1.
		assertEquals(-1, TextPopup.hitTest(88, bounds[2] + 5));
		// -2 is the bottom arrow.
		assertEquals(-2, TextPopup.hitTest(88, top + height - 5));

		showList(20);
		// Reusing the 3-item top and height, the bottom arrow sits at the same place on the
		// 20-item list.
		assertEquals("the bottom arrow of a full list", -2, TextPopup.hitTest(88, top + height - 5));

		TextPopup.showPanel(14, 14, 148, 192, 255, 0, null);
		// -4 is outside the panel, and -1 is inside it but on no item.
		assertEquals(-4, TextPopup.hitTest(2, 2));
		assertEquals(-1, TextPopup.hitTest(88, 100));
	}
}
