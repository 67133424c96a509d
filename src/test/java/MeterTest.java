import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Jobs 9 to 15, against the meter's stand-in. */
public class MeterTest {
	private Meter meter;
	private Gui gui;

	@After
	public void close() throws Exception {
		gui.close();
		meter.close();
	}

	/** Starts the stand-in with these presets and connects the program to it. */
	private void connected(String... presets) throws Exception {
		meter = new Meter(presets);
		gui = new Gui();
		gui.connect(Meter.LINK);
		// Answers the connection result dialog before waiting for the load page.
		Gui.answer("Continue");
		gui.waitPage(LoadTest.class);
	}

	private Measurement measurementTab(int tab) throws Exception {
		gui.click("Test");
		Measurement page = gui.waitPage(Measurement.class);
		SwingUtilities.invokeAndWait(() -> page.tabbedPane.setSelectedIndex(tab));
		return page;
	}

	/** Every field the configuration file holds, as saveCfg writes it from Params. */
	private Properties savedParams() throws Exception {
		gui.fapp.saveCfg("target/params.TXT");
		Properties p = new Properties();
		p.load(new FileReader("target/params.TXT"));
		return p;
	}

	@Test
	public void connectShowsTypeFirmwareAndMachineIdOrNoConnection() throws Exception {
		meter = new Meter("2=5");
		gui = new Gui();
		gui.connect(Meter.LINK);
		Gui.inDialog(JLabel.class, l -> "No connection with the device.".equals(l.getText()));
		Gui.answer("Continue");
		gui.waitPage(CommPortSelection.class);
		meter.close();

		meter = new Meter();
		gui.click("Start connection");
		Gui.answer("Continue");
		gui.waitPage(LoadTest.class);
		// Type register 37 and register 1 = 1 * 256 + 123 appear in the title as PLUS, FW 1.2.3
		// and Machine ID 37.
		assertEquals("FACILE PLUS  v000 FW: 1.2.3 Machine ID: 37", gui.frame.getTitle());

		// an exception reply ("illegal data address") counts as no answer
		assertTrue(gui.fapp.modbus_open());
		assertNull(gui.fapp.modbus_read_holding_register(798, 4));
		assertNull(gui.fapp.modbus_write_single_register(800, 1));
		gui.fapp.modbus_close();
	}

	@Test
	public void loadFromMeterDecodesItsRegisters() throws Exception {
		// register 6: current channel, reactive power and measurement type 2; 8..9: CT ratio 5.0
		connected("6=" + (1 + 32 + 2 * 2048), "8=0", "9=16544", "27=7", "28=3");
		gui.click("Load from device");
		gui.waitPage(Settings.class);
		assertEquals(1, Params.gs_currentMeasrementType);
		assertEquals(1, Params.gs_reactivePowCalc);
		assertEquals(2, Params.gs_measType);
		assertEquals(0, Params.gs_energySaving);
		// Registers 9 and 8 give 16544 * 65536 + 0, the float bits 0x40A00000, which is 5.0.
		assertEquals(5f, Params.ps_CTratio, 0f);
		assertEquals(7, Params.ps_Sec4MaxRMS);
		assertEquals(3, Params.ps_Sec4MinRMS);
	}

	@Test
	public void sentConfigurationLoadsBackUnchanged() throws Exception {
		connected();
		gui.click("Default configuration");
		gui.waitPage(Settings.class);
		// Values that differ from the defaults go straight into Params, so a round trip that loses
		// any of them shows in the saved file.
		Params.gs_measType = 3;
		Params.gs_EnergyUnitFactor = 4;
		Params.ps_CTratio = 2.5f;
		Params.ps_Sec4MaxRMS = 7;
		Params.ps_Sec4MinRMS = 3;
		Params.a_V1OVERRANGE = 1;
		Params.a_AlarmRegisterStartAddress = 40717;
		Params.a_AlarmHysteresis = 1.5f;
		Properties sent = savedParams();
		gui.click("Next");
		gui.click("Send to device");
		Gui.answer("Continue");
		gui.waitPage(Measurement.class);
		assertTrue(meter.logged("write 243 = 49568"));

		gui.click("Back");
		gui.connect(Meter.LINK);
		Gui.answer("Continue");
		// Params is reset before loading, so the comparison passes only if every saved field comes
		// back from the device.
		Params.setFactoryDefault();
		gui.click("Load from device");
		gui.waitPage(Settings.class);
		assertEquals(sent, savedParams());
	}

	@Test
	public void measurementPageShowsCounterAndVoltage() throws Exception {
		// 244..247: counter 123456789, low word first; 358..359: V_L1_N 230.5, low word first
		connected("244=52501", "245=1883", "358=32768", "359=17254");
		Measurement page = measurementTab(0);
		// The counter words give 1883 * 65536 + 52501 = 123456789.
		Gui.field(page, "123456789");
		SwingUtilities.invokeAndWait(() -> page.tabbedPane.setSelectedIndex(1));
		// Words 17254 and 32768 form the float bits 0x43668000, which is 230.5.
		Gui.field(page, String.format("%.3f", 230.5f));
	}

	@Test
	public void editedCounterOpensAtItsValueIsWrittenAndShown() throws Exception {
		connected("244=52501", "245=1883");
		JTextField counter = Gui.field(measurementTab(0), "123456789");
		Gui.mouseClick(counter);
		JSpinner value = Gui.inDialog(JSpinner.class, s -> true);
		assertEquals(123456789L, value.getValue());
		Gui.type(value, "42");
		Gui.answer("SET");
		Gui.waitFor(() -> meter.logged("write 244 = 42") && "42".equals(counter.getText()), "the new counter");
	}

	@Test
	public void peakCanBeSetToZero() throws Exception {
		// 426..427: V_L1_N peak 12.5
		connected("426=0", "427=16712");
		// Register 427 holds 16712, the high word 0x4148 of 12.5.
		JTextField peak = Gui.field(measurementTab(2), String.format("%.3f", 12.5f));
		Gui.mouseClick(peak);
		JSpinner value = Gui.inDialog(JSpinner.class, s -> true);
		assertEquals(12.5f, (Float) value.getValue(), 0f);
		Gui.type(value, "0");
		Gui.answer("SET");
		Gui.waitFor(() -> meter.logged("write 426 = 0 0") && String.format("%.3f", 0f).equals(peak.getText()), "the zero peak");
	}

	@Test
	public void lostMeterShowsNoConnectionOnMeasurementPage() throws Exception {
		connected();
		meter.close();
		Measurement page = measurementTab(0);
		Gui.waitFor(() -> Gui.find(page, JLabel.class, l -> "No connection with the device.".equals(l.getText())) != null,
				"the no-connection line");
	}

	@Test
	public void quitOrLanguageChangeStopsTheReads() throws Exception {
		connected();
		measurementTab(0);
		Gui.waitFor(() -> meter.logged("read 244 x 56"), "the readings");
		gui.click("Quit");
		Gui.answer("Yes");
		// The pause gives the read thread time to stop before the check that it is gone.
		Thread.sleep(500);
		assertNull(gui.mt.win.readThread);
		// Ending the first pair here lets the second half start fresh; the close method after the
		// test ends the second pair.
		gui.close();
		meter.close();

		connected();
		measurementTab(0);
		Gui.waitFor(() -> meter.logged("read 244 x 56"), "the readings");
		gui.click("Change language");
		Gui.inDialog(JComboBox.class, c -> true);
		Gui.answer("Set");
		Thread.sleep(500);
		assertNull(gui.mt.win.readThread);
	}

	@Test
	public void resetMaxDemandWritesItsCommand() throws Exception {
		connected();
		measurementTab(4);
		gui.click("RESET MAX DEMAND REGISTERS");
		Gui.waitFor(() -> meter.logged("write 243 = 61440"), "the reset command");
	}

	@Test
	public void clockIsSyncedWithThePcAndReadBack() throws Exception {
		// an STD meter hides the clock, a PLUS meter connected next shows it again
		connected("36");
		gui.click("Default configuration");
		AbstractButton sync = Gui.find(gui.waitPage(Settings.class), AbstractButton.class,
				b -> "Sync device date/time with PC".equals(b.getText()));
		// A bare "36" sets the type register to the STD meter, and the sync button must be hidden.
		assertFalse(sync.isVisible());
		gui.click("Home");
		meter.close();
		meter = new Meter();
		gui.connect(Meter.LINK);
		Gui.answer("Continue");
		gui.waitPage(LoadTest.class);
		gui.click("Default configuration");
		Settings page = gui.waitPage(Settings.class);
		// The button found on the first settings page is checked again, so this relies on that
		// page being reused after reconnecting.
		assertTrue(sync.isVisible());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		gui.click("Sync device date/time with PC");
		Gui.answer("CONTINUE");
		assertTrue(meter.logged("write 690 = " + year));
		assertTrue(meter.logged("write 694 = "));
		JSpinner spYear = Gui.find(page, JSpinner.class, s -> Integer.valueOf(year).equals(s.getValue()));
		// Setting the spinner to 2000 first means only the read of six registers from 690 can
		// restore the year.
		SwingUtilities.invokeAndWait(() -> spYear.setValue(2000));
		gui.click("Read date/time from device");
		Gui.answer("CONTINUE");
		assertTrue(meter.logged("read 690 x 6"));
		assertEquals(year, spYear.getValue());
	}
}
