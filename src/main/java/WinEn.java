/*
 * Drives a fixed-size Swing wizard window that leads from an intro page through connection setup
 * to device settings and a live measurement view over Modbus. The page panels are given this
 * window as event handler, and executeEvent turns their events into page changes and device jobs.
 * The bottom buttons, the menu items and the polling timer all arrive at actionPerformed. Both
 * routes change page only through setFacilePage, which records the page being left in the shared
 * FacileApp. Settings and clock jobs open and close the link themselves, copying registers to or
 * from the static Params fields. On the measurement page a one-shot timer and a worker thread take
 * turns, so one round of reads and at most one pending write run per tick.
 */
import java.awt.Font;
import java.awt.event.ActionListener;

/**
 * One instance listens to all buttons, menu items and the timer, so actionPerformed tells them
 * apart only by comparing the event source with the stored fields; those fields must keep the very
 * objects registered in initialize.
 */
public class WinEn implements EventsInterface, ActionListener {

	/**
	 * Shared application object holding the Modbus link, the connection parameters, the offline
	 * flag and the last-page record that this window reads and writes.
	 */
	private FacileApp fapp;
	/**
	 * Its ended and changeLang flags are set by quit, exit and language change; this window
	 * touches nothing else on it.
	 */
	private MainThread fth;

	/**
	 * Holds the last worker started for a measurement tick; it is not cleared when the worker
	 * finishes, only when Home, Back, exit or endTestTimer stop it.
	 */
	Thread readThread;

	//GUI
	private javax.swing.JFrame frmFacileWinEN;
	private javax.swing.JButton btnAvanti;
	private javax.swing.JButton btnHome;
	private javax.swing.JButton btnEsci;
	private javax.swing.JButton btnIndietro;
	private javax.swing.JPanel pnlTab;
	private IntroWnd pnlIntroWnd;
	private ConnectionTypeWnd pnlConnType;
	private ConnectionMode pnlConnMode;
	private CommPortSelection pnlCommPortSelection;
	private LoadTest pnlLoadTest;
	private Measurement pnlMeasurement;
	private Settings pnlSettings;
	private MenuSaveSend pnlMenuSaveSend;

	private javax.swing.JMenuItem mntmChangeLanguage;

	/**
	 * Page now shown, null until the first setFacilePage call; the Next and Back branches switch
	 * on it.
	 */
	private PagesEnum currPage;

	private javax.swing.Timer tmr; 			// timer MEASUREMENT
	private boolean mbOpened = false; 		// connection status of General Purpose Modbus object

	private javax.swing.JMenuItem mntmQuit;
	/**
	 * Appended to the label text shown after a successful connection.
	 */
	private int connectionAttempt = 0;

	public WinEn(FacileApp facileApp, MainThread mainThread) {
		fapp = facileApp;
		fth = mainThread;
		initialize();
	}

	private void initialize() {

		frmFacileWinEN = new javax.swing.JFrame();
		// Closing the window goes through the same confirmation as the Exit button; exitFromApp
		// changes the default close operation when the user declines, and JFrame applies that
		// operation after this listener returns.
		frmFacileWinEN.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				exitFromApp();
			}
		});
		frmFacileWinEN.setResizable(false);
		frmFacileWinEN.setTitle(FacileParam.loadLanguage("APPNAME") + " v000");
		frmFacileWinEN.setSize(new java.awt.Dimension(775, 500));
		// setBounds replaces the 775x500 size from the line above, and setLocationRelativeTo(null)
		// then centres the frame, so the 100,100 origin has no lasting effect.
		frmFacileWinEN.setBounds(100, 100, 805, 670);
		frmFacileWinEN.setLocationRelativeTo(null);
		frmFacileWinEN.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		// With a null layout every child below is placed in pixels by its own setBounds call;
		// pnlTab holds the current page and the buttons sit in the strip below it at y 565.
		frmFacileWinEN.getContentPane().setLayout(null);

		pnlTab = new javax.swing.JPanel();
		pnlTab.setName("PANEL1");
		pnlTab.setBackground(new java.awt.Color(72, 209, 204));
		pnlTab.setBounds(10, 11, 775, 550);
		frmFacileWinEN.getContentPane().add(pnlTab);
		pnlTab.setLayout(null);

		btnAvanti = new javax.swing.JButton(FacileParam.loadLanguage("btnAvanti"));
		btnAvanti.addActionListener(this);
		btnAvanti.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		btnAvanti.setBounds(440, 565, 105, 45);
		frmFacileWinEN.getContentPane().add(btnAvanti);

		btnHome = new javax.swing.JButton(FacileParam.loadLanguage("btnHome"));
		btnHome.addActionListener(this);
		btnHome.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		btnHome.setBounds(10, 565, 163, 45);
		frmFacileWinEN.getContentPane().add(btnHome);

		btnIndietro = new javax.swing.JButton(FacileParam.loadLanguage("btnIndietro"));
		btnIndietro.addActionListener(this);
		btnIndietro.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		btnIndietro.setBounds(258, 565, 105, 45);
		frmFacileWinEN.getContentPane().add(btnIndietro);

		btnEsci = new javax.swing.JButton(FacileParam.loadLanguage("btnEsci"));
		btnEsci.addActionListener(this);
		btnEsci.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		btnEsci.setBounds(679, 565, 105, 45);
		frmFacileWinEN.getContentPane().add(btnEsci);

		// Only the intro panel gets an explicit location and size here, matching the 775x550 area
		// of pnlTab.
		pnlIntroWnd = new IntroWnd();
		pnlIntroWnd.setLocation(0, 0);
		pnlIntroWnd.setSize(775, 550);
		pnlIntroWnd.setEventHandler(this);

		javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
		menuBar.setBackground(java.awt.SystemColor.menu);
		menuBar.setFont(new java.awt.Font("Segoe UI", Font.BOLD, 12));
		frmFacileWinEN.setJMenuBar(menuBar);

		javax.swing.JMenu mnActions = new javax.swing.JMenu(FacileParam
				.loadLanguage("mnActions"));
		menuBar.add(mnActions);

		mntmChangeLanguage = new javax.swing.JMenuItem(FacileParam
				.loadLanguage("mntmChangeLanguage"));
		mntmChangeLanguage.addActionListener(this);
		mnActions.add(mntmChangeLanguage);

		// Unlike the other labels, this text is fixed and not loaded through FacileParam.
		mntmQuit = new javax.swing.JMenuItem("Quit");
		mntmQuit.addActionListener(this);
		mnActions.add(mntmQuit);

		pnlConnType = new ConnectionTypeWnd();
		pnlConnType.setEventHandler(this);

		pnlConnMode = new ConnectionMode();
		pnlConnMode.setEventHandler(this);

		pnlCommPortSelection = new CommPortSelection();
		pnlCommPortSelection.setEventHandler(this);

		pnlLoadTest = new LoadTest();
		pnlLoadTest.setEventHandler(this);

		// Measurement is the only page built with the application object and the frame; the other
		// panels only get this window as their event handler.
		pnlMeasurement = new Measurement(fapp, frmFacileWinEN);
		pnlMeasurement.setEventHandler(this);

		pnlSettings = new Settings();
		pnlSettings.setEventHandler(this);

		pnlMenuSaveSend = new MenuSaveSend();
		pnlMenuSaveSend.setEventHandler(this);

		// Cleared just before setPageIntro, which sets it back to true and stores the still-null
		// currPage as the previous page.
		fapp.ultimaPaginaValida = false;
		// Built with this as listener, so its ticks reach the final branch of actionPerformed; it
		// does not run until setMeasPage starts it and shortens its delays.
		tmr = new javax.swing.Timer(100, this); // timer for Measurement data

		setPageIntro();
	}

	/**
	 * The frame is built hidden and becomes visible only here, so this must be called after
	 * construction.
	 */
	public void facileShow() {
		frmFacileWinEN.setVisible(true);
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {

		// Home stops any worker before closing the link, so no read is left using it, then forces
		// offline mode and returns to the intro page.
		if (e.getSource() == btnHome) {
			if (readThread != null) {
				readThread.stop();
				readThread = null;
			}
			fapp.isOffline = true;
			fapp.modbus_close();
			endTestTimer();
			setPageIntro();
		} else if (e.getSource() == btnAvanti) {
			// Next acts only on these four pages; on every page without a branch the page setters
			// disable the button.
			if (currPage == PagesEnum.Intro) {
				setConnectionType();
			} else if (currPage == PagesEnum.ConnectionMode) {
				setCommPortSelection();
			} else if (currPage == PagesEnum.CommPortSelection) {
				setLoadTest();
			} else if (currPage == PagesEnum.Settings) {
				setMenuSaveSendTest();
			}
		} else if (e.getSource() == btnEsci) {
			exitFromApp();
		} else if (e.getSource() == btnIndietro) {
			// Back stops the worker on every page, not only on the measurement page.
			if (readThread != null) {
				readThread.stop();
				readThread = null;
			}
			if (currPage == PagesEnum.ConnectionTypeWnd) {
				setPageIntro();
			} else if (currPage == PagesEnum.ConnectionMode) {
				setConnectionType();
			} else if (currPage == PagesEnum.LoadTest) {
				// LoadTest is reached either from the offline choice or after a port connection,
				// so the offline flag decides which page Back returns to.
				if (fapp.isOffline) {
					setConnectionType();
				} else {
					setCommPortSelection();
				}
			} else if (currPage == PagesEnum.Settings) {
				setLoadTest();
			} else if (currPage == PagesEnum.CommPortSelection) {
				setPageConnectionMode();
			} else if (currPage == PagesEnum.MeasurementWnd) {
				// Leaving measurements marks the session offline and closes the link; endTestTimer
				// then stops the timer and clears mbOpened, so the next visit reopens the port.
				fapp.isOffline = true;
				fapp.modbus_close();
				endTestTimer();
				setConnectionType();
			} else if (currPage == PagesEnum.MenuSaveSend) {
				setSettingsPage();
			}
		} else if (e.getSource() == mntmChangeLanguage) {
			// The dialog is centred on the frame; isOk is read as soon as setVisible returns, so
			// the dialog has to block until the user closes it.
			FacileLangEN fd = new FacileLangEN();
			fd.showCentered(frmFacileWinEN.getBounds());
			fd.setVisible(true);

			if (fd.isOk()) {
				// On confirmation the language is stored through saveAppIni, the frame is disposed
				// and MainThread gets ended false with changeLang true; on cancel only the dialog
				// is disposed.
				endTestTimer();
				fapp.lang = fd.getLang();
				fapp.saveAppIni();
				frmFacileWinEN.setVisible(false);
				frmFacileWinEN.dispose();
				fth.ended = false;
				fth.changeLang = true;
			}
			fd.dispose();
		} else if (e.getSource() == mntmQuit) {
			quitApplication();
		} else {
			// timer tick: read and display measurements

			tmr.stop();

			// The timer is stopped before anything else and only the worker's tmr.start restarts
			// it, so if the page changed since the tick was queued, polling ends here.
			if (currPage == PagesEnum.MeasurementWnd) {
				// readMeasurements runs off the event thread so the Modbus round trips do not
				// freeze the window; restarting the timer only after it returns keeps at most one
				// read running.
				readThread = new Thread(new Runnable() {
					@Override
					public void run() {
						readMeasurements();
						tmr.start();
					}
				});

				readThread.start();
			}
		}
	}

	@Override
	public void executeEvent(EventsEnum event) {

		// Each event maps to one page change or device job; events with no branch, including
		// InitFWUpdate, do nothing.
		if (event == EventsEnum.FacileEvCfg) { // config
			setConnectionType();
		} else if (event == EventsEnum.FacileEvOffline) { // offline
			// The flag is set before setLoadTest because that setter hands it to the panel.
			fapp.isOffline = true;
			setLoadTest();
		} else if (event == EventsEnum.FacileEvUSB) {
			setPageConnectionMode();
		} else if (event == EventsEnum.StartConnManually) {
			// Address 1 and baud value 3 are stored before connecting; startConnectingToDevice
			// sets comBaud back to 0 if the connection fails.
			fapp.modbusAddr = 1; //word select;
			fapp.comBaud = 3; //word select;
			startConnectingToDevice();
		} else if (event == EventsEnum.UpdateCommPorts) {
			updateCommPorts();
		} else if (event == EventsEnum.FacileEvTest) {
			setMeasPage();
		} else if (event == EventsEnum.FacileEvCfgDefault) {
			// The defaults are loaded into the panel before setSettingsPage calls initSettings on
			// it.
			pnlSettings.defaultPage();
			setSettingsPage();
		} else if (event == EventsEnum.FacileEvLoadDev) {
			// The page changes only when the read succeeds; readCfgFromDev shows no dialog of its
			// own.
			if (readCfgFromDev() == true) {
				setSettingsPage();
			}
		} else if (event == EventsEnum.FacileEvSendDev) {
			// sendCfgToDev shows its own success or error dialog; the measurement page follows
			// only on success.
			if (sendCfgToDev() == true) {
				setMeasPage();
			}
		} else if (event == EventsEnum.FacileEvSaveFile) {
			saveSettingsFile();
		} else if (event == EventsEnum.FacileEvLoadFile) {
			loadSettingsFile();
		} else if (event == EventsEnum.FacileEvGoCfgStart) {
			setLoadTest();
		} else if (event == EventsEnum.InitFWUpdate) {
			// firmware update is not handled here
		} else if (event == EventsEnum.FacileEvReadRTC) {
			readRTC();
		} else if (event == EventsEnum.FacileEvWriteRTC) {
			writeRTC(false);
		} else if (event == EventsEnum.FacileEvSyncWriteRTC) {
			writeRTC(true);
		}
	}

	/**
	 * Only place that swaps the page: the page being left is stored in fapp.ultimaPagina with
	 * ultimaPaginaValida set, then pnlTab is emptied and given the new component alone. Every page
	 * setter calls it before adjusting the buttons.
	 */
	protected void setFacilePage(PagesEnum page, java.awt.Component component) {
		// update previous page
		fapp.ultimaPagina = currPage;
		fapp.ultimaPaginaValida = true;
		// current page
		currPage = page;

		pnlTab.removeAll(); //panel reset
		pnlTab.add(component); //publish GUI element
		pnlTab.repaint();
		// Hiding and reshowing pnlTab around a 50 ms sleep makes Swing redraw it with the new
		// child; the sleep blocks the calling thread, which is the event thread when a listener
		// calls this.
		pnlTab.setVisible(false);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// An interrupt only prints a trace; the panel is still shown below.
			e.printStackTrace();
		}
		pnlTab.setVisible(true);
	}

	/**
	 * Besides switching page, the intro resets the title to the plain form that
	 * startConnectingToDevice extends with the device details.
	 */
	protected void setPageIntro() {
		setFacilePage(PagesEnum.Intro, pnlIntroWnd);
		btnHome.setEnabled(false);
		btnAvanti.setEnabled(true);
		btnIndietro.setEnabled(false);
		frmFacileWinEN.setTitle(FacileParam.loadLanguage("APPNAME") + " v000");
	}

	protected void setConnectionType() {
		setFacilePage(PagesEnum.ConnectionTypeWnd, pnlConnType);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(false);
		btnIndietro.setEnabled(true);
	}

	protected void setPageConnectionMode() {
		setFacilePage(PagesEnum.ConnectionMode, pnlConnMode);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(true);
		btnIndietro.setEnabled(true);
	}

	/**
	 * Shows the connection mode panel with the same button states as setPageConnectionMode.
	 */
	protected void setFacileCommPortSelection() {
		setFacilePage(PagesEnum.ConnectionMode, pnlConnMode);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(true);
		btnIndietro.setEnabled(true);
	}

	protected void setMeasPage() {
		// remove invisible internal tab
		if (Params.machineID == 36) {
			pnlMeasurement.tabbedPane.remove(pnlMeasurement.pnlDistortion);
			pnlMeasurement.tabbedPane.remove(pnlMeasurement.pnlPOverThreshold);
			pnlMeasurement.tabbedPane.remove(pnlMeasurement.pnlMaxMinAvg1);
		}

		setFacilePage(PagesEnum.MeasurementWnd, pnlMeasurement);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(false);
		btnIndietro.setEnabled(true);
		// Because the timer does not repeat, each start fires once after the 5 ms initial delay,
		// and the worker's own start call spaces reads by their run time plus that delay.
		tmr.setInitialDelay(5);
		tmr.setDelay(10); //check this value!! read data every x mSec
		tmr.setRepeats(false); // in order to avoid spanning threads
		tmr.start();
	}

	protected void setCommPortSelection() {
		// The port list is fetched each time the page is entered, so ports attached since the last
		// visit appear.
		String[] coms = fapp.facileGetCommPorts();
		pnlCommPortSelection.setSerialPorts(coms);
		setFacilePage(PagesEnum.CommPortSelection, pnlCommPortSelection);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(false);
		btnIndietro.setEnabled(true);
	}

	protected void setLoadTest() {
		// The offline flag is handed to the panel before it is shown.
		pnlLoadTest.setOffline(fapp.isOffline);
		setFacilePage(PagesEnum.LoadTest, pnlLoadTest);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(false);
		btnIndietro.setEnabled(true);
	}

	protected void setSettingsPage() {
		// initSettings runs on every visit, so the panel is refilled after defaultPage, a device
		// read or a file load.
		pnlSettings.initSettings();
		setFacilePage(PagesEnum.Settings, pnlSettings);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(true);
		btnIndietro.setEnabled(true);
	}

	protected void setMenuSaveSendTest() {
		pnlMenuSaveSend.setOffline(fapp.isOffline);
		setFacilePage(PagesEnum.MenuSaveSend, pnlMenuSaveSend);
		btnHome.setEnabled(true);
		btnAvanti.setEnabled(false);
		btnIndietro.setEnabled(true);
	}

	/**
	 * Refreshes the port list without changing page, for the UpdateCommPorts event.
	 */
	protected void updateCommPorts() {
		String[] coms = fapp.facileGetCommPorts();
		pnlCommPortSelection.setSerialPorts(coms);
	}

	/**
	 * Tries the selected port through checkConnected, which leaves the firmware value in
	 * fapp.fw_read, and reports the outcome in a dialog. The result is true whenever
	 * checkConnected succeeds, even when the firmware read failed or is out of range; only the
	 * accepted case moves on to LoadTest.
	 */
	private boolean startConnectingToDevice() {
		// Every dialog here offers one Continue button, so the returned choice is never examined.
		Object[] options = { FacileParam.loadLanguage("btnContinue") };

		boolean retVal = false;

		// com
		String com = pnlCommPortSelection.getSelectedComPort();
		// open port
		fapp.comParity = 0;
		fapp.qiDelay = 1; // Valid values: 1,..,n
		// check if there is transmission to layer
		if (fapp.checkConnected(com) == true) {
			// error on the communication channel
			if (fapp.fw_read == -1) {
				// A firmware value of -1 marks a failed channel; the error dialog is shown and the
				// page does not change.
				javax.swing.JOptionPane
						.showOptionDialog(frmFacileWinEN, FacileParam
								.loadLanguage("msgBoxConnErrorText"), FacileParam
								.loadLanguage("APPNAME"),
								javax.swing.JOptionPane.YES_NO_OPTION,
								javax.swing.JOptionPane.INFORMATION_MESSAGE, null,
								options, options[0]);
			} else {
				// firmware version is compatible?
				if (fapp.fw_read >= 0 && fapp.fw_read <= 768) {
					// Values 0 to 768 inclusive are accepted; any other value is shown as three
					// digits taken as fw_read/100, (fw_read%100)/10 and fw_read%10, so 812 gives
					// 8, 1 and 2.
					String _appVer = "";
					// The title gets a suffix only for machine 36 or 37; other IDs add nothing
					// between the name and the version text.
					if(Params.machineID == 36){
						_appVer = " STD ";
					}else if(Params.machineID == 37){
						_appVer = " PLUS ";
					}
					frmFacileWinEN.setTitle(FacileParam
							.loadLanguage("APPNAME")
							+ _appVer
							+ " v000 "
							+ Params.appFirmware
							+ " "
							+ FacileParam.loadLanguage("MachineIDTitle")
							+ Params.machineID);

					javax.swing.JOptionPane
							.showOptionDialog(frmFacileWinEN, FacileParam
									.loadLanguage("msgBoxConnOK"), FacileParam
									.loadLanguage("APPNAME"),
									javax.swing.JOptionPane.YES_NO_OPTION,
									javax.swing.JOptionPane.INFORMATION_MESSAGE,
									null, options, options[0]);

					pnlCommPortSelection.lblConnectionStatus.setText("Connected!" + connectionAttempt);

					// continue: set firmware compatibility
					setLoadTest();
				} else {
					// incompatible firmware: show the version read from the device
					javax.swing.JOptionPane
							.showOptionDialog(
									frmFacileWinEN,
									String
											.format(
													FacileParam
															.loadLanguage("msgBoxIncompatabile"),
													fapp.fw_read / 100,
													(fapp.fw_read % 100) / 10,
													fapp.fw_read % 100 % 10),
									FacileParam
											.loadLanguage("APPNAME"),
									javax.swing.JOptionPane.YES_NO_OPTION,
									javax.swing.JOptionPane.WARNING_MESSAGE,
									null, options, options[0]);
				}
			}

			// Set for every positive answer from checkConnected, including the firmware error and
			// incompatible cases above.
			retVal = true;
		} else {
			javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
					FacileParam.loadLanguage("msgBoxNoConn"), FacileParam
							.loadLanguage("APPNAME"),
					javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.ERROR_MESSAGE, null, options,
					options[0]);

			// On a failed connection the link is closed and comBaud cleared to 0, undoing the
			// value set by the StartConnManually event.
			fapp.modbus_close();
			retVal = false;

			// reset mb parameters
			fapp.comBaud = 0;
		}

		return retVal;
	}

	/**
	 * Quit from the menu. Like exitFromApp it stops the worker thread, through endTestTimer. It sets
	 * changeLang false so the main thread ends instead of rebuilding the window.
	 */
	private void quitApplication() {
		Object[] options = { FacileParam.loadLanguage("msgBoxBtnYES"),
				FacileParam.loadLanguage("msgBoxBtnNO") };
		int n = javax.swing.JOptionPane
				.showOptionDialog(frmFacileWinEN, FacileParam
						.loadLanguage("msgBoxExitAPP"), FacileParam
						.loadLanguage("APPNAME"),
						javax.swing.JOptionPane.YES_NO_OPTION,
						javax.swing.JOptionPane.QUESTION_MESSAGE, null,
						options, options[0]);
		// Only the first option returns YES_OPTION (0); No or closing the dialog returns something
		// else and leaves everything running.
		if (n == javax.swing.JOptionPane.YES_OPTION) {
			// kill main thread
			endTestTimer();
			frmFacileWinEN.setVisible(false);
			frmFacileWinEN.dispose();
			fth.ended = true;
			fth.changeLang = false;
		}
	}

	/**
	 * Stops the read worker and polling and closes only the connection opened by readMeasurements.
	 * Connections opened elsewhere are not tracked here.
	 */
	private void endTestTimer() {
		if (readThread != null) {
			readThread.stop();
			readThread = null;
		}
		tmr.stop();

		// close connection
		if (mbOpened) {
			fapp.modbus_close();
			mbOpened = false;
		}
	}

	/**
	 * Runs on the worker thread once per tick. It reads the registers for the visible tab, then
	 * performs at most one pending write requested by the panel. Any read that returns null causes
	 * a NullPointerException on indexing, which is caught, shown with setNoCommunication and
	 * turned into false.
	 */
	private boolean readMeasurements() {
		boolean ok;

		// continue
		int[] phaseOrderAlarmInternalTemp = null;
		int[] distorsion_1 = null;
		int[] distorsion_2 = null;
		int[] distorsion_3 = null;
		int[] Poverthresh_1 = null;
		int[] Poverthresh_2 = null;
		int[] MinMaxAvgVal_1 = null;
		int[] MinMaxAvgVal_2 = null;
		int[] TimePMaxDemand = null;

		try {
			//for read parameter and write software update reset
			byte[] reply = null;

			// The link is opened once and then reused across ticks until endTestTimer closes it
			// and clears mbOpened.
			ok = false;
			if (mbOpened) {
				ok = true;
			} else {
				if (fapp.modbus_open() == true) {
					mbOpened = true;
					ok = true;
				}
			}

			if (ok) {
				// init
				int[] mbAddress = null;

				// modbus address
				mbAddress = fapp.modbus_read_holding_register(2, 1);
				// Registers 2, 4 and 5 are read every tick; baud and parity go straight into fapp,
				// so the status line below shows the device's current values.
				int mbConnAddress = mbAddress[0];

				// connection settings
				int[] baudRate = null;
				baudRate = fapp.modbus_read_holding_register(4, 1);
				fapp.comBaud = baudRate[0];

				int[] parity = null;
				parity = fapp.modbus_read_holding_register(5, 1);
				fapp.comParity = parity[0];

				// read instrument serial number
				int[] serialNumber = null;
				// Three registers from 196 form the serial number shown in the status line.
				serialNumber = fapp.modbus_read_holding_register(196, 3);

				// Differ between Tab to start
				int[] energies_pt1 = null;
				int[] energies_pt2 = null;
				int[] whcount = null;

				int[] rms_values = null;
				int[] peaks = null;

				// Only the arrays for the selected tab are read and the others stay null, so
				// showValues must accept null for the tabs not shown.
				if (pnlMeasurement.getSelectedTabIndex() == 0) {
					// read energies
					energies_pt1 = fapp
							.modbus_read_holding_register(244, 56);
					// Tab 0 covers registers 244 to 357 in three requests: 56 from 244, 56 from
					// 300 and 2 from 356.
					energies_pt2 = fapp
							.modbus_read_holding_register(300, 56);
					whcount = fapp.modbus_read_holding_register(356,
							2);
					System.out
							.println("Mjerenje - odabrani tab: "
									+ pnlMeasurement.getSelectedTabIndex());
				}
				// read rms values
				else if (pnlMeasurement.getSelectedTabIndex() == 1) {
					// Tab 1 reads the 68 registers 358 to 425.
					rms_values = fapp.modbus_read_holding_register(
							358, 68);
					System.out
							.println("Mjerenje - odabrani tab: "
									+ pnlMeasurement.getSelectedTabIndex());
				}
				// read peaks and power factor
				else if (pnlMeasurement.getSelectedTabIndex() == 2) {
					// Tab 2 reads 426 to 445, the same range the float writes below target.
					peaks = fapp.modbus_read_holding_register(426,
							20);
				}
				;

				// read status
				int[] status_1 = null;
				int[] statusstate_1 = new int[16];
				// The two status words are read on every tab and split into 16 flags each; (word &
				// 2^k) / 2^k yields bit k as 0 or 1, so a word of 5 gives 1 for bits 0 and 2 and 0
				// elsewhere.
				status_1 = fapp.modbus_read_holding_register(238, 1);

				statusstate_1[0] = (status_1[0] & (1)) / 1;
				statusstate_1[1] = (status_1[0] & (2)) / 2;
				statusstate_1[2] = (status_1[0] & (4)) / 4;
				statusstate_1[3] = (status_1[0] & (8)) / 8;
				statusstate_1[4] = (status_1[0] & (16)) / 16;
				statusstate_1[5] = (status_1[0] & (32)) / 32;
				statusstate_1[6] = (status_1[0] & (64)) / 64;
				statusstate_1[7] = (status_1[0] & (128)) / 128;
				statusstate_1[8] = (status_1[0] & (256)) / 256;
				statusstate_1[9] = (status_1[0] & (512)) / 512;
				statusstate_1[10] = (status_1[0] & (1024)) / 1024;
				statusstate_1[11] = (status_1[0] & (2048)) / 2048;
				statusstate_1[12] = (status_1[0] & (4096)) / 4096;
				statusstate_1[13] = (status_1[0] & (8192)) / 8192;
				statusstate_1[14] = (status_1[0] & (16384))/ 16384;
				statusstate_1[15] = (status_1[0] & (32768))/ 32768;

				int[] status_2 = null;
				int[] statusstate_2 = new int[16];
				// Register 239 is decoded the same way as 238.
				status_2 = fapp.modbus_read_holding_register(239, 1);

				statusstate_2[0] = (status_2[0] & (1)) / 1;
				statusstate_2[1] = (status_2[0] & (2)) / 2;
				statusstate_2[2] = (status_2[0] & (4)) / 4;
				statusstate_2[3] = (status_2[0] & (8)) / 8;
				statusstate_2[4] = (status_2[0] & (16)) / 16;
				statusstate_2[5] = (status_2[0] & (32)) / 32;
				statusstate_2[6] = (status_2[0] & (64)) / 64;
				statusstate_2[7] = (status_2[0] & (128)) / 128;
				statusstate_2[8] = (status_2[0] & (256)) / 256;
				statusstate_2[9] = (status_2[0] & (512)) / 512;
				statusstate_2[10] = (status_2[0] & (1024)) / 1024;
				statusstate_2[11] = (status_2[0] & (2048)) / 2048;
				statusstate_2[12] = (status_2[0] & (4096)) / 4096;
				statusstate_2[13] = (status_2[0] & (8192)) / 8192;
				statusstate_2[14] = (status_2[0] & (16384))/ 16384;
				statusstate_2[15] = (status_2[0] & (32768))/ 32768;

				//read all other register with a shot
				if (Params.machineID == 36 || Params.machineID == 37) {

					// read Uron second frame phase order, Alarm1 Alarm2 last frame and internal temperature
					phaseOrderAlarmInternalTemp = fapp
							.modbus_read_holding_register(482, 4);

					// read distorsion
					if (pnlMeasurement.getSelectedTabIndex() == 3) {
						// Tabs 3 to 5 are read only for machines 36 and 37; for other IDs their
						// arrays stay null like those of unselected tabs. Tab 3 reads 466 to 481,
						// 684 to 689 and 696 to 721.
						distorsion_1 = fapp.modbus_read_holding_register(
								466, 16);
						distorsion_2 = fapp.modbus_read_holding_register(
								684, 6);
						distorsion_3 = fapp.modbus_read_holding_register(
								696, 26);
					}
					if (pnlMeasurement.getSelectedTabIndex() == 4) {
						//P over Threshold
						Poverthresh_1 = fapp
								.modbus_read_holding_register(660, 24);
						// Tab 4 reads 660 to 683, then 676 to 677 again as the demand time, then
						// 684 to 707, so some registers come back in two arrays.
						TimePMaxDemand = fapp.modbus_read_holding_register(
								676, 2);
						Poverthresh_2 = fapp
								.modbus_read_holding_register(684, 24);
					}
					// Both halves of tab 5, 486 to 563 and 564 to 659, are read under the same
					// index check, split into 78 and 96 registers.
					if (pnlMeasurement.getSelectedTabIndex() == 5) {
						// read max min average values part1
						MinMaxAvgVal_1 = fapp
								.modbus_read_holding_register(486, 78);
					}
					if (pnlMeasurement.getSelectedTabIndex() == 5) {
						// read max min average values part2
						MinMaxAvgVal_2 = fapp
								.modbus_read_holding_register(564, 96);
					}

					switch (Params.machineID) {
					case 36: {

						break;
					}
					case 37: {

						break;
					}
					}
				}

				// update progress bar
				pnlMeasurement.avanzamento();

				// Serial number parts are appended as decimal text with no separator, so 12, 3 and
				// 45 show as 12345.
				pnlMeasurement
						.setCommString(fapp.getBaudString()
								+ " Baud, Parity: "
								+ fapp.comParity
								+ " MB Address: " + mbConnAddress
								+ " " + fapp.getStopBitsString()
								+ " Stopbit " + "- File TAR: "
								+ serialNumber[0] + serialNumber[1]
								+ serialNumber[2]);

				// show read values
				pnlMeasurement.showValues(energies_pt1, energies_pt2, whcount, rms_values,
						peaks, statusstate_1, statusstate_2,
						phaseOrderAlarmInternalTemp, distorsion_1, distorsion_2, distorsion_3,
						Poverthresh_1, Poverthresh_2, MinMaxAvgVal_1,
						MinMaxAvgVal_2, TimePMaxDemand);
			}

			// write data one time
			long values[] = null;
			// At most one pending write is handled per tick, chosen by getWritePending: 1 is an
			// integer value, 2 a float value, and 3 to 9 fixed commands on register 243.
			int[] fvalues = null;

			// integer
			if (pnlMeasurement.getWritePending() == 1) {
				int m = pnlMeasurement.getWriteSource();
				long v = pnlMeasurement.getWriteValue();

				// Integer and float requests are cleared before writing, so a failed write is
				// dropped, not retried on the next tick.
				pnlMeasurement.resetWritePending();

				values = new long[4];
				// The long is spread into four registers by long_to_modbus and written from 244 +
				// 4 * (m - 1), so source 3 goes to 252 to 255 and source 28 to 352 to 355; other
				// source numbers write nothing.
				fapp.long_to_modbus(values, 0, v);

				// send command
				if (m == 1) {
					write_to_register(values,244);
				} else if (m == 2) {
					write_to_register(values,248);
				} else if (m == 3) {
					write_to_register(values,252);
				} else if (m == 4) {
					write_to_register(values,256);
				} else if (m == 5) {
					write_to_register(values,260);
				} else if (m == 6) {
					write_to_register(values,264);
				} else if (m == 7) {
					write_to_register(values,268);
				} else if (m == 8) {
					write_to_register(values,272);
				} else if (m == 9) {
					write_to_register(values,276);
				} else if (m == 10) {
					write_to_register(values,280);
				} else if (m == 11) {
					write_to_register(values,284);
				} else if (m == 12) {
					write_to_register(values,288);
				} else if (m == 13) {
					write_to_register(values,292);
				} else if (m == 14) {
					write_to_register(values,296);
				} else if (m == 15) {
					write_to_register(values,300);
				} else if (m == 16) {
					write_to_register(values,304);
				} else if (m == 17) {
					write_to_register(values,308);
				} else if (m == 18) {
					write_to_register(values,312);
				} else if (m == 19) {
					write_to_register(values,316);
				} else if (m == 20) {
					write_to_register(values,320);
				} else if (m == 21) {
					write_to_register(values,324);
				} else if (m == 22) {
					write_to_register(values,328);
				} else if (m == 23) {
					write_to_register(values,332);
				} else if (m == 24) {
					write_to_register(values,336);
				} else if (m == 25) {
					write_to_register(values,340);
				} else if (m == 26) {
					write_to_register(values,344);
				} else if (m == 27) {
					write_to_register(values,348);
				} else if (m == 28) {
					write_to_register(values, 352);
				}

			} // integer

			// float
			else if (pnlMeasurement.getWritePending() == 2) {
				int m = pnlMeasurement.getWriteSource();
				float v = pnlMeasurement.getWriteValueFloat();

				pnlMeasurement.resetWritePending();

				fvalues = new int[2];
				// float_to_modbus_lsw fills two registers; a source m from 101 to 110 targets 426
				// + 2 * (m - 101), so 105 writes 434 and 435.
				fapp.float_to_modbus_lsw(fvalues, 0, v);

				// send command
				if (m == 101) {
					reply = fapp.modbus_write_multiple_register(426, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 102) {
					reply = fapp.modbus_write_multiple_register(428, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 103) {
					reply = fapp.modbus_write_multiple_register(430, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 104) {
					reply = fapp.modbus_write_multiple_register(432, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 105) {
					reply = fapp.modbus_write_multiple_register(434, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 106) {
					reply = fapp.modbus_write_multiple_register(436, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 107) {
					reply = fapp.modbus_write_multiple_register(438, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 108) {
					reply = fapp.modbus_write_multiple_register(440, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 109) {
					reply = fapp.modbus_write_multiple_register(442, fvalues);
					if (reply != null) {
						ok = true;
					}
				}
				if (m == 110) {
					reply = fapp.modbus_write_multiple_register(444, fvalues);
					if (reply != null) {
						ok = true;
					}
				}

			} // float

			// ###### writing for reset
			// Reset Punkt A31 - A-Mode RST Energy
			else if (pnlMeasurement.getWritePending() == 3) {
				// Command requests 3 to 9 stay pending until a reply arrives, so a failed one is
				// sent again on the next tick.
				reply = fapp.modbus_write_single_register(243, 61440);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}
			// Reset Punkt A32 - A-Mode RST Energy RMS
			else if (pnlMeasurement.getWritePending() == 4) {
				reply = fapp.modbus_write_single_register(243, 57344);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}
			// Reset Punkt A33 - A-Mode RST MIN-MAX Energy RMS
			else if (pnlMeasurement.getWritePending() == 5) {
				reply = fapp.modbus_write_single_register(243, 57600);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}

			// Reset Punkt AB31 - AB-Mode RST Energy
			else if (pnlMeasurement.getWritePending() == 6) {
				reply = fapp.modbus_write_single_register(243, 57345);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}
			// Reset Punkt AB32 - AB-Mode RST Energy RMS
			else if (pnlMeasurement.getWritePending() == 7) {
				reply = fapp.modbus_write_single_register(243, 57601);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}
			// Reset Punkt AB33 - AB-Mode RST MIN-MAX Energy RMS
			else if (pnlMeasurement.getWritePending() == 8) {
				reply = fapp.modbus_write_single_register(243, 57346);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}
			// Reset Punkt AB34 - AB-Mode RST MIN-MAX FreezeTime
			else if (pnlMeasurement.getWritePending() == 9) {
				reply = fapp.modbus_write_single_register(243, 57602);
				if (reply != null) {
					ok = true;
					pnlMeasurement.resetWritePending();
				}

			}

			// ok is false here only when the link did not open and no write in this tick got a
			// reply.
			if (ok == false) {
				// notify communication error
				pnlMeasurement.setNoCommunication(true);
			}
		} catch (NullPointerException ex) {
			// A null read lands here mid-tick, so showValues is skipped, but the worker still
			// returns and the timer is restarted.
			ok = false;
			pnlMeasurement.setNoCommunication(true);
		}

		// result
		return ok;
	}

	// write each value into consecutive single registers starting at startReg
	private void write_to_register (long value[], int startReg){ 
		byte[] reply = null;

		// Each value is cast to int and written singly; the first null reply ends the loop, and
		// since nothing is returned, callers cannot tell that a write was partial.
		for (int i = 0; i < value.length; i++) {
			reply = fapp.modbus_write_single_register(startReg + i, (int) value[i]);
			if (reply == null) {
				break; 
			}
		}
	}

	/**
	 * Same loop as write_to_register, for int values.
	 */
	private void write_to_register_float (int value[], int startReg){ 
		byte[] reply = null;

		for (int i = 0; i < value.length; i++) {
			reply = fapp.modbus_write_single_register(startReg + i, value[i]);
			if (reply == null) {
				break;
			}
		}
	}

	// write configuration to device
	private boolean sendCfgToDev() {
		boolean ok;

		// connect to device
		byte[] reply = null;
		ok = false;

		// The four communication registers 2 to 5 are written without checking replies. Every
		// write after them is chained and runs only if the previous reply was not null, so the
		// first failure skips the rest and leaves ok false.
		if (fapp.modbus_open()) {

			// int
			int[] modbus = new int[4];
			modbus[0] = Params.mbAddr;
			modbus[1] = Params.mbDelay;
			modbus[2] = Params.mbBaud;
			modbus[3] = Params.mbParity;

			fapp.modbus_write_single_register(2, modbus[0]);
			fapp.modbus_write_single_register(3, modbus[1]);
			fapp.modbus_write_single_register(4, modbus[2]);
			fapp.modbus_write_single_register(5, modbus[3]);

			// general settings
			int[] values;

			values = new int[1];

			// General settings are packed into register 6 as weighted flags. Each single-bit field
			// must be 0 or 1 and gs_measType 0 to 3, or a value would carry into the next bit. For
			// example, type 1 with measType 3 gives 1 + 3 * 2048 = 6145.
			values[0] = 1 * (Params.gs_currentMeasrementType)
					+ 32 * (Params.gs_reactivePowCalc)
					+ 64 * (Params.gs_rs485switch)
					+ 128 * (Params.gs_freqDetectioCH)
					+ 256 * (Params.gs_voltageInputType)
					+ 512 * (Params.gs_energySaving)
					// Alarm1 auto
					+ 1024 * (Params.a_AlarmTresh_1)
					// Messart V1-2 V2-3 annd so on
					//bits 11 and 12
					//(00-> 4-3W, 01->4W1, 10->4W2, 11->4W3)
					+ 2048 * (Params.gs_measType)
					+ 8192 * (Params.gs_integratorCondition)
					// Alarm 2 auto
					+ 16384 * (Params.a_AlarmTresh_2)
					// Filtered filter
					+ 32768 * (Params.gs_filteredMeas);

			// Register 6 is sent with the multiple-register write although it holds one value.
			reply = fapp.modbus_write_multiple_register(
					6, values);

			// energy unit
			if (reply != null) {
				values = new int[1];
				values[0] = Params.gs_EnergyUnitFactor;
				reply = fapp.modbus_write_single_register(29,
						values[0]);
			}

			// power settings
			if (reply != null) {
				values = new int[2];
				// Each float setting takes two registers in the order float_to_modbus_lsw produces
				// them, so the seven floats go to 8, 10, 12, 14, 16, 18 and 20 in turn.
				fapp.float_to_modbus_lsw(values, 0,
						Params.ps_CTratio); // ps_CTratio
				reply = fapp.modbus_write_multiple_register(
						8, values);
				if (reply != null) {

					values = new int[2];
					fapp.float_to_modbus_lsw(values, 0,
							Params.ps_CTdelay);
					reply = fapp.modbus_write_multiple_register(
							10, values);
					if (reply != null) {

						values = new int[2];
						fapp.float_to_modbus_lsw(values, 0,
								Params.ps_VTratio);
						reply = fapp.modbus_write_multiple_register(
								12, values);
						if (reply != null) {

							values = new int[2];
							fapp.float_to_modbus_lsw(values,
									0, Params.ps_VTdelay);
							reply = fapp
									.modbus_write_multiple_register(14,
											values);
							if (reply != null) {

								values = new int[2];
								fapp.float_to_modbus_lsw(values,
										0,
										Params.ps_minVolatgeRipple);
								reply = fapp
										.modbus_write_multiple_register(16,
												values);
								if (reply != null) {

									values = new int[2];
									fapp.float_to_modbus_lsw(values,
											0,
											Params.ps_minCurrentRipple);
									reply = fapp
											.modbus_write_multiple_register(18,
													values);
									if (reply != null) {

										values = new int[2];
										fapp.float_to_modbus_lsw(values,
												0,
												Params.ps_minPowerRipple);
										reply = fapp
												.modbus_write_multiple_register(20,
														values);
										if (reply != null) {

											// Single-register settings follow at 22, 23, 24, 26,
											// 27, 28 and 42; register 25 is not written here and
											// readCfgFromDev skips it as well.
											values = new int[1];
											values[0] = Params.ps_DCFilter;
											reply = fapp
													.modbus_write_single_register(22,
															values[0]);
											if (reply != null) {

												values = new int[1];
												values[0] = Params.ps_ACFilter;
												reply = fapp
														.modbus_write_single_register(23,
																values[0]);
												if (reply != null) {

													values = new int[1];
													values[0] = Params.ps_Min4MaxDemand;
													reply = fapp
															.modbus_write_single_register(24,
																	values[0]);
													if (reply != null) {

														values = new int[1];
														values[0] = Params.ps_Sec4MeanRMS;
														reply = fapp
																.modbus_write_single_register(26,
																		values[0]);
														if (reply != null) {
															values = new int[1];
															values[0] = Params.ps_Sec4MaxRMS;
															reply = fapp
																	.modbus_write_single_register(27,
																			values[0]);
															if (reply != null) {

																values = new int[1];
																values[0] = Params.ps_Sec4MinRMS;
																reply = fapp
																		.modbus_write_single_register(28,
																				values[0]);
																if (reply != null) {

																	values = new int[1];
																	values[0] = Params.ps_PowThresholdExc;
																	reply = fapp
																			.modbus_write_single_register(42,
																					values[0]);
																	if (reply != null) {
																		values = new int[1];
																		// Alarm enables go into register 7 at bits 0, 2, 3,
																		// 8 and 9, the same bits readCfgFromDev extracts.
																		values[0] = Params.a_FAILEEPROM
																				* 1
																				+ Params.a_I1OVERRANGE
																				* 4
																				+ Params.a_I1UNDERRANGE
																				* 8
																				+ Params.a_V1OVERRANGE
																				* 256
																				+ Params.a_V1UNDERRANGE
																				* 512;
																		reply = fapp
																				.modbus_write_single_register(
																						7,
																						values[0]);
																		if (reply != null) {

																			values = new int[1];
																			System.out
																					.println("Odabrani reg: "
																							+ Params.a_AlarmRegisterStartAddress);
																			// The alarm start address goes to 35 and its three
																			// floats to 36, 38 and 40, matching the 35 to 41
																			// block that readCfgFromDev reads.
																			reply = fapp
																					.modbus_write_single_register(
																							35,
																							Params.a_AlarmRegisterStartAddress);
																			if (reply != null) {

																				values = new int[2];
																				fapp.float_to_modbus_lsw(
																						values,
																						0,
																						Params.a_AlarmTripValue);
																				reply = fapp
																						.modbus_write_multiple_register(
																								36,
																								values);
																				if (reply != null) {

																					values = new int[2];
																					fapp.float_to_modbus_lsw(
																							values,
																							0,
																							Params.a_AlarmHysteresis);
																					reply = fapp
																							.modbus_write_multiple_register(
																									38,
																									values);
																					if (reply != null) {

																						values = new int[2];
																						fapp.float_to_modbus_lsw(
																								values,
																								0,
																								Params.a_AlarmTripValue2);
																						reply = fapp
																								.modbus_write_multiple_register(
																										40,
																										values);
																						if (reply != null) {

																							// The last two writes send fixed command values to
																							// register 243; the transfer counts as done only
																							// when both get a reply.
																							reply = fapp
																									.modbus_write_single_register(
																											243,
																											49600);
																							if (reply != null) {

																								reply = fapp
																										.modbus_write_single_register(
																												243,
																												49568);
																								if (reply != null) {
																									ok = true;
																								}

																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// result
		Object[] options3 = { FacileParam.loadLanguage("btnContinue") };

		// On success one more command is sent through sendResetDevCommand before the link closes;
		// its result is not checked.
		if (ok) {
			javax.swing.JOptionPane
					.showOptionDialog(frmFacileWinEN, FacileParam
							.loadLanguage("setConf"), FacileParam
							.loadLanguage("APPNAME"),
							javax.swing.JOptionPane.YES_NO_OPTION,
							javax.swing.JOptionPane.INFORMATION_MESSAGE, null,
							options3, options3[0]);

			// restart USB communication
			sendResetDevCommand();
			fapp.modbus_close();

		} else {
			// On failure the link is closed before the error dialog appears, so the port is
			// released while the dialog is shown.
			fapp.modbus_close();

			javax.swing.JOptionPane
					.showOptionDialog(frmFacileWinEN, FacileParam
							.loadLanguage("setConfErr"), FacileParam
							.loadLanguage("APPNAME"),
							javax.swing.JOptionPane.YES_NO_OPTION,
							javax.swing.JOptionPane.ERROR_MESSAGE, null,
							options3, options3[0]);
		}

		// default con
		fapp.comBaud = Params.mbBaud; //refers to values of params as long as its imported
		// These run whatever the outcome, so fapp takes the values just sent even if the device
		// did not accept them.
		fapp.comParity = Params.mbParity;
		fapp.modbusAddr = Params.mbAddr;
		// return
		return ok;
	}

	// send the reset command to the device
	private boolean sendResetDevCommand() {
		byte[] reply = null;
		boolean ok = false;

		// Writes the same command value as the last step of sendCfgToDev; it does not open the
		// link, so the caller must have it open, and it leaves the link open.
		reply = fapp.modbus_write_single_register(243, 49568);
		if (reply != null) {
			ok = true;
		}

		// return
		return ok;
	}

	// read configuration from device
	private boolean readCfgFromDev() {
		boolean ok;

		// init
		int[] valuesComm = null;
		int[] valuesGSSettings = null;
		int[] valuesGSEnergyFactor = null;
		int[] valuesPowSettings = null;
		int[] valuesPowSettings2 = null;
		int[] valuesPowSettings3 = null;
		int[] valuesAlarmSetting = null;
		int[] valuesAlarmSetting2 = null;
		int[] valueAlarmStartAddress = null;
		int[] valuePowerQualitySettings = null;

		ok = false;

		// connect to device
		if (fapp.modbus_open() == true) {
			// communication settings
			valuesComm = fapp.modbus_read_holding_register(2, 4);
			// Each block updates Params only when its own read returns data, so a partly failed
			// read leaves the other fields as they were.
			if (valuesComm != null) {
				Params.mbAddr = valuesComm[0];
				Params.mbDelay = valuesComm[1];
				Params.mbBaud = valuesComm[2];
				Params.mbParity = valuesComm[3];
			}

			// general settings
			valuesGSSettings = fapp.modbus_read_holding_register(6,
					1);

			// general settings
			if (valuesGSSettings != null) {

				Params.gs_currentMeasrementType = (valuesGSSettings[0] & (1)) / 1;
				Params.gs_reactivePowCalc = (valuesGSSettings[0] & (32)) / 32;
				Params.gs_rs485switch = (valuesGSSettings[0] & (64)) / 64;
				Params.gs_freqDetectioCH = (valuesGSSettings[0] & (128)) / 128;
				Params.gs_voltageInputType = (valuesGSSettings[0] & (256)) / 256;
				Params.gs_energySaving = (valuesGSSettings[0] & (512)) / 512;
				Params.a_AlarmTresh_1 = (valuesGSSettings[0] & (1024)) / 1024;
				// measType spans two bits: masking 6144 and dividing by 2048 gives 0 to 3, so a
				// register value of 6145 yields 3.
				Params.gs_measType = (valuesGSSettings[0] & (2048 + 4096)) / 2048;
				Params.gs_integratorCondition = (valuesGSSettings[0] & (8192)) / 8192;
				Params.a_AlarmTresh_2 = (valuesGSSettings[0] & (16384)) / 16384;
				Params.gs_filteredMeas = (valuesGSSettings[0] & (32768)) / 32768;
			}

			// power settings
			valuesPowSettings = fapp.modbus_read_holding_register(8,	16);
			if (valuesPowSettings != null) {
				// The 16 registers 8 to 23 hold seven floats in pairs at offsets 0 to 12, then the
				// DC and AC filters at registers 22 and 23.
				Params.ps_CTratio = fapp.modbus_lsw_to_float(valuesPowSettings, 0);
				Params.ps_CTdelay = fapp.modbus_lsw_to_float(valuesPowSettings, 2);
				Params.ps_VTratio = fapp.modbus_lsw_to_float(valuesPowSettings, 4);
				Params.ps_VTdelay = fapp.modbus_lsw_to_float(valuesPowSettings, 6);
				Params.ps_minVolatgeRipple = fapp.modbus_lsw_to_float(valuesPowSettings, 8);
				Params.ps_minCurrentRipple = fapp.modbus_lsw_to_float(valuesPowSettings, 10);
				Params.ps_minPowerRipple = fapp.modbus_lsw_to_float(valuesPowSettings, 12);
				Params.ps_DCFilter = valuesPowSettings[14];
				Params.ps_ACFilter = valuesPowSettings[15];

			}
			// power settings
			valuesPowSettings2 = fapp.modbus_read_holding_register(24,	5);
			if (valuesPowSettings2 != null) {
				// Registers 24 to 28 are read as one block; index 1, register 25, is not used.
				Params.ps_Min4MaxDemand = valuesPowSettings2[0];
				Params.ps_Sec4MeanRMS = valuesPowSettings2[2];
				Params.ps_Sec4MaxRMS = valuesPowSettings2[3];
				Params.ps_Sec4MinRMS = valuesPowSettings2[4];
			}

			// power settings
			valuesPowSettings3 = fapp.modbus_read_holding_register(42,	1);
			if (valuesPowSettings3 != null) {
				Params.ps_PowThresholdExc = valuesPowSettings3[0];

			}

			// alarm settings
			valuesAlarmSetting = fapp.modbus_read_holding_register(7, 1);
			if (valuesAlarmSetting != null) {

				Params.a_FAILEEPROM 	= (valuesAlarmSetting[0] & (1)) / 1;
				Params.a_I1OVERRANGE 	= (valuesAlarmSetting[0] & (4)) / 4;
				Params.a_I1UNDERRANGE 	= (valuesAlarmSetting[0] & (8)) / 8;
				Params.a_V1OVERRANGE 	= (valuesAlarmSetting[0] & (256)) / 256;
				Params.a_V1UNDERRANGE 	= (valuesAlarmSetting[0] & (512)) / 512;
			}
			// alarm settings
			valuesAlarmSetting2 = fapp.modbus_read_holding_register(35, 7);
			if (valuesAlarmSetting2 != null) {
				// Register 35 holds the alarm start address and 36 to 41 hold three floats; the
				// address is replaced below by the table lookup.
				Params.a_AlarmRegisterStartAddress = valuesAlarmSetting2[0];
				Params.a_AlarmTripValue = fapp.modbus_lsw_to_float(valuesAlarmSetting2, 1);
				Params.a_AlarmHysteresis = fapp.modbus_lsw_to_float(valuesAlarmSetting2, 3);
				Params.a_AlarmTripValue2 = fapp.modbus_lsw_to_float(valuesAlarmSetting2,5);
			}

			// update energy unit factor
			valuesGSEnergyFactor = fapp.modbus_read_holding_register(29, 1);
			if (valuesGSEnergyFactor != null) {
				Params.gs_EnergyUnitFactor = valuesGSEnergyFactor[0];
			}

			// read alarm start register values
			valueAlarmStartAddress = fapp.modbus_read_holding_register(35, 1);
			if (valueAlarmStartAddress != null) {
				// Register 35 is read again and matched against Params.alarmStatusReg. The loop
				// stops one short of the end, so a value not in the table leaves index at the last
				// slot: with a 4-entry table and no match, index ends at 3 and the last entry is
				// used.
				int _alarmStartAddr = valueAlarmStartAddress[0];
				int index = 0;
				for(int i = 0; i < Params.alarmStatusReg.length - 1; i++) {
					if(Params.alarmStatusReg[i] == _alarmStartAddr) {
						break;
					}
					index++;
				}

				Params.a_AlarmRegisterStartAddress = Params.alarmStatusReg[index];
			}
		}

		// disconnect
		fapp.modbus_close();

		// final check
		if (valuesGSSettings != null && valuesPowSettings != null
				&& valuesAlarmSetting != null && valuesAlarmSetting2 != null) {
			// The link is closed first, even if it never opened. Success needs only the general,
			// power and both alarm reads; the communication block, the second and third power
			// blocks, the energy factor and the lookup are optional.
			ok = true;
			Params.isCfgLoadedFromDevice = true;
		}

		// Return
		return ok;
	}

	// save settings text file
	private void saveSettingsFile() {
		// choose file
		javax.swing.JFileChooser f = new javax.swing.JFileChooser();
		f.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
		f.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
				"CONFIGURATION FILE", "TXT"));
		f.setMultiSelectionEnabled(false);
		if (f.showSaveDialog(frmFacileWinEN) == javax.swing.JFileChooser.APPROVE_OPTION) {
			// file path
			java.io.File fn = f.getSelectedFile();
			String path = fn.getAbsolutePath();
			String extension = ".TXT";
			// The check is case-sensitive, so name.txt is saved as name.txt.TXT while name.TXT is
			// kept as typed.
			if (!path.endsWith(extension)) {
				fn = new java.io.File(path + extension);
			}

			// check for file existence
			Object[] options3 = { "CONTINUE" };
			boolean toSave = false;
			if (fn.exists()) {
				// Cancel is the default button; only choosing OK (index 0) overwrites, and closing
				// the dialog counts as cancel.
				Object[] options2 = { FacileParam.loadLanguage("msgBoxBtnOK"),
						FacileParam.loadLanguage("msgBoxBtnCancel") };
				int n = javax.swing.JOptionPane.showOptionDialog(
						frmFacileWinEN, FacileParam
								.loadLanguage("msgBoxSaveSettings"), FacileParam
								.loadLanguage("APPNAME"),
						javax.swing.JOptionPane.YES_NO_OPTION,
						javax.swing.JOptionPane.WARNING_MESSAGE, null,
						options2, options2[1]);

				if (n == 0) {
					toSave = true;
				}
			} else {
				toSave = true;
			}

			// call
			if (toSave) {
				// save
				if (!fapp.saveCfg(fn.getAbsolutePath())) {

					// Only a failed save shows a dialog; a successful save is silent.
					javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
							FacileParam.loadLanguage("msgBoxSaveSettingErr"),
							FacileParam.loadLanguage("APPNAME"),
							javax.swing.JOptionPane.YES_NO_OPTION,
							javax.swing.JOptionPane.ERROR_MESSAGE, null,
							options3, options3[0]);

				}
			}
		}
	}

	// load settings text file
	private void loadSettingsFile() {
		// choose file
		javax.swing.JFileChooser f = new javax.swing.JFileChooser();
		f.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
		f.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
				"CONFIGURATION FILE", "TXT"));
		f.setMultiSelectionEnabled(false);
		if (f.showOpenDialog(frmFacileWinEN) == javax.swing.JFileChooser.APPROVE_OPTION) {
			// check if file exists
			java.io.File fn = f.getSelectedFile();

			// result
			Object[] options3 = { "Load file" };
			// A typed name that does not exist or names a directory gets the not-exist message; a
			// valid file goes to loadCfg and, on success, straight to the settings page.
			if (fn.isFile() && fn.exists()) {
				// load
				if (fapp.loadCfg(fn.getAbsolutePath())) {
					// start with settings
					setSettingsPage();
				} else {

					javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
							FacileParam.loadLanguage("msgBoxLoadSettingErr"),
							FacileParam.loadLanguage("APPNAME"),
							javax.swing.JOptionPane.YES_NO_OPTION,
							javax.swing.JOptionPane.ERROR_MESSAGE, null,
							options3, options3[0]);
				}
			} else {

				javax.swing.JOptionPane
						.showOptionDialog(frmFacileWinEN, FacileParam
								.loadLanguage("msgBoxLoadSettingNotExist"),
								FacileParam.loadLanguage("APPNAME"),
								javax.swing.JOptionPane.YES_NO_OPTION,
								javax.swing.JOptionPane.ERROR_MESSAGE, null,
								options3, options3[0]);
			}
		}
	}

	/**
	 * Called from the Exit button and the window close listener. After confirmation it stops the
	 * worker and timer, disposes the frame and sets fth.ended, leaving changeLang as it was.
	 */
	private void exitFromApp() {
		// confirm?
		Object[] options = { FacileParam.loadLanguage("msgBoxBtnYES"),
				FacileParam.loadLanguage("msgBoxBtnNO") };
		int n = javax.swing.JOptionPane
				.showOptionDialog(frmFacileWinEN, FacileParam
						.loadLanguage("msgBoxExitAPP"), FacileParam
						.loadLanguage("APPNAME"),
						javax.swing.JOptionPane.YES_NO_OPTION,
						javax.swing.JOptionPane.QUESTION_MESSAGE, null,
						options, options[0]);

		// On No the default close operation becomes DO_NOTHING_ON_CLOSE, which JFrame applies
		// after windowClosing returns, so the frame stays open and keeps that setting for later
		// closes. Until a first No, the initial EXIT_ON_CLOSE still applies, so a Yes from the
		// close box also ends the process.
		if (n == javax.swing.JOptionPane.YES_OPTION) {
			// close communication channel
			if (readThread != null) {
				// With a worker present, the session is also marked offline and the link closed
				// directly before endTestTimer runs.
				readThread.stop();
				readThread = null;
				fapp.isOffline = true;
				fapp.modbus_close();
				endTestTimer();
				frmFacileWinEN.setVisible(false);
				frmFacileWinEN.dispose();
				fth.ended = true;
			} else {
				// kill main thread
				endTestTimer();
				frmFacileWinEN.setVisible(false);
				frmFacileWinEN.dispose();
				fth.ended = true;
			}

		} else {
			// close the dialog
			frmFacileWinEN.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		}
	}

	// read date and time
	private boolean readRTC() {
		boolean ok;
		ok = false;

		// connect to device
		if (fapp.modbus_open() == true) {
			int[] values = null;
			// The six registers from 690 are handed to the settings panel as read; the link is
			// closed afterwards whether or not it opened.
			values = fapp.modbus_read_holding_register(690, 6);
			if (values != null) {
				pnlSettings.setRTC(values);
				ok = true;
			}
		}

		// disconnect
		fapp.modbus_close();

		// result
		Object[] options3 = { "CONTINUE" };
		if (ok) {

			javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
					"DATE/TIME SUCCESSFULL READ FROM DEVICE", "FACILE",
					javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.INFORMATION_MESSAGE, null,
					options3, options3[0]);
		} else {

			javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
					"ERROR : IMPOSSIBLE TO READ DATE/TIME FROM DEVICE",
					"FACILE", javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.ERROR_MESSAGE, null, options3,
					options3[0]);
		}

		// return
		return ok;
	}

	// write date and time
	private boolean writeRTC(boolean sync) {
		boolean ok;
		ok = false;

		// connect to device
		if (fapp.modbus_open()) {
			byte[] reply = null;
			if (sync) {
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				int[] regs = new int[6];
				// The year is stored in full, for example 2024.
				regs[0] = calendar.get(java.util.Calendar.YEAR);
				// Calendar months count from 0, so March (2) is stored as 3.
				regs[1] = calendar.get(java.util.Calendar.MONTH) + 1;
				regs[2] = calendar.get(java.util.Calendar.DAY_OF_MONTH);
				regs[3] = calendar.get(java.util.Calendar.HOUR_OF_DAY);
				regs[4] = calendar.get(java.util.Calendar.MINUTE);
				regs[5] = calendar.get(java.util.Calendar.SECOND);
				// Registers 690 to 694 are written one by one and reply keeps only the last
				// answer, so success depends on the 694 write alone.
				reply = fapp.modbus_write_single_register(690, regs[0]);
				reply = fapp.modbus_write_single_register(691, regs[1]);
				reply = fapp.modbus_write_single_register(692, regs[2]);
				reply = fapp.modbus_write_single_register(693, regs[3]);
				reply = fapp.modbus_write_single_register(694, regs[4]);
				if (reply != null) {
					// The panel gets the new clock values only when the last write was answered.
					pnlSettings.setRTC(regs);
				}

			} else {
				// Manual mode writes the first five values of getRTC, calling getRTC once per
				// register.
				reply = fapp.modbus_write_single_register(690,
						pnlSettings.getRTC()[0]);
				reply = fapp.modbus_write_single_register(691,
						pnlSettings.getRTC()[1]);
				reply = fapp.modbus_write_single_register(692,
						pnlSettings.getRTC()[2]);
				reply = fapp.modbus_write_single_register(693,
						pnlSettings.getRTC()[3]);
				reply = fapp.modbus_write_single_register(694,
						pnlSettings.getRTC()[4]);
			}

			// check
			if (reply != null) {
				ok = true;
			}
		}

		// disconnect
		fapp.modbus_close();

		// result
		Object[] options3 = { "CONTINUE" };
		if (ok) {

			javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
					"DATE/TIME SUCCESSFULL WRITE INTO DEVICE", "FACILE",
					javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.INFORMATION_MESSAGE, null,
					options3, options3[0]);
		} else {

			javax.swing.JOptionPane.showOptionDialog(frmFacileWinEN,
					"ERROR : IMPOSSIBLE TO WRITE DATE/TIME INTO DEVICE",
					"FACILE", javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.ERROR_MESSAGE, null, options3,
					options3[0]);
		}

		// return
		return ok;
	}
}
