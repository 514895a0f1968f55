package evverex.tracecourbe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts TraceCourbe under Robolectric, its host here, and saves a picture of each tab under
 * target/. Run by the README's start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Not run by mvn test; the README's start command runs this to save one picture per tab under
	 * target/.
	 */
	@Test
	public void start() throws Exception {
		TraceCourbe app = Robolectric.buildActivity(TraceCourbe.class).setup().get();
		TabHost tabs = app.getTabHost();
		int[] contents = { R.id.graphTab, R.id.funcTab };
		for (int i = 0; i < contents.length; i++) {
			// Switches tabs first so the content drawn next is the one shown.
			tabs.setCurrentTab(i);
			View tab = app.findViewById(contents[i]);
			// The tab's size comes from the layout that setup() ran, and Bitmap.createBitmap
			// throws if either side is 0.
			Bitmap bitmap = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
			tab.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream throws if
			// target/ does not exist.
			File png = new File("target/tab" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(png.getAbsolutePath());
		}
	}
}
