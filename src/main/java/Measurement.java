/*
 * Builds a fixed-layout Swing panel whose tabs show energy counters, RMS values, peaks, distortion
 * figures, power-over-threshold data and a max/min/average table, with a row of red/green status
 * squares below the tabs. showValues takes raw register arrays, decodes them through the FacileApp
 * converters and writes the text into the fields and the table. Clicking an editable field calls
 * modifyValue, which opens an EditNum dialog. An accepted value, or the reset button, is stored in
 * one shared pending-write slot made of a code, a source index and a long or float value. Callers
 * read that slot through the getters and clear it with clearWritePending or resetWritePending, and
 * a new request overwrites one that has not been collected.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

public class Measurement extends JPanel {

	/**
	 * Supplies the register decoders (modbus_to_long, modbus_to_long_32, modbus_lsw_to_float) that
	 * showValues calls on every refresh.
	 */
	private FacileApp fapp;
	private EventsInterface ev_handler;
	/**
	 * Incremented once for each showValues call.
	 */
	int updateCount = 0;
	private String scomm;
	/**
	 * Pending-write code. 0 means no request, 1 means a long value in write_val (or a bare start
	 * from modifyValue with index 0), 2 means a float value in write_fval, and 3 means the
	 * max-demand reset. isWritePending only tests it against 0.
	 */
	private int write_pend;
	/**
	 * Index of the control that raised the last request: the field index passed to modifyValue, or
	 * 3 for the reset button. clearWritePending and resetWritePending do not reset it.
	 */
	private int write_source;
	/**
	 * Last accepted integer from the editor. It keeps its value until the next accepted integer
	 * edit, and requests with code 2 or 3 do not change it.
	 */
	private long write_val;
	/**
	 * Last accepted float from the editor. It is written only when an index above 100 is
	 * confirmed.
	 */
	private float write_fval;

	/*
	 * Variabile per acquisire quale tab è stata selezionata
	 */
	private int selectedTabIndex = 0;
	private int sagSelectionIndex = 0;
	private int swellSelectionIndex = 0;
	private int interrSelectionIndex = 0;
	private int harmonicSelection = 0;
	private int interHarmonicSelection = 0;
	
	private JProgressBar pBar;
	private JLabel lblCommunication;
	
	private JFrame jf;

	// state variables
	boolean[] stat1 = new boolean[32];
	boolean[] stat2 = new boolean[16];
	/**
	 * Status squares, created red. Each showValues call repaints every square green or red.
	 */
	JPanel pnlErr1;
	JPanel pnlErr2;
	JPanel pnlErr3;
	JPanel pnlErr4;
	JPanel pnlErr9;
	JPanel pnlErr10;
	JPanel pnlErr15;
	JPanel pnlErr16;
	JPanel pnlErr17;
	JPanel pnlErr19;
	JPanel pnlErr20;
	JPanel pnlErr28;
	private JTextField txtEnergie1;
	private JTextField txtEnergie5;
	private JTextField txtEnergie9;
	private JTextField txtEnergie13;
	private JTextField txtEnergie21;
	private JTextField txtEnergie17;
	private JTextField txtEnergie25;
	private JTextField txtRMS1;
	private JTextField txtRMS9;
	private JTextField txtRMS14;
	private JTextField txtRMS18;
	private JTextField txtRMS22;
	private JTextField txtRMS26;
	private JTextField txtRMS30;
	private JTextField txtRMS34;
	private JTextField txtPeaks1;
	private JTextField txtPeaks7;
	private JTextField txtDPF1;
	private JTextField txtTANFI1;
	private JTextField txtKFactor1;
	private JTextField txtTHDVL1;
	private JTextField txtTHDIL1;
	private JTextField txtTDDIL1;
	private JTextField txtPoT13;
	private JTextField txtPoT17;
	private JTextField txtPoT21;
	private JTextField txtDay1;
	private JTextField txtHour1;
	private JTextField txtMinute1;
	private JTextField txtPMaxDemand;

	/**
	 * Create the panel.
	 */
	public Measurement(FacileApp app, JFrame frame) {

		fapp = app;
		// Layouts are null throughout, so every child needs explicit bounds. The panel itself is
		// 775 by 550 pixels.
		this.setBounds(new Rectangle(0, 0, 775, 550)); // dim tot
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setLayout(null);



		// Tabs are added in this order, so their indexes are 0 energies, 1 RMS, 2 peaks, 3
		// distortion, 4 power over threshold and 5 MaxMinAvg1. selectedTabIndex stores these
		// indexes, so reordering the addTab calls changes what callers see.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Records the selected tab so getSelectedTabIndex can return it; the poller uses it to
        // choose which registers to read.
        tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				System.out.println("SELEKTIRANI TAB: " + tabbedPane.getSelectedIndex());
				selectedTabIndex = tabbedPane.getSelectedIndex();
			}
		});

		tabbedPane.setBounds(10, 11, 754, 370);
		add(tabbedPane);
		
		JPanel pnlEnergies = new JPanel();
		tabbedPane.addTab(FacileParam.loadLanguage("measPanel1"),null, pnlEnergies, null);

		pnlEnergies.setLayout(null);
		
		lblKWh1 = new JLabel("KWh1 [Wh/10]");
		lblKWh1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblKWh1.setBounds(10, 11, 124, 14);
		pnlEnergies.add(lblKWh1);
		
		txtEnergie1 = new JTextField();
		// Clicking opens the editor with the field's current text. Energy indexes are below 100,
		// so modifyValue uses the integer editor and an accepted value lands in write_val with
		// code 1.
		txtEnergie1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie1.getText(), 1);
			}
		});
		txtEnergie1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtEnergie1.setBounds(10, 25, 124, 20);
		pnlEnergies.add(txtEnergie1);
		txtEnergie1.setColumns(10);
		
		JLabel lblKwhpluswh = new JLabel("KWh1_Plus [Wh/10]");
		lblKwhpluswh.setBounds(10, 100, 124, 14);
		pnlEnergies.add(lblKwhpluswh);
		
		txtEnergie5 = new JTextField();
		txtEnergie5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie5.getText(), 5);
			}
		});
		txtEnergie5.setBounds(10, 112, 124, 20);
		pnlEnergies.add(txtEnergie5);
		txtEnergie5.setColumns(10);
		
		JLabel lblKwhnegwh = new JLabel("KWh1_Neg [Wh/10]");
		lblKwhnegwh.setBounds(11, 56, 96, 14);
		pnlEnergies.add(lblKwhnegwh);
		
		txtEnergie9 = new JTextField();
		txtEnergie9.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie9.getText(), 9);
			}
		});
		txtEnergie9.setBounds(10, 69, 124, 20);
		pnlEnergies.add(txtEnergie9);
		txtEnergie9.setColumns(10);
		
		JLabel lblKvarhvarh = new JLabel("KVARh1 [VARh/10]");
		lblKvarhvarh.setBounds(10, 188, 123, 14);
		pnlEnergies.add(lblKvarhvarh);
		
		txtEnergie13 = new JTextField();
		txtEnergie13.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie13.getText(), 13);
			}
		});
		txtEnergie13.setBounds(10, 201, 123, 20);
		pnlEnergies.add(txtEnergie13);
		txtEnergie13.setColumns(10);
		
		lblKvarhcapacitive = new JLabel("KVARh1_Capacitive [VARh/10]");
		lblKvarhcapacitive.setBounds(10, 232, 124, 14);
		pnlEnergies.add(lblKvarhcapacitive);
		
		txtEnergie21 = new JTextField();
		txtEnergie21.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie21.getText(), 21);
			}
		});
		txtEnergie21.setBounds(10, 246, 124, 20);
		pnlEnergies.add(txtEnergie21);
		txtEnergie21.setColumns(10);
		
		lblKvarhinductive = new JLabel("KVARh1_Inductive [VARh/10]");
		lblKvarhinductive.setBounds(10, 143, 124, 14);
		pnlEnergies.add(lblKvarhinductive);
		
		txtEnergie17 = new JTextField();
		txtEnergie17.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie17.getText(), 17);
			}
		});
		txtEnergie17.setBounds(10, 157, 124, 20);
		pnlEnergies.add(txtEnergie17);
		txtEnergie17.setColumns(10);
		
		lblKVAh1 = new JLabel("KVAh1 [VAh/10]");
		lblKVAh1.setBounds(10, 277, 124, 14);
		pnlEnergies.add(lblKVAh1);
		
		txtEnergie25 = new JTextField();
		txtEnergie25.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtEnergie25.getText(), 25);
			}
		});
		txtEnergie25.setBounds(10, 291, 124, 20);
		pnlEnergies.add(txtEnergie25);
		txtEnergie25.setColumns(10);
		
		JLabel lblWhstoragecount = new JLabel("Wh_storage_count");
		lblWhstoragecount.setBounds(187, 11, 124, 14);
		pnlEnergies.add(lblWhstoragecount);
		
		// Wh_storage_count has no click handler, so it can be displayed but not edited from this
		// panel.
		txtEnergie26 = new JTextField();
		txtEnergie26.setColumns(10);
		txtEnergie26.setBounds(187, 25, 124, 20);
		pnlEnergies.add(txtEnergie26);
		

		//Panel vuoto, popolato più avanti
		pnlPOverThreshold = new JPanel();
		// The panel is built here but only filled and added as a tab after the distortion tab,
		// which keeps its tab index at 4.
		pnlPOverThreshold.setVisible(false);
		
		JPanel pnlRMS = new JPanel();
		tabbedPane.addTab(FacileParam.loadLanguage("measPanel2"),null, pnlRMS, null);
		pnlRMS.setLayout(null);
		
		lblVln = new JLabel("V_L1_N [V]");
		lblVln.setBounds(10, 11, 87, 14);
		pnlRMS.add(lblVln);
		
		txtRMS1 = new JTextField();
		txtRMS1.setBounds(10, 27, 86, 20);
		pnlRMS.add(txtRMS1);
		txtRMS1.setColumns(10);
		
		lblIla = new JLabel("I_L1 [A]");
		lblIla.setBounds(11, 58, 46, 14);
		pnlRMS.add(lblIla);
		
		txtRMS9 = new JTextField();
		txtRMS9.setBounds(10, 72, 86, 20);
		pnlRMS.add(txtRMS9);
		txtRMS9.setColumns(10);
		
		lblPw = new JLabel("P1 [W]");
		lblPw.setBounds(-279, 233, 46, 14);
		pnlRMS.add(lblPw);
		
		txtRMS14 = new JTextField();
		txtRMS14.setBounds(-280, 246, 86, 20);
		pnlRMS.add(txtRMS14);
		txtRMS14.setColumns(10);
		
		lblQvar = new JLabel("Q1[VAR]");
		lblQvar.setBounds(10, 103, 46, 14);
		pnlRMS.add(lblQvar);
		
		txtRMS18 = new JTextField();
		txtRMS18.setBounds(10, 116, 86, 20);
		pnlRMS.add(txtRMS18);
		txtRMS18.setColumns(10);
		
		lblSvar = new JLabel("S1 [VAR]");
		lblSvar.setBounds(12, 144, 46, 14);
		pnlRMS.add(lblSvar);
		
		txtRMS22 = new JTextField();
		txtRMS22.setBounds(10, 160, 86, 20);
		pnlRMS.add(txtRMS22);
		txtRMS22.setColumns(10);
		
		lblPf = new JLabel("PF1");
		lblPf.setBounds(11, 191, 46, 14);
		pnlRMS.add(lblPf);
		
		txtRMS26 = new JTextField();
		txtRMS26.setBounds(11, 204, 86, 20);
		pnlRMS.add(txtRMS26);
		txtRMS26.setColumns(10);
		
		lblCf = new JLabel("CF1");
		lblCf.setBounds(11, 233, 46, 14);
		pnlRMS.add(lblCf);
		
		txtRMS30 = new JTextField();
		txtRMS30.setBounds(11, 247, 86, 20);
		pnlRMS.add(txtRMS30);
		txtRMS30.setColumns(10);
		
		lblFrequency = new JLabel("Frequency");
		lblFrequency.setBounds(11, 277, 86, 14);
		pnlRMS.add(lblFrequency);
		
		txtRMS34 = new JTextField();
		txtRMS34.setBounds(11, 293, 86, 20);
		pnlRMS.add(txtRMS34);
		txtRMS34.setColumns(10);
		
		JPanel pnlPeaks = new JPanel();
		tabbedPane.addTab(FacileParam.loadLanguage("measPanel3"),null, pnlPeaks, null);
		
		pnlPeaks.setLayout(null);
		
		lblVlnpeakv = new JLabel("V_L1_N1_peak [V]");
		lblVlnpeakv.setBounds(10, 11, 97, 14);
		pnlPeaks.add(lblVlnpeakv);
		
		txtPeaks1 = new JTextField();
		// Peak indexes start above 100, so modifyValue uses the float editor and an accepted value
		// lands in write_fval with code 2.
		txtPeaks1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				modifyValue(txtPeaks1.getText(), 101);
			}
		});
		txtPeaks1.setBounds(10, 24, 86, 20);
		pnlPeaks.add(txtPeaks1);
		txtPeaks1.setColumns(10);
		
		lblIlpeaka = new JLabel("I_L1_peak [A]");
		lblIlpeaka.setBounds(168, 11, 97, 14);
		pnlPeaks.add(lblIlpeaka);
		
		txtPeaks7 = new JTextField();
		txtPeaks7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Index 107 follows the same float path as 101; the index becomes write_source.
				modifyValue(txtPeaks7.getText(), 107);
			}
		});
		txtPeaks7.setBounds(168, 24, 86, 20);
		pnlPeaks.add(txtPeaks7);
		txtPeaks7.setColumns(10);
		
		// Distortions
		pnlDistortion = new JPanel();
		tabbedPane.addTab(FacileParam.loadLanguage("measPanel4"),null, pnlDistortion, null);
		pnlDistortion.setLayout(null);

		lblDPF1 = new JLabel("DPF1");
		lblDPF1.setBounds(10, 11, 46, 14);
		pnlDistortion.add(lblDPF1);

		txtDPF1 = new JTextField();
		txtDPF1.setBounds(10, 26, 86, 20);
		pnlDistortion.add(txtDPF1);
		txtDPF1.setColumns(10);
		
		JLabel lblTANFI1 = new JLabel("TAN_FI_1");
		lblTANFI1.setBounds(10, 57, 86, 14);
		pnlDistortion.add(lblTANFI1);
		
		txtTANFI1 = new JTextField();
		txtTANFI1.setBounds(10, 73, 86, 20);
		pnlDistortion.add(txtTANFI1);
		txtTANFI1.setColumns(10);
		
		JLabel lblKFactorI1 = new JLabel("K_factor_I1");
		lblKFactorI1.setBounds(10, 104, 86, 14);
		pnlDistortion.add(lblKFactorI1);
		
		txtKFactor1 = new JTextField();
		txtKFactor1.setBounds(10, 119, 86, 20);
		pnlDistortion.add(txtKFactor1);
		txtKFactor1.setColumns(10);
		
		JLabel lblTHDVL1 = new JLabel("THD_V_L1");
		lblTHDVL1.setBounds(136, 11, 68, 14);
		pnlDistortion.add(lblTHDVL1);
		
		JLabel lblTHDIL1 = new JLabel("THD_I_L1");
		lblTHDIL1.setBounds(136, 104, 68, 14);
		pnlDistortion.add(lblTHDIL1);
		
		txtTHDVL1 = new JTextField();
		txtTHDVL1.setBounds(136, 26, 86, 20);
		pnlDistortion.add(txtTHDVL1);
		txtTHDVL1.setColumns(10);
		
		JLabel lblTDDIL1 = new JLabel("TDD_I_L1");
		lblTDDIL1.setBounds(136, 57, 77, 14);
		pnlDistortion.add(lblTDDIL1);
		
		txtTHDIL1 = new JTextField();
		txtTHDIL1.setBounds(136, 119, 86, 20);
		pnlDistortion.add(txtTHDIL1);
		txtTHDIL1.setColumns(10);
		
		txtTDDIL1 = new JTextField();
		txtTDDIL1.setBounds(136, 70, 86, 20);
		pnlDistortion.add(txtTDDIL1);
		txtTDDIL1.setColumns(10);

		// Added after the distortion tab, so this page is tab index 4.
		tabbedPane.addTab(FacileParam.loadLanguage("measPanel7"), null, pnlPOverThreshold, null);
		pnlPOverThreshold.setLayout(null);

		lblPtimeoverthreshold = new JLabel("P1_Time_over_threshold");
		lblPtimeoverthreshold.setBounds(12, 11, 105, 14);
		pnlPOverThreshold.add(lblPtimeoverthreshold);
		
		txtPoT13 = new JTextField();
		txtPoT13.setBounds(10, 25, 86, 20);
		pnlPOverThreshold.add(txtPoT13);
		txtPoT13.setColumns(10);
		
		lblPmaxdemand = new JLabel("P1_MaxDemand");
		lblPmaxdemand.setBounds(12, 56, 105, 14);
		pnlPOverThreshold.add(lblPmaxdemand);
		
		txtPoT17 = new JTextField();
		txtPoT17.setBounds(12, 70, 86, 20);
		pnlPOverThreshold.add(txtPoT17);
		txtPoT17.setColumns(10);
		
		lblTimeofpmaxdemand = new JLabel("Time_of_P1_MaxDemand");
		lblTimeofpmaxdemand.setBounds(157, 14, 129, 14);
		pnlPOverThreshold.add(lblTimeofpmaxdemand);
		
		// Sits under the MONTH label. showValues fills it from the first two hex digits of word 17
		// of the power-over-threshold block.
		txtPoT21 = new JTextField();
		txtPoT21.setBounds(157, 67, 49, 20);
		pnlPOverThreshold.add(txtPoT21);
		txtPoT21.setColumns(10);
		
		JLabel lblMONTH1 = new JLabel("MONTH");
		lblMONTH1.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMONTH1.setBounds(157, 53, 46, 14);
		pnlPOverThreshold.add(lblMONTH1);
		
		JLabel lblDay1 = new JLabel("DAY");
		lblDay1.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDay1.setBounds(240, 53, 46, 14);
		pnlPOverThreshold.add(lblDay1);
		
		txtDay1 = new JTextField();
		txtDay1.setColumns(10);
		txtDay1.setBounds(237, 67, 49, 20);
		pnlPOverThreshold.add(txtDay1);
		
		JLabel lblHour1 = new JLabel("HOUR");
		lblHour1.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblHour1.setBounds(157, 98, 46, 14);
		pnlPOverThreshold.add(lblHour1);
		
		JLabel lblMinute1 = new JLabel("MINUTE");
		lblMinute1.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMinute1.setBounds(237, 98, 46, 14);
		pnlPOverThreshold.add(lblMinute1);
		
		txtHour1 = new JTextField();
		txtHour1.setColumns(10);
		txtHour1.setBounds(157, 112, 49, 20);
		pnlPOverThreshold.add(txtHour1);
		
		txtMinute1 = new JTextField();
		txtMinute1.setColumns(10);
		txtMinute1.setBounds(237, 112, 49, 20);
		pnlPOverThreshold.add(txtMinute1);
		
		JButton btnResetMaxDemand = new JButton("RESET MAX DEMAND REGISTERS");
		btnResetMaxDemand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The reset carries no value. Only the code and the source become 3, so write_val
				// and write_fval keep whatever the last edit left there.
				setWrite(3);
			}
		});
		btnResetMaxDemand.setBounds(122, 234, 105, 42);
		pnlPOverThreshold.add(btnResetMaxDemand);
		
		txtPMaxDemand = new JTextField();
		txtPMaxDemand.setColumns(10);
		txtPMaxDemand.setBounds(296, 8, 86, 20);
		pnlPOverThreshold.add(txtPMaxDemand);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		pnlMaxMinAvg1 = new JPanel();
		tabbedPane.addTab("MaxMinAvg1", null, pnlMaxMinAvg1, null);
		pnlMaxMinAvg1.setLayout(new BorderLayout(0, 0));
		
		
		// Disabled so the user cannot select or edit cells. showValues still writes through
		// setValueAt, which goes to the model regardless of the enabled state.
		table = new JTable();
		table.setEnabled(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column 0 holds fixed names. Columns 1 to 3 are AVG, MAX and MIN and start null until the
		// first refresh that carries MinMaxAvgVal_1.
		table.setModel(new DefaultTableModel(new Object[][] {
				{"V_RMS", null, null, null},
				{"I_RMS", null, null, null},
				{"P_RMS", null, null, null},
				{"Q_RMSG", null, null, null},
				{"S_RMS", null, null, null},
				{"PF_RMS", null, null, null}
			},
			new String[] {
				"Variable", "AVG", "MAX", "MIN"
			}
		));
		table.setBounds(178, 11, 200, 300);
		scrollPane.setViewportView(table);
		pnlMaxMinAvg1.add(scrollPane);
		
		// Uses the default 0 to 100 range. avanzamento steps it by 10 on each call.
		pBar = new JProgressBar();
		pBar.setBounds(10, 530, 108, 14);
		add(pBar);
		
		// Shared status line: setCommString and setNoCommunication replace its text, and
		// showValues appends to it.
		lblCommunication = new JLabel("-");
		lblCommunication.setHorizontalAlignment(SwingConstants.LEFT);
		lblCommunication.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblCommunication.setBounds(128, 530, 636, 14);
		add(lblCommunication);
		
		// Starts red and stays red until the first showValues call sets it from status1[0].
		pnlErr1 = new JPanel();
		pnlErr1.setBackground(Color.RED);
		pnlErr1.setForeground(Color.BLACK);
		pnlErr1.setBounds(10, 390, 15, 15);
		add(pnlErr1);
		
		JLabel lblFlashSettingError = new JLabel(FacileParam.loadLanguage("lblFlashSettingError"));
		lblFlashSettingError.setBounds(35, 392, 148, 14);
		add(lblFlashSettingError);
		
		pnlErr2 = new JPanel();
		pnlErr2.setForeground(Color.BLACK);
		pnlErr2.setBackground(Color.RED);
		pnlErr2.setBounds(189, 390, 15, 15);
		add(pnlErr2);
		
		JLabel lblFlashCalibrationError = new JLabel(FacileParam.loadLanguage("lblFlashCalibrationError"));
		lblFlashCalibrationError.setBounds(214, 392, 148, 14);
		add(lblFlashCalibrationError);
		
		pnlErr3 = new JPanel();
		pnlErr3.setForeground(Color.BLACK);
		pnlErr3.setBackground(Color.RED);
		pnlErr3.setBounds(378, 390, 15, 15);
		add(pnlErr3);
		
		JLabel lblI1OverRange = new JLabel(FacileParam.loadLanguage("lblI1OverRange"));
		lblI1OverRange.setBounds(403, 392, 128, 14);
		add(lblI1OverRange);
		
		pnlErr4 = new JPanel();
		pnlErr4.setForeground(Color.BLACK);
		pnlErr4.setBackground(Color.RED);
		pnlErr4.setBounds(532, 390, 15, 15);
		add(pnlErr4);
		
		JLabel lblI1UnderRange = new JLabel(FacileParam.loadLanguage("lblI1UnderRange"));
		lblI1UnderRange.setBounds(555, 392, 148, 14);
		add(lblI1UnderRange);
		
		pnlErr9 = new JPanel();
		pnlErr9.setForeground(Color.BLACK);
		pnlErr9.setBackground(Color.RED);
		pnlErr9.setBounds(10, 416, 15, 15);
		add(pnlErr9);
		
		JLabel lblV1OverRange = new JLabel(FacileParam.loadLanguage("lblV1OverRange"));
		lblV1OverRange.setBounds(35, 418, 148, 14);
		add(lblV1OverRange);
		
		pnlErr10 = new JPanel();
		pnlErr10.setForeground(Color.BLACK);
		pnlErr10.setBackground(Color.RED);
		pnlErr10.setBounds(190, 416, 15, 15);
		add(pnlErr10);
		
		JLabel lblV1UnderRange = new JLabel(FacileParam.loadLanguage("lblV1UnderRange"));
		lblV1UnderRange.setBounds(214, 418, 148, 14);
		add(lblV1UnderRange);

		pnlErr15 = new JPanel();
		pnlErr15.setForeground(Color.BLACK);
		pnlErr15.setBackground(Color.RED);
		pnlErr15.setBounds(378, 416, 15, 15);
		add(pnlErr15);

		pnlErr17 = new JPanel();
		pnlErr17.setForeground(Color.BLACK);
		pnlErr17.setBackground(Color.RED);
		pnlErr17.setBounds(10, 442, 15, 15);
		add(pnlErr17);

		pnlErr20 = new JPanel();
		pnlErr20.setForeground(Color.BLACK);
		pnlErr20.setBackground(Color.RED);
		pnlErr20.setBounds(532, 442, 15, 15);
		add(pnlErr20);

		lblZxdetecting = new JLabel(FacileParam.loadLanguage("lblZxdetecting"));
		lblZxdetecting.setBounds(403, 417, 128, 14);
		add(lblZxdetecting);

		lblSwitchopen = new JLabel(FacileParam.loadLanguage("lblSwitchopen"));
		lblSwitchopen.setBounds(555, 418, 148, 14);
		add(lblSwitchopen);
		
		lblWhstoringerror = new JLabel(FacileParam.loadLanguage("lblWhstoringerror"));
		lblWhstoringerror.setBounds(35, 443, 148, 14);
		add(lblWhstoringerror);
		
		lblAlarmDetection = new JLabel(FacileParam.loadLanguage("lblAlarmDetection"));
		lblAlarmDetection.setBounds(555, 443, 128, 14);
		add(lblAlarmDetection);
		
		pnlErr16 = new JPanel();
		pnlErr16.setForeground(Color.BLACK);
		pnlErr16.setBackground(Color.RED);
		pnlErr16.setBounds(532, 417, 15, 15);
		add(pnlErr16);
		
		pnlErr28 = new JPanel();
		pnlErr28.setForeground(Color.BLACK);
		pnlErr28.setBackground(Color.RED);
		pnlErr28.setBounds(10, 468, 15, 15);
		add(pnlErr28);
		
		lblLeadingPowerFactor = new JLabel(FacileParam.loadLanguage("lblLeadingPowerFactor"));
		lblLeadingPowerFactor.setBounds(35, 469, 148, 14);
		add(lblLeadingPowerFactor);

		// Owner frame whose bounds modifyValue passes to EditNum.showCentered when centring the
		// editor.
		jf = frame;

	}

	public void setEventHandler(EventsInterface evh) {
		ev_handler = evh;
	}

	// metodo chiamato per inserire i valori delle variabili lette
	public void showValues(
			int[] energies_pt1, int[] energies_pt2, int[] whcount, int[] rms_values, int[] peaks, int[] status1, int[] status2, int[] phaseOrderAlarm, 
			int[] distorsion_1, int[] distorsion_2, int[] distorsion_3, int[] Poverthresh_1, int[] Poverthresh_2, int[] MinMaxAvgVal_1, int[] MinMaxAvgVal_2, int[] TimePMaxDemand) {
		// status1, status2 and phaseOrderAlarm are dereferenced without a check, so they must
		// never be null. This method updates Swing components, so it belongs on the event dispatch
		// thread.
		updateCount++;
		
		if (energies_pt1 != null) {
			// energies_pt2 and whcount are read under the energies_pt1 check only, so all three
			// must be non-null together. Values in energies_pt1 are taken at offsets 0, 16, 32 and
			// 48.
			txtEnergie1.setText(String.valueOf(fapp.modbus_to_long(energies_pt1,0)));
			txtEnergie5.setText(String.valueOf(fapp.modbus_to_long(energies_pt1,16)));
			txtEnergie9.setText(String.valueOf(fapp.modbus_to_long(energies_pt1,32)));
			txtEnergie13.setText(String.valueOf(fapp.modbus_to_long(energies_pt1,48)));
			// The second energy block is read at offsets 8, 24 and 40.
			txtEnergie17.setText(String.valueOf(fapp.modbus_to_long(energies_pt2,8)));
			txtEnergie21.setText(String.valueOf(fapp.modbus_to_long(energies_pt2,24)));
			txtEnergie25.setText(String.valueOf(fapp.modbus_to_long(energies_pt2,40)));
			// The storage counter goes through the 32-bit converter rather than modbus_to_long.
			txtEnergie26.setText(String.valueOf(fapp.modbus_to_long_32(whcount,0)));
		}
		
		if (rms_values != null) {
			// Formatted with 3 decimals in the default locale.
			txtRMS1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,0)));
			txtRMS9.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,16)));
			// Offsets are not evenly spaced: 0, 16, 26, then every 8 up to 66, so the array must
			// reach past index 66.
			txtRMS14.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,26)));
			txtRMS18.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,34)));
			txtRMS22.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,42)));
			txtRMS26.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,50)));
			txtRMS30.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,58)));
			txtRMS34.setText(String.format("%.3f",fapp.modbus_lsw_to_float(rms_values,66)));
		}
		
		if (peaks != null) {
			// The two peaks sit at offsets 0 and 12 of the peaks array.
			txtPeaks1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(peaks,0)));
			txtPeaks7.setText(String.format("%.3f",fapp.modbus_lsw_to_float(peaks,12)));
		}

		// Unpacks the 16 bits of status1[0] into stat1[0..15], lowest bit first. For example,
		// 0x0005 sets stat1[0] and stat1[2] true and the other fourteen false.
		stat1[0] =getBitBoolean(status1[0], 0x0001);
		stat1[1] =getBitBoolean(status1[0], 0x0002);
		stat1[2] =getBitBoolean(status1[0], 0x0004);
		stat1[3] =getBitBoolean(status1[0], 0x0008);
		stat1[4] =getBitBoolean(status1[0], 0x0010);
		stat1[5] =getBitBoolean(status1[0], 0x0020);
		stat1[6] =getBitBoolean(status1[0], 0x0040);
		stat1[7] =getBitBoolean(status1[0], 0x0080);
		stat1[8] =getBitBoolean(status1[0], 0x0100);
		stat1[9] =getBitBoolean(status1[0], 0x0200);
		stat1[10]=getBitBoolean(status1[0], 0x0400);
		stat1[11]=getBitBoolean(status1[0], 0x0800);
		stat1[12]=getBitBoolean(status1[0], 0x1000);
		stat1[13]=getBitBoolean(status1[0], 0x2000);
		stat1[14]=getBitBoolean(status1[0], 0x4000);
		stat1[15]=getBitBoolean(status1[0], 0x8000);
		// The bits of status2[0] fill stat1[16..31] in the same order, so stat1 mirrors both words
		// as one 32-bit set.
		stat1[16]=getBitBoolean(status2[0], 0x0001);
		stat1[17]=getBitBoolean(status2[0], 0x0002);
		stat1[18]=getBitBoolean(status2[0], 0x0004);
		stat1[19]=getBitBoolean(status2[0], 0x0008);
		stat1[20]=getBitBoolean(status2[0], 0x0010);
		stat1[21]=getBitBoolean(status2[0], 0x0020);
		stat1[22]=getBitBoolean(status2[0], 0x0040);
		stat1[23]=getBitBoolean(status2[0], 0x0080);
		stat1[24]=getBitBoolean(status2[0], 0x0100);
		stat1[25]=getBitBoolean(status2[0], 0x0200);
		stat1[26]=getBitBoolean(status2[0], 0x0400);
		stat1[27]=getBitBoolean(status2[0], 0x0800);
		stat1[28]=getBitBoolean(status2[0], 0x1000);
		stat1[29]=getBitBoolean(status2[0], 0x2000);
		stat1[30]=getBitBoolean(status2[0], 0x4000);
		stat1[31]=getBitBoolean(status2[0], 0x8000);
		
		if (distorsion_1 != null) {
			// distorsion_2 and distorsion_3 are read under the distorsion_1 check only, so all
			// three must be present together.
			txtDPF1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_1,0)));
			txtTANFI1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_1,8)));
			txtKFactor1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_2,0)));
			txtTHDVL1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_3,0)));
			txtTHDIL1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_3,12)));
			txtTDDIL1.setText(String.format("%.3f",fapp.modbus_lsw_to_float(distorsion_3,20)));
		}
		
		if (Poverthresh_1 != null) {
			// TimePMaxDemand is read under the Poverthresh_1 check, so it must be non-null
			// whenever Poverthresh_1 is.
			txtPoT13.setText(String.format("%.3f",fapp.modbus_lsw_to_float(Poverthresh_1,0)));
			txtPoT17.setText(String.format("%.3f",fapp.modbus_lsw_to_float(Poverthresh_1,8)));
			// Word 17 is turned into four hex digits. The first two go to the MONTH field and the
			// last two to the DAY field. For example, 0x0C1F gives "0C1F", so month 12 and day 31.
			txtPoT21.setText(String.valueOf(hex2dec(dec2hex(Poverthresh_1[17]).substring(0,2))));
			// Read with the 32-bit converter and shown as a plain integer.
			txtPMaxDemand.setText(String.valueOf(fapp.modbus_to_long_32(TimePMaxDemand,0)));
			txtDay1.setText(String.valueOf(hex2dec(dec2hex(Poverthresh_1[17]).substring(2))));
			// Word 16 is split the same way into hour and minute. For example, 0x0A2D gives
			// "0A2D", so hour 10 and minute 45.
			txtHour1.setText(String.valueOf(hex2dec(dec2hex(Poverthresh_1[16]).substring(0,2))));
			txtMinute1.setText(String.valueOf(hex2dec(dec2hex(Poverthresh_1[16]).substring(2))));
		}
		//MaxMinAvg
		if (MinMaxAvgVal_1 != null) {
			DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,0)), 0, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,2)), 0, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,4)), 0, 3);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,48)), 1, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,50)), 1, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_1,52)), 1, 3);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,0)), 2, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,2)), 2, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,4)), 2, 3);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,24)), 3, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,26)), 3, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,28)), 3, 3);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,48)), 4, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,50)), 4, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,52)), 4, 3);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,72)), 5, 1);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,74)), 5, 2);
			table.setValueAt(String.format("%.3f",fapp.modbus_lsw_to_float(MinMaxAvgVal_2,76)), 5, 3);
			
			MinMaxAvgVal_1 = null;
			MinMaxAvgVal_2 = null;
			table.repaint();
			// Announces a full data change after the cell writes, so the whole table is redrawn.
			tableModel.fireTableDataChanged();
		}
		
		// A square turns red only when its array element equals exactly 1; any other value,
		// including other nonzero ones, shows green. The indexes used require at least 16 elements
		// in status1 and 14 in status2.
		if (status1[0]==1) {
			pnlErr1.setBackground(Color.red);
		}else {
			pnlErr1.setBackground(Color.green);
		}
		if (status1[1]==1) {
			pnlErr2.setBackground(Color.red);
		}else {
			pnlErr2.setBackground(Color.green);
		}
		if (status1[2]==1) {
			pnlErr3.setBackground(Color.red);
		}else {
			pnlErr3.setBackground(Color.green);
		}
		if (status1[3]==1) {
			pnlErr4.setBackground(Color.red);
		}else {
			pnlErr4.setBackground(Color.green);
		}
		if (status1[8]==1) {
			pnlErr9.setBackground(Color.red);
		}else {
			pnlErr9.setBackground(Color.green);
		}
		if (status1[9]==1) {
			pnlErr10.setBackground(Color.red);
		}else {
			pnlErr10.setBackground(Color.green);
		}
		if (status1[14]==1) {
			pnlErr15.setBackground(Color.red);
		}else {
			pnlErr15.setBackground(Color.green);
		}
		if (status1[15]==1) {
			pnlErr16.setBackground(Color.red);
		}else {
			pnlErr16.setBackground(Color.green);
		}
		if (status2[0]==1) {
			pnlErr17.setBackground(Color.red);
		}else {
			pnlErr17.setBackground(Color.green);
		}
		if (status2[3]==1) {
			pnlErr20.setBackground(Color.red);
		}else {
			pnlErr20.setBackground(Color.green);
		}
		if (status2[13]==1) {
			pnlErr28.setBackground(Color.red);
		}else {
			pnlErr28.setBackground(Color.green);
		}
		
		// The temperature text is appended rather than set, so the label grows on every refresh
		// until setCommString or setNoCommunication replaces its text.
		lblCommunication.setText(lblCommunication.getText() + " Internal Temp.: " + fapp.modbus_lsw_to_float(phaseOrderAlarm,2));

	}
	
	public void setNessunValore() {

	}
	
	public void colorReadingBoxes() {

	}

	/**
	 * Only true changes the label. Passing false leaves the current text as it is.
	 */
	public void setNoCommunication(boolean noCommunication) {
		if (noCommunication) {
			lblCommunication.setText(FacileParam.loadLanguage("msgBoxNoConn"));
		}
	}

	public void setPbar(int v) {
		pBar.setValue(v);
	}
	
	/**
	 * Cycles the bar in steps of 10 and wraps any result above 100 back to 10. For example, 100
	 * becomes 110 and then 10, and 95 becomes 105 and then 10.
	 */
	public void avanzamento() {
		int v = pBar.getValue();
		v += 10;
		if(v > 100) {
			v = 10;
		}
		setPbar(v);
	}
	
	public int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	public int getSAGSelection() {
		return sagSelectionIndex;
	}
	
	public int getSWELLSelection() {
		return swellSelectionIndex;
	}
	
	public int getInterrSelection() {
		return interrSelectionIndex;
	}
	
	public int getHarmonicSelection() {
		return harmonicSelection;
	}
	
	public int getInterHarmonicSelection() {
		return interHarmonicSelection;
	}

	/**
	 * Replaces the whole status line, discarding any temperature text appended by showValues.
	 */
	public void setCommString(String s) {
		lblCommunication.setText(s);
	}

	public int getWritePending() {
		return write_pend;
	}

	/**
	 * Zeroes only the code; write_source and the stored values are kept.
	 */
	public void resetWritePending () {
		write_pend = 0;
	}

	/**
	 * Sets the code and the source to the same number. The reset button uses 3, which none of the
	 * field indexes in this panel use.
	 */
	public void setWrite(int pending) {
		write_pend = pending;
		write_source = pending;

	}

	/**
	 * True for any nonzero code, including 1, 2 and 3.
	 */
	public boolean isWritePending() {
		if (write_pend == 0) {
			return false;
		} else {
			return true;
		}
	}

	public int getWriteSource() {
		return write_source;
	}

	/**
	 * Does the same as resetWritePending: only write_pend returns to 0.
	 */
	public void clearWritePending() {
		write_pend = 0;
	}

	public long getWriteValue() {
		return write_val;
	}

	public float getWriteValueFloat() {
		return write_fval;
	}

	/**
	 * The mask arrives as a double and is cast back to int before the AND. For example, in 0x8001
	 * with mask 0x8000 gives 32768, which is nonzero, so the result is true.
	 */
	public boolean getBitBoolean(int in, double bit) 
	{
		int out = 0;
		out = in & (int)bit;
		if (out == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * ORing with 0x10000 forces a leading hex digit that substring(1) removes, leaving exactly
	 * four upper-case digits for 0 to 0xFFFF. For example, 5 gives "10005" and then "0005". A
	 * value above 0xFFFF loses its top digit, and a negative value yields seven characters.
	 */
	public static String dec2hex(int d) {
        return Integer.toHexString(d | 0x10000).substring(1).toUpperCase();
    }
	/**
	 * Throws NumberFormatException for text that is not hex. In showValues the input always comes
	 * from dec2hex.
	 */
	public static int hex2dec(String s) {
        return Integer.parseInt(s, 16);
    }

    /**
     * Reparses an H:m:s string and rewrites it zero-padded. For example, "7:5:3" becomes
     * "07:05:03". On a parse failure it prints the trace and returns the empty string.
     */
    private String getFormatedTime(String time) {
		 
        // parse the string
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String retVal = "";
		try {
			Date date = sdf.parse(time);
			
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(date);
	
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);
			int s = calendar.get(Calendar.SECOND);
			// The Calendar reads the parsed Date in the same default time zone that the parser
			// used, so the hour is not shifted.
			retVal = String.format("%02d:%02d:%02d", h, m, s );
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        return retVal;
 
    }

    /**
     * A mask that MaskFormatter rejects ends the whole JVM with status -1 instead of returning
     * null.
     */
    protected MaskFormatter createFormatter(String s) {
		MaskFormatter formatter = null;
		try {

			formatter = new MaskFormatter(s);
			} catch (java.text.ParseException exc) {
				System.err.println("formatter is bad: " + exc.getMessage());
				System.exit(-1);
			}

			return formatter;
	}

    /**
     * Red for true and green for false, the same colours showValues uses for the status squares.
     */
    private void setFlag(JPanel p, boolean f) {
		if (f) {
			p.setBackground(Color.RED);
		} else {
			p.setBackground(Color.GREEN);
		}
	}
    
    /**
     * Index 0 requests a write without a dialog. Indexes 1 to 99 open the integer editor, and
     * indexes above 100 open the float editor. Negative indexes do nothing. The shown callers pass
     * 1, 5, 9, 13, 17, 21, 25, 101 and 107.
     */
    public void modifyValue(String value, int ind) {

		long min = Long.MIN_VALUE;
		long max = Long.MAX_VALUE;
		boolean no_limits = false;
		float fmin = -Float.MAX_VALUE;
		float fmax = Float.MAX_VALUE;
		EditNum field_d;
		long nv = 0;
		float fnv = 0;
		if (ind == 0) {
			//fai partire la scrittura
			write_pend = 1;
			// No value is stored on this path, so a consumer sees whatever write_val held from
			// earlier.
			write_source = ind;
		}
		else if (ind >= 1) {
			field_d = null;
			// The number passed to EditNum selects its mode: 0 for the long path and 1 for the
			// float path.
			if (ind < 100) {
				field_d = new EditNum(0);
				} else if (ind > 100) {
				field_d = new EditNum(1);
				}

				try {
					if (ind < 100) {
						// Parsing uses the default locale, matching the locale String.format used
						// for the displayed text. The long path truncates any fraction, so "12.7"
						// becomes 12.
						field_d.setValore(NumberFormat.getNumberInstance().parse(value).longValue(), min, max, no_limits);
					} else if (ind > 100) {
						field_d.setValoreFloat(NumberFormat.getNumberInstance().parse(value).floatValue(), fmin, fmax, no_limits);
					}
				} catch (ParseException e) {
					// On a parse failure the dialog still opens, just without setValore or
					// setValoreFloat having been called.
					e.printStackTrace();
				} 
				// isOk is read right after setVisible returns, so the result depends on the dialog
				// having closed by then.
				field_d.showCentered(jf.getBounds());
				field_d.setVisible(true);
			// If the edit is not confirmed, write_pend, write_source and both stored values stay
			// as they were.
			if (field_d.isOk() == true) {
				if (ind < 100) {
					nv = field_d.getValore();
					write_pend = 1;
					write_val = nv;
				} else {
					if (ind > 100) {
						fnv = field_d.getValoreFloat();
						write_pend = 2;
						write_fval = fnv;
						}
				}
				// Set only on confirmation, so it always pairs with the value written just above.
				write_source = ind;
			}
		}
	}
    
  // Private labels ENERGIES
    private JLabel lblKWh1;
	private JLabel lblKvarhcapacitive;
	private JLabel lblKvarhinductive;
	private JLabel lblKVAh1;
	// Private RMS
	private JLabel lblVln;
	private JLabel lblIla;
	private JLabel lblPw;
	private JLabel lblQvar;
	private JLabel lblSvar;
	private JLabel lblPf;
	private JLabel lblCf;
	private JLabel lblFrequency;
	// Private PEAKS
	private JLabel lblVlnpeakv;
	private JLabel lblIlpeaka;
	// Private Messages
	private JLabel lblLeadingPowerFactor;
	// Private POverThreshold
	private JLabel lblPtimeoverthreshold;
	private JLabel lblPmaxdemand;
	private JLabel lblTimeofpmaxdemand;
	// Private Messages
	private JLabel lblZxdetecting;
	private JLabel lblSwitchopen;
	private JLabel lblWhstoringerror;
	private JLabel lblAlarmDetection;
	/**
	 * Public, and its selection listener is the only place where selectedTabIndex changes in this
	 * class.
	 */
	public JTabbedPane tabbedPane;
	public JPanel pnlMaxMinAvg1;

	public JPanel pnlDistortion;
	public JPanel pnlPOverThreshold;
	public JLabel lblDPF1;
	/**
	 * Model rows 0 to 5 are V, I, P, Q, S and PF, which showValues addresses by fixed row number.
	 */
	private JTable table;
	/**
	 * Shows the storage counter decoded with modbus_to_long_32 from whcount.
	 */
	private JTextField txtEnergie26;
	
}
