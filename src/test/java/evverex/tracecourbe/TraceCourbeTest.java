package evverex.tracecourbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of TraceCourbe, each used through its views as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class TraceCourbeTest {

	private final TraceCourbe app = Robolectric.buildActivity(TraceCourbe.class).setup().get();

	@Test
	public void startsWithGraphAndFonctionTabs() {
		TabHost tabs = app.getTabHost();
		assertEquals("Graph", shadowOf(shadowOf(tabs).getSpecByTag("tab_test0")).getIndicatorLabel());
		assertEquals("Fonction", shadowOf(shadowOf(tabs).getSpecByTag("tab_test1")).getIndicatorLabel());
		assertTrue(app.findViewById(R.id.graph) instanceof GraphView);
		assertTrue(app.findViewById(R.id.func) instanceof MonPanneau);
	}
}
