/*
 * Walks the wizard's first pages, the language choice and quitting, offline and without a meter.
 * Each test opens its own window, and the close method after it disposes every window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Jobs 1, 2, 3, 4 and 16: the wizard's pages, language and quitting. */
public class WizardTest {
	private Gui gui;

	@After
	public void close() throws Exception {
		gui.close();
	}

	@Test
	public void nextBackAndHomeMoveBetweenPages() throws Exception {
		gui = new Gui();
		gui.waitPage(IntroWnd.class);
		gui.click("Next");
		gui.waitPage(ConnectionTypeWnd.class);
		gui.click("Back");
		gui.waitPage(IntroWnd.class);
		gui.click("Next");
		gui.click("USB connection");
		gui.waitPage(ConnectionMode.class);
		gui.click("Home");
		gui.waitPage(IntroWnd.class);
	}

	@Test
	public void chosenLanguageIsSavedRebuildsTheWindowAndIsKept() throws Exception {
		Properties texts = new Properties();
		texts.load(new FileReader("EN.lng"));
		texts.setProperty("APPNAME", "FACILE-XX");
		File lng = new File("XX.lng");
		// XX.lng is a copy of EN.lng with a different APPNAME, so the title shows which language
		// file is in use.
		texts.store(new FileWriter(lng), null);
		try {
			gui = new Gui();
			gui.click("Change language");
			JComboBox<?> languages = Gui.inDialog(JComboBox.class, c -> true);
			// With XX.lng present the list must hold exactly two entries.
			assertEquals(2, languages.getItemCount());
			SwingUtilities.invokeAndWait(() -> languages.setSelectedItem("XX"));
			Gui.answer("Set");
			// Setting a language raises changeLang, disposes the window and stores XX in 036.ini.
			Gui.waitFor(() -> gui.mt.changeLang, "the language change");
			assertFalse(gui.frame.isDisplayable());
			assertEquals("XX", Files.readString(Path.of("036.ini")));

			// Cleared so that the next window gets its language from 036.ini rather than from the
			// value kept in memory.
			FacileParam.selectedLang = null;
			gui = new Gui();
			assertTrue(gui.frame.getTitle().startsWith("FACILE-XX"));

			// without its file the chosen language shows the keys
			lng.delete();
			gui.close();
			gui = new Gui();
			assertEquals("APPNAME v000", gui.frame.getTitle());
		} finally {
			lng.delete();
			new File("036.ini").delete();
			// The language file, the saved choice and the in-memory language are all restored, so
			// later tests run in EN.
			FacileParam.setLanguage("EN");
		}
	}

	@Test
	public void quitAsksAndOnlyYesEnds() throws Exception {
		gui = new Gui();
		gui.click("Exit");
		Gui.answer("No");
		// Closing the window from its title bar asks the same question, and No must keep it open.
		SwingUtilities.invokeLater(() -> gui.frame.dispatchEvent(new WindowEvent(gui.frame, WindowEvent.WINDOW_CLOSING)));
		Gui.answer("No");
		assertTrue(gui.frame.isShowing());
		assertFalse(gui.mt.ended);
		gui.click("Quit");
		Gui.answer("Yes");
		// Only Yes ends the main thread and hides the frame.
		assertTrue(gui.mt.ended);
		assertFalse(gui.frame.isShowing());
	}

	@Test
	public void manualConnectionDisablesWhatNeedsTheMeter() throws Exception {
		gui = new Gui();
		gui.click("Next");
		gui.click("Manual connection");
		LoadTest page = gui.waitPage(LoadTest.class);
		// Without a meter, Test and Load from device stay disabled while Load from file stays
		// available.
		assertFalse(page.getBtnTest().isEnabled());
		assertFalse(page.getBtnLoadDev().isEnabled());
		assertTrue(page.getBtnLoadFile().isEnabled());
	}

	@Test
	public void goToConfigurationStartReturnsToLoadTest() throws Exception {
		gui = new Gui();
		gui.click("Next");
		gui.click("Manual connection");
		gui.click("Default configuration");
		gui.waitPage(Settings.class);
		gui.click("Next");
		gui.waitPage(MenuSaveSend.class);
		// From the save and send menu this button leads straight back to the load page.
		gui.click("Go to configuration start");
		gui.waitPage(LoadTest.class);
	}
}
