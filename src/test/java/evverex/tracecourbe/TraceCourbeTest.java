/*
 * Drives the TraceCourbe activity under Robolectric by clicking its buttons and typing in its
 * fields, then checks what its views draw by rendering each one onto a new bitmap canvas and
 * filtering the recorded lines by colour. The curve is read from the white lines and the axes from
 * the green ones, which is how windowX and assertRange locate the window and the y axis.
 * Animations run on their own threads, so those tests poll with waitFor and use settled to show
 * that a value has stopped changing.
 */
package evverex.tracecourbe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowToast;

/** What TraceCourbe does, each used through its views as the app starts them, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TraceCourbeTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
	 */
	private final ActivityController<TraceCourbe> controller = Robolectric.buildActivity(TraceCourbe.class).setup();
	private final TraceCourbe app = controller.get();
	/**
	 * Field initialisers run in order, so this snapshot is taken after setup, and animateurs
	 * counts only Animateur threads that this test starts later.
	 */
	private final Set<Thread> earlier = Thread.getAllStackTraces().keySet();

	@Test
	public void startsWithGraphAndFonctionTabs() {
		TabHost tabs = app.getTabHost();
		assertEquals("Graph", shadowOf(shadowOf(tabs).getSpecByTag("tab_test0")).getIndicatorLabel());
		assertEquals("Fonction", shadowOf(shadowOf(tabs).getSpecByTag("tab_test1")).getIndicatorLabel());
		assertTrue(app.findViewById(R.id.graph) instanceof GraphView);
		assertTrue(app.findViewById(R.id.func) instanceof MonPanneau);
	}

	@Test
	public void graphNextAddsASampleAndRedrawsItsLabel() {
		GraphView graph = app.findViewById(R.id.graph);
		click(R.id.nextGraphBtn);
		// Clearing after the first click means the flag read below comes from the second click
		// alone.
		shadowOf(graph).clearWasInvalidated();
		click(R.id.nextGraphBtn);
		// Runs anything posted to the main looper before the invalidation flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(graph).wasInvalidated());
		ShadowCanvas drawn = drawn(graph);
		// Two samples make one white segment.
		assertEquals(1, lines(graph, Color.WHITE).size());
		assertEquals("y : " + graph.v + " / hght=" + graph.getHeight(), drawn.getDrawnTextEvent(0).text);
	}

	@Test
	public void graphStartPausesAndRestarts() throws Exception {
		GraphView graph = app.findViewById(R.id.graph);
		assertEquals("Pause", click(R.id.startGraphBtn));
		waitFor(() -> lines(graph, Color.WHITE).size() >= 2);
		assertEquals("Restart", click(R.id.startGraphBtn));
		// While paused the count must hold still, which gives the restart a baseline it has to
		// pass.
		int samples = settled(() -> lines(graph, Color.WHITE).size());
		assertEquals("Pause", click(R.id.startGraphBtn));
		waitFor(() -> lines(graph, Color.WHITE).size() > samples);
		// Destroying the activity must end the animation threads, and waitFor allows them up to 10
		// s.
		controller.pause().stop().destroy();
		waitFor(() -> animateurs().isEmpty());
	}

	@Test
	public void funcNextMovesTheWindowOneSampleStep() {
		MonPanneau func = app.findViewById(R.id.func);
		click(R.id.nextFuncBtn);
		// One step is width - 1 pixels split into 100 parts and truncated, so a 481-pixel view
		// gives 4.8, which becomes 4.
		assertEquals((int) ((func.getWidth() - 1) / 100.0), windowX(func), 0);
	}

	@Test
	public void funcStartMovesTheWindowAtTheBarsDelay() throws Exception {
		MonPanneau func = app.findViewById(R.id.func);
		((SeekBar) app.findViewById(R.id.speed)).setProgress(1000);
		assertEquals("Pause", click(R.id.startFuncBtn));
		waitFor(() -> windowX(func) > 0);
		// With a 1000 ms delay the window holds still through settled's 400 ms check and then
		// moves again, which shows the steps follow the bar's delay.
		float first = settled(() -> windowX(func));
		waitFor(() -> windowX(func) > first);
		assertEquals("Restart", click(R.id.startFuncBtn));
	}

	@Test
	public void goTakesTheTypedRangeAndAnEmptyFieldChangesNothing() throws Exception {
		MonPanneau func = app.findViewById(R.id.func);
		type(-2, 8, 20);
		click(R.id.goBtn);
		assertRange(func, -2, 8, 20);
		// An empty point count must leave the earlier range in place.
		type(0, 1, "");
		click(R.id.goBtn);
		assertRange(func, -2, 8, 20);
		type(3, 3, 20);
		// Go with xMin equal to xMax runs on a daemon thread, so a hang fails the assertion after
		// 10 s instead of blocking the run.
		Thread go = new Thread(() -> click(R.id.goBtn));
		go.setDaemon(true);
		go.start();
		go.join(10000);
		assertFalse("Go hangs on an empty range", go.isAlive());
		assertRange(func, -2, 8, 20);
	}

	@Test
	public void axesButtonHidesAndShowsTheAxes() {
		MonPanneau func = app.findViewById(R.id.func);
		assertEquals("Avec axes", click(R.id.axesBtn));
		assertEquals("Axes retirés", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lines(func, Color.GREEN).size());
		assertEquals("Sans axes", click(R.id.axesBtn));
		assertEquals("Axes activés", ShadowToast.getTextOfLatestToast());
		// With the axes back on, six green lines are drawn.
		assertEquals(6, lines(func, Color.GREEN).size());
	}

	@Test
	public void chooserSetsTheFunctionAndRerunsGo() {
		MonPanneau func = app.findViewById(R.id.func);
		type(-2, 8, 20);
		click(R.id.fctBtn);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choisissez une fonction", dialog.getTitle().toString());
		assertArrayEquals(new String[] { "sin(x²)", "sin²(x)", "cos(x)*sin(x)", "cos(sin(x))" },
				dialog.getItems());
		dialog.clickOnItem(3);
		assertEquals("cos(sin(x))", ShadowToast.getTextOfLatestToast());
		assertEquals(Math.cos(Math.sin(0.5)), func.f(0.5), 0);
		// Picking a function runs Go again with the typed range.
		assertRange(func, -2, 8, 20);
	}

	@Test
	public void speedBarGivesItsDelayToTheRunningAnimation() throws Exception {
		MonPanneau func = app.findViewById(R.id.func);
		SeekBar speed = app.findViewById(R.id.speed);
		click(R.id.startFuncBtn);
		waitFor(() -> windowX(func) > 0);
		speed.setProgress(1000);
		// Calls the seek bar's end-of-drag handler directly, since setProgress does not call it;
		// that handler shows the delay as a toast.
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertEquals("1000ms", ShadowToast.getTextOfLatestToast());
		// At 1000 ms the window must hold still through the 400 ms check.
		settled(() -> windowX(func));
		click(R.id.startFuncBtn);
	}

	@Test
	public void rotationHandsTheRunningAnimationsTheNewViews() throws Exception {
		click(R.id.startGraphBtn);
		click(R.id.startFuncBtn);
		SeekBar speed = app.findViewById(R.id.speed);
		speed.setProgress(250);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();
		// The configuration change keeps the same activity, yet the views are looked up again
		// below, and the running animations must draw on those.
		assertSame(app, controller.get());
		assertEquals("250ms", ShadowToast.getTextOfLatestToast());
		GraphView graph = app.findViewById(R.id.graph);
		MonPanneau func = app.findViewById(R.id.func);
		click(R.id.nextGraphBtn);
		waitFor(() -> lines(graph, Color.WHITE).size() >= 2);
		float x = windowX(func);
		waitFor(() -> windowX(func) != x);
		// Both animations are still running after the change; clicking each one pauses it so its
		// thread stops.
		for (int id : new int[] { R.id.startGraphBtn, R.id.startFuncBtn }) {
			assertEquals("Pause", ((Button) app.findViewById(id)).getText().toString());
			click(id);
		}
	}

	// The rules under the cases above.

	@Test
	public void eachFunctionIndexMatchesItsLabelAndOthersGiveZero() {
		MonPanneau func = app.findViewById(R.id.func);
		double x = 0.7;
		// In the order of the labels, which the chooser test checks.
		double[] formulas = { Math.sin(x * x), Math.sin(x) * Math.sin(x), Math.cos(x) * Math.sin(x),
				Math.cos(Math.sin(x)) };
		for (int i = 0; i < 4; i++) {
			func.setFunction(i);
			assertEquals(func.getFunctionsList()[i], formulas[i], func.f(x), 0);
		}
		// Indexes outside 0 to 3, above or below, give 0.
		func.setFunction(4);
		assertEquals(0, func.f(x), 0);
		func.setFunction(-1);
		assertEquals(0, func.f(x), 0);
	}

	@Test
	public void graphXRangeJumpsPast50SamplesAndYRangeOnlyGrows() {
		GraphView graph = app.findViewById(R.id.graph);
		int w = graph.getWidth(), h = graph.getHeight();
		for (int i = 0; i < 50; i++)
			graph.next();
		// Fifty samples fill 49 of 50 slots, so w = 500 puts the last end at 490.
		assertEquals(w * 49 / 50, last(lines(graph, Color.WHITE)).stopX, 0);
		graph.next();
		// The 51st sample widens the range to 81 slots, so w = 810 puts it at 500.
		assertEquals(w * 50 / 81, last(lines(graph, Color.WHITE)).stopX, 0);
		graph.v = 500;
		graph.next();
		int top = graph.v;
		// A new maximum of 500 is drawn at the very top.
		assertEquals(0, last(lines(graph, Color.WHITE)).stopY, 0);
		graph.v = 100;
		graph.next();
		// A smaller value keeps the old top, so h = 400 with top = 500 gives 400 - 80 = 320.
		assertEquals(h - h * graph.v / top, last(lines(graph, Color.WHITE)).stopY, 0);
	}

	@Test
	public void nextWrapsOnceTheWindowWouldPassXMax() {
		MonPanneau func = app.findViewById(R.id.func);
		type(-2, 8, 20);
		click(R.id.goBtn);
		for (int i = 0; i < 10; i++)
			click(R.id.nextFuncBtn);
		// A step over -2..8 with 20 points is 0.5, so ten steps cover 5 of the 10 units, half of
		// width - 1; with a 401-pixel view that is 200.
		assertEquals((int) (5 * (func.getWidth() - 1) / 10.0), windowX(func), 0);
		click(R.id.nextFuncBtn);
		// The eleventh step would pass xMax, so the window goes back to 0.
		assertEquals(0, windowX(func), 0);
	}

	/** Clicks the button and returns the word it then reads. */
	private String click(int id) {
		Button button = app.findViewById(id);
		button.performClick();
		return button.getText().toString();
	}

	private void type(Object xMin, Object xMax, Object nbPoints) {
		((EditText) app.findViewById(R.id.xMin)).setText(String.valueOf(xMin));
		((EditText) app.findViewById(R.id.xMax)).setText(String.valueOf(xMax));
		((EditText) app.findViewById(R.id.nbPoints)).setText(String.valueOf(nbPoints));
	}

	/** The curve starts at xMin, its first segment is one sample step long, and the y axis is at x = 0. */
	private static void assertRange(MonPanneau func, double xMin, double xMax, int nbPoints) {
		int width = func.getWidth() - 1;
		assertEquals(0, windowX(func), 0);
		// The first white segment is width / nbPoints long, truncated.
		assertEquals((int) (width / (double) nbPoints), lines(func, Color.WHITE).get(0).stopX, 0);
		// The y axis is the fourth green line, at -xMin * width / (xMax - xMin); -2..8 over 400
		// pixels gives 80.
		assertEquals((int) (-xMin * width / (xMax - xMin)), lines(func, Color.GREEN).get(3).startX, 0);
	}

	private static ShadowCanvas drawn(View view) {
		// ShadowCanvas records each draw call made on this canvas, in order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	/** The lines drawn in one colour, in the order they were drawn. */
	private static List<LinePaintHistoryEvent> lines(View view, int color) {
		ShadowCanvas drawn = drawn(view);
		List<LinePaintHistoryEvent> lines = new ArrayList<>();
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++)
			if (drawn.getDrawnLine(i).paint.getColor() == color)
				lines.add(drawn.getDrawnLine(i));
		return lines;
	}

	private static LinePaintHistoryEvent last(List<LinePaintHistoryEvent> lines) {
		return lines.get(lines.size() - 1);
	}

	/** Where the window of the curve starts on screen. */
	private static float windowX(MonPanneau func) {
		return lines(func, Color.WHITE).get(0).startX;
	}

	/** The animation threads still running, other tests' ones left out. */
	private List<Thread> animateurs() {
		List<Thread> running = new ArrayList<>(Thread.getAllStackTraces().keySet());
		// Drops threads that are not Animateur instances and those already alive when the test
		// started.
		running.removeIf(t -> !(t instanceof Animateur) || earlier.contains(t));
		return running;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and fails with "timed out" once 10 s have passed.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** Lets a step in flight end, then checks that the value holds still for 400 ms. */
	private static <T> T settled(Supplier<T> value) throws InterruptedException {
		// The first sleep lets a step already under way finish before the first reading.
		Thread.sleep(200);
		T before = value.get();
		Thread.sleep(400);
		assertEquals(before, value.get());
		return before;
	}
}
