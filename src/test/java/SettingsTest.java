/*
 * Opens the settings page offline, through manual connection and default configuration. It then
 * checks that factory defaults, the page's controls and the configuration file all agree with
 * Params. Params fields are static and shared with the window, so tests set and read them
 * directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 8: default configuration, the settings controls and the configuration file. */
public class SettingsTest {
	private Gui gui;
	private Settings page;

	@Before
	public void openSettingsOffline() throws Exception {
		// Values away from the factory ones are set before the window opens, so the first test can
		// see Default configuration restore them.
		Params.ps_CTratio = 7;
		Params.mbBaud = 6;
		gui = new Gui();
		gui.click("Next");
		gui.click("Manual connection");
		gui.click("Default configuration");
		page = gui.waitPage(Settings.class);
	}

	@After
	public void close() throws Exception {
		gui.close();
	}

	/** The combo box on the settings page that lists item. */
	private JComboBox<?> combo(String item) {
		// The first combo box whose model lists item is the one returned.
		return Gui.find(page, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(item) >= 0);
	}

	@Test
	public void defaultConfigurationAndEachFactoryButtonRestoreFactoryValues() throws Exception {
		assertEquals(1f, Params.ps_CTratio, 0f);
		assertEquals(3, Params.mbBaud);
		assertEquals(40359, Params.a_AlarmRegisterStartAddress);
		JComboBox<?> baud = combo("9600");
		assertEquals("9600", baud.getSelectedItem());
		// Each Defaults button must bring the baud back to index 3, shown as 9600; with no such
		// button the loop checks nothing.
		for (AbstractButton b : Gui.all(page, AbstractButton.class, b -> "Defaults".equals(b.getText()))) {
			Params.mbBaud = 6;
			SwingUtilities.invokeAndWait(b::doClick);
			assertEquals(3, Params.mbBaud);
			assertEquals("9600", baud.getSelectedItem());
		}
	}

	@Test
	public void controlsWriteParamsAndInitSettingsShowsThemBack() throws Exception {
		JComboBox<?> baud = combo("115200");
		JComboBox<?> unit = combo("[KWh]");
		JComboBox<?> alarm = combo("TDD_I");
		SwingUtilities.invokeAndWait(() -> {
			baud.setSelectedItem("38400");
			unit.setSelectedItem("[KWh]");
		});
		// 38400 maps to baud index 5 and [KWh] to energy factor 4.
		assertEquals(5, Params.mbBaud);
		assertEquals(4, Params.gs_EnergyUnitFactor);

		Params.mbBaud = 1;
		Params.gs_EnergyUnitFactor = 1;
		Params.a_AlarmRegisterStartAddress = 40717;
		// initSettings must redraw the boxes from Params: baud index 1 is 2400, factor 1 is [Wh],
		// and alarm start 40717 is TDD_I.
		SwingUtilities.invokeAndWait(page::initSettings);
		assertEquals("2400", baud.getSelectedItem());
		assertEquals("[Wh]", unit.getSelectedItem());
		assertEquals("TDD_I", alarm.getSelectedItem());
		assertNotNull("the alarm list's arrow", Gui.find(alarm, AbstractButton.class, b -> true));
	}

	@Test
	public void savedFileLoadsBackAndBadOrMissingFilesAreRefused() throws Exception {
		File saved = new File("target/cfg.TXT");
		saved.delete();
		Params.ps_CTratio = 2.5f;
		Params.a_AlarmRegisterStartAddress = 40717;
		Params.gs_outputSwitchInitCond = 2;
		gui.click("Next");
		gui.click("Save to file");
		// A name without an extension is saved with .TXT added, so target/cfg becomes
		// target/cfg.TXT.
		Gui.choose(new File("target/cfg"));
		assertTrue(saved.exists());
		gui.click("Save to file");
		Gui.choose(saved);
		// Saving over the existing file opens a dialog that is answered with OK.
		Gui.answer("OK");

		// Resetting Params means the loaded file alone must bring the three values back.
		Params.setFactoryDefault();
		gui.click("Back");
		gui.click("Back");
		gui.click("Load from file");
		Gui.choose(saved);
		gui.waitPage(Settings.class);
		assertEquals(2.5f, Params.ps_CTratio, 0f);
		assertEquals(40717, Params.a_AlarmRegisterStartAddress);
		assertEquals(2, Params.gs_outputSwitchInitCond);

		Path bad = Path.of("target/bad.TXT");
		// The copy lacks its CTRATIO line, which must make the load fail.
		Files.writeString(bad, Files.readString(saved.toPath()).replaceAll("(?m)^CTRATIO=.*$", ""));
		gui.click("Back");
		gui.click("Load from file");
		Gui.choose(bad.toFile());
		Gui.inDialog(JLabel.class, l -> "Error while loading the configuration file.".equals(l.getText()));
		Gui.answer("Load file");
		gui.click("Load from file");
		Gui.choose(new File("target/none.TXT"));
		Gui.inDialog(JLabel.class, l -> "The configuration file does not exist.".equals(l.getText()));
		Gui.answer("Load file");
		// After both refusals the program is back on the load page.
		gui.waitPage(LoadTest.class);
	}
}
