/*
 * Starts the application through the phone harness and checks that the first screen shown is the
 * file browser, listing exactly two roots: C:/ and then E:/.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsWithTheFileBrowserListingTheRoots() throws Exception {
		Main main = Phone.start();
		assertSame(main.startScreen, Phone.shown(FileBrowser.class));
		assertEquals("C:/", main.startScreen.getItem(0));
		assertEquals("E:/", main.startScreen.getItem(1));
		assertEquals(2, main.startScreen.size());
	}
}
