/*
 * Builds a settings panel with absolute layout and four tabs: bus, global, power and alarm
 * options. It keeps every control in step with the static fields of Params. Each control's
 * listener writes its new value straight into a matching Params field. initSettings works the
 * other way: it pushes all Params values into the controls, then shows or hides controls according
 * to Params.machineID. Setting a control from initSettings fires that control's listener, so every
 * load also writes the shown value back into Params. The factory-default buttons reset Params and
 * reload the controls, while the clock buttons and the firmware button hand their work to the
 * event handler given to setEventHandler.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/**
 * Each field below is one control, label or frame placed by explicit bounds. Only the constructor
 * creates them, and initSettings touches nearly all of them, so the constructor calls initSettings
 * only as its very last step.
 */
public class Settings extends JPanel {
    FacileParam fp = null;
    private FacileParam fpp, fp1;
    /**
     * Receiver of the clock and firmware events. It is assigned only in setEventHandler, and the
     * button listeners call it with no null check, so that call has to happen before any of those
     * buttons is clicked.
     */
    private EventsInterface ev_handler;
    /**
     * Bus address input, bounded to 1..255 by the model set in the constructor. Its listener
     * copies the value into Params.mbAddr.
     */
    private final JSpinner spMBAddress;
    private JComboBox cbBaudRate;
    private JComboBox cbEnergySaving;
    private JComboBox cbMeasCurrentChannel;
    private JComboBox cbMeasType;
    private JComboBox cbHPFFilter;
    private JComboBox cbParity;
    private JComboBox cbConnection;
    private JComboBox cbReactivePower;
    private JComboBox cbRS485;
    private JComboBox cbFreqDetection;
    private JComboBox cbVoltageInputType;
    private JComboBox cbEfficientMeas;
    private JComboBox cbIntegratorCond;
    private JComboBox cbOutputSwCond;
    private JComboBox cbFilteredMeas;
    private JComboBox cbFFT;
    private JComboBox cbMonth;
    private JLabel lblFftRepresentation;
    private JComboBox cbEnergyUnitFactor;
    private JLabel lblOutputSWCondition;
    private JSpinner spCTRatio;
    private JSpinner spCTDelay;
    private JSpinner spVTRatio;
    private JSpinner spVTDelay;
    private JSpinner spMinVRipple;
    private JSpinner spMinCurrentRipple;
    private JSpinner spMinPRipple;
    private JSpinner spDCFilter;
    private JSpinner spACFilter;
    private JSpinner spYear;
    private JSpinner spDay;
    private JSpinner spHour;
    private JSpinner spMinute;
    private JLabel lblYear;
    private JLabel lblMonth;
    private JLabel lblDay;
    private JLabel lblHour;
    private JLabel lblMinute;
    private JButton btnSyncDTPC;
    private JCheckBox chckbxFailEeprom;
    private JCheckBox chckbxPhaseReversal;
    private JCheckBox chckbxIOverrange;
    private JCheckBox chckbxIUnderrange;
    private JCheckBox chckbxI2Overrange;
    private JCheckBox chckbxI2Underrange;
    private JCheckBox chckbxI3Overrange;
    private JCheckBox chckbxI3Underrange;
    private JCheckBox chckbxVOverrange;
    private JCheckBox chckbxVUnderrange;
    private JCheckBox chckbxV2Overrange;
    private JCheckBox chckbxV2Underrange;
    private JCheckBox chckbxV3Overrange;
    private JCheckBox chckbxV3Underrange;
    private JComboBox cbAlarmAddress;
    private JSpinner spAlarmThreshold;
    private JSpinner spAlarmHysteresis;
    /**
     * Second trip value input. It is visible only while the threshold mode has its first bit set,
     * which means cbAlarmTresh index 2 or 3.
     */
    public JSpinner spAlarmTripValue2;
    private JComboBox cbAlarmTresh;
    private JLabel lblAlarmTripValue2;
    private JLabel lblHPFFilter;
    private JLabel lblVoltageInputType;
    private JButton btnFactoryDefault2;
    private JButton btnFactoryDefault3;
    private JButton btnFactoryDefault1;
    private JLabel lblDelay;
    private JSpinner spDelay;
    private JLabel lblAttention1;
    private JLabel lblAttention2;
    private JButton btnSendDT;
    private JButton btnReadDT;
    private JPanel pnlFirmware;
    private JPanel pnlAlarmThreshold;
    private JPanel pnlModbus;
    private JSpinner spPowThresholdExc;
    private JLabel lblSecondsForMeanRMS;
    private JSpinner spSecMeanRMS;
    private JLabel lblSecForMaxRMS;
    private JSpinner spSecMaxRMS;
    private JLabel lblSecForMinRMS;
    private JSpinner spSecForMinRMS;
    private JSpinner spMAXDemand;
    private JPanel pnlGroup4;
    private JPanel pnlGroup5;
    private JLabel lblMinuteForMaxDemand;
    private JLabel lblPowerThrExc;
    private JSpinner spNominalStarVoltage;
    private JSpinner spSagPercLvl;
    private JSpinner spSwellPercLvl;
    private JSpinner spInterrPercLvl;
    private JLabel lblEnergyUnitFactor;
    private JLabel lblV;
    private JLabel lblV_1;
    private JLabel lblV_2;

    /**
     * Create the panel.
     */
    // Widgets initialization........
    public Settings() {

        // The panel is 775 by 550 pixels and has no layout manager, so each child below is placed
        // by its own setBounds call. Moving or resizing a control means editing those numbers by
        // hand.
        setBounds(new Rectangle(0, 0, 775, 550));
        setBorder(new LineBorder(new Color(0, 0, 0)));
        setLayout(null);
        // tabs initialization.....
        final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Listener of application tabs selection
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                System.out.println("Selektirani tabl: " + tabbedPane.getSelectedIndex());
            }
        });

        tabbedPane.setBounds(10, 11, 754, 510);
        add(tabbedPane);

        pnlModbus = new JPanel();
        // Tab titles and most label texts come from FacileParam.loadLanguage by key, so a text is
        // changed in the language data rather than here.
        tabbedPane.addTab(FacileParam.loadLanguage("panel1"), null, pnlModbus, null);
        pnlModbus.setLayout(null);

        JLabel lblAddress = new JLabel(FacileParam.loadLanguage("lblAddress"));
        lblAddress.setBounds(41, 60, 59, 14);
        pnlModbus.add(lblAddress);

        JLabel lblParity = new JLabel(FacileParam.loadLanguage("lblParity"));
        lblParity.setBounds(42, 114, 46, 14);
        pnlModbus.add(lblParity);

        JLabel lblBaudRate = new JLabel(FacileParam.loadLanguage("lblBaudRate"));
        lblBaudRate.setBounds(42, 145, 59, 14);
        pnlModbus.add(lblBaudRate);

        cbBaudRate = new JComboBox();
        // A JComboBox fires a DESELECTED event for the old item and then a SELECTED event for the
        // new one. Both events read the index after the model has already changed, so this
        // listener stores the same value twice per change.
        cbBaudRate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores the list index, not the rate. For example, choosing 9600 (the fourth
                // entry) stores 3 in Params.mbBaud. Whatever index is selected is written,
                // including -1.
                Params.mbBaud = cbBaudRate.getSelectedIndex();
            }
        });
        // The order of these strings fixes the meaning of each stored index. Inserting a rate in
        // the middle would shift the meaning of every saved index after it.
        cbBaudRate.setModel(new DefaultComboBoxModel(new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" }));
        cbBaudRate.setBounds(129, 139, 86, 20);
        pnlModbus.add(cbBaudRate);

        JButton btnFactoryDefault = new JButton(FacileParam.loadLanguage("btnFactoryDefault"));
        // Resets Params to factory values and then reloads every control from them. The reload
        // refires the listeners of the controls that change, and these write the same values back
        // into Params. All four tabs carry this same handler.
        btnFactoryDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Params.setFactoryDefault();
                initSettings();
            }
        });

        btnFactoryDefault.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnFactoryDefault.setBounds(587, 346, 152, 58);
        pnlModbus.add(btnFactoryDefault);

        spMBAddress = new JSpinner();
        JComponent editor = spMBAddress.getEditor();
        JFormattedTextField editorField = (JFormattedTextField) editor.getComponent(0);
        DefaultFormatter formatter = (DefaultFormatter) editorField.getFormatter();
        formatter.setCommitsOnValidEdit(true);

        spMBAddress.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The Integer cast holds because the model set just below is an integer
                // SpinnerNumberModel.
                Params.mbAddr = (Integer) spMBAddress.getValue();
            }
        });
        // Start value 1, minimum 1, maximum 255, step 1, so the arrows never step onto address 0.
        spMBAddress.setModel(new SpinnerNumberModel(1, 1, 255, 1));
        spMBAddress.setBounds(128, 57, 67, 20);
        pnlModbus.add(spMBAddress);

        cbParity = new JComboBox();
        cbParity.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The guard keeps a cleared selection (index -1) from being stored as the parity
                // code. Codes 0, 1 and 2 follow the order NONE, ODD, EVEN.
                if (cbParity.getSelectedIndex() != -1) Params.mbParity = cbParity.getSelectedIndex();
            }
        });
        cbParity.setModel(new DefaultComboBoxModel(new String[] { "NONE", "ODD", "EVEN" }));
        cbParity.setBounds(129, 111, 86, 20);
        pnlModbus.add(cbParity);

        lblDelay = new JLabel(FacileParam.loadLanguage("lblDelay"));
        lblDelay.setBounds(41, 86, 55, 16);
        pnlModbus.add(lblDelay);

        spDelay = new JSpinner();
        spDelay.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The delay is stored as an Integer taken from the integer model set below.
                Params.mbDelay = (Integer) spDelay.getValue();
            }
        });
        // The delay runs from 0 to 10000 in steps of 1 and starts at 0.
        spDelay.setModel(new SpinnerNumberModel(0, 0, 10000, 1));
        spDelay.setBounds(129, 84, 66, 20);
        pnlModbus.add(spDelay);

        // Clock group: the labels, inputs and three buttons from here to the sync button are
        // hidden for machine 0x24 and shown for machine 0x25 by initSettings.
        lblYear = new JLabel(FacileParam.loadLanguage("lblYear"));
        lblYear.setVerifyInputWhenFocusTarget(false);
        lblYear.setRequestFocusEnabled(false);
        lblYear.setHorizontalAlignment(SwingConstants.LEFT);
        lblYear.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblYear.setFocusable(false);
        lblYear.setBounds(363, 37, 101, 20);
        pnlModbus.add(lblYear);

        lblMonth = new JLabel(FacileParam.loadLanguage("lblMonth"));
        lblMonth.setVerifyInputWhenFocusTarget(false);
        lblMonth.setRequestFocusEnabled(false);
        lblMonth.setHorizontalAlignment(SwingConstants.LEFT);
        lblMonth.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblMonth.setFocusable(false);
        lblMonth.setBounds(467, 37, 101, 20);
        pnlModbus.add(lblMonth);

        lblDay = new JLabel(FacileParam.loadLanguage("lblDay"));
        lblDay.setVerifyInputWhenFocusTarget(false);
        lblDay.setRequestFocusEnabled(false);
        lblDay.setHorizontalAlignment(SwingConstants.LEFT);
        lblDay.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblDay.setFocusable(false);
        lblDay.setBounds(611, 37, 101, 20);
        pnlModbus.add(lblDay);

        spYear = new JSpinner();
        // The year model has no lower bound and an upper bound of 2100. The bounds only limit the
        // arrows and typed edits, because SpinnerNumberModel.setValue does not check them, so
        // setRTC can place any year.
        spYear.setModel(new SpinnerNumberModel(0, null, 2100, 1));
        spYear.setOpaque(false);
        spYear.setFont(new Font("Tahoma", Font.PLAIN, 18));
        spYear.setFocusTraversalKeysEnabled(false);
        // The "#" pattern shows the year with no grouping separator, so 2100 appears as 2100 and
        // not 2,100.
        spYear.setEditor(new JSpinner.NumberEditor(spYear, "#"));
        spYear.setBounds(363, 60, 94, 28);
        pnlModbus.add(spYear);

        cbMonth = new JComboBox();
        // Index 0 is January and index 11 is December. getRTC adds 1 to this index, and setRTC
        // subtracts 1 from the month it is given.
        cbMonth.setModel(new DefaultComboBoxModel(new String[] { "<HTML><CENTER>JANUARY</CENTER></HTML>", "<HTML><CENTER>FEBRUARY</CENTER></HTML>", "<HTML><CENTER>MARCH</CENTER></HTML>", "<HTML><CENTER>APRIL</CENTER></HTML>", "<HTML><CENTER>MAY</CENTER></HTML>", "<HTML><CENTER>JUNE</CENTER></HTML>", "<HTML><CENTER>JULY</CENTER></HTML>", "<HTML><CENTER>AUGUST</CENTER></HTML>", "<HTML><CENTER>SEPTEMBER</CENTER></HTML>", "<HTML><CENTER>OCTOBER</CENTER></HTML>", "<HTML><CENTER>NOVEMBER</CENTER></HTML>", "<HTML><CENTER>DECEMBER</CENTER></HTML>" }));
        // Starting at index 0 means getRTC returns month 1, never 0, before any clock value has
        // been loaded.
        cbMonth.setSelectedIndex(0);
        cbMonth.setFont(new Font("Segoe UI", Font.BOLD, 16));
        cbMonth.setBounds(468, 63, 134, 22);
        pnlModbus.add(cbMonth);

        spDay = new JSpinner();
        // The day runs from 1 to 31 whatever the month, so a value such as day 31 with February
        // selected is not refused here.
        spDay.setModel(new SpinnerNumberModel(1, 1, 31, 1));
        spDay.setOpaque(false);
        spDay.setFont(new Font("Tahoma", Font.PLAIN, 18));
        spDay.setFocusTraversalKeysEnabled(false);
        spDay.setBounds(612, 60, 54, 28);
        pnlModbus.add(spDay);

        lblHour = new JLabel(FacileParam.loadLanguage("lblHour"));
        lblHour.setVerifyInputWhenFocusTarget(false);
        lblHour.setRequestFocusEnabled(false);
        lblHour.setHorizontalAlignment(SwingConstants.LEFT);
        lblHour.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblHour.setFocusable(false);
        lblHour.setBounds(363, 92, 101, 20);
        pnlModbus.add(lblHour);

        lblMinute = new JLabel(FacileParam.loadLanguage("lblMinute"));
        lblMinute.setVerifyInputWhenFocusTarget(false);
        lblMinute.setRequestFocusEnabled(false);
        lblMinute.setHorizontalAlignment(SwingConstants.LEFT);
        lblMinute.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblMinute.setFocusable(false);
        lblMinute.setBounds(467, 92, 101, 20);
        pnlModbus.add(lblMinute);

        spHour = new JSpinner();
        // Hours use a 24-hour range, 0 to 23.
        spHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
        spHour.setOpaque(false);
        spHour.setFont(new Font("Tahoma", Font.PLAIN, 18));
        spHour.setFocusTraversalKeysEnabled(false);
        spHour.setBounds(363, 112, 94, 28);
        pnlModbus.add(spHour);

        spMinute = new JSpinner();
        // Minutes run from 0 to 59. No seconds are kept, so getRTC returns only five values.
        spMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        spMinute.setOpaque(false);
        spMinute.setFont(new Font("Tahoma", Font.PLAIN, 18));
        spMinute.setFocusTraversalKeysEnabled(false);
        spMinute.setBounds(467, 112, 94, 28);
        pnlModbus.add(spMinute);

        btnReadDT = new JButton(FacileParam.loadLanguage("btnReadDT"));
        btnReadDT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hands the clock read to the event handler. setRTC is the method that puts five
                // clock values into these controls.
                ev_handler.executeEvent(EventsEnum.FacileEvReadRTC);
            }
        });
        btnReadDT.setHorizontalTextPosition(SwingConstants.CENTER);
        btnReadDT.setFont(new Font("Tahoma", Font.BOLD, 12));
        btnReadDT.setBounds(363, 142, 303, 28);
        pnlModbus.add(btnReadDT);

        btnSendDT = new JButton(FacileParam.loadLanguage("btnSendDT"));
        btnSendDT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hands the clock write to the event handler. getRTC supplies the five values
                // currently shown in the year, month, day, hour and minute controls.
                ev_handler.executeEvent(EventsEnum.FacileEvWriteRTC);
            }
        });
        btnSendDT.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSendDT.setFont(new Font("Tahoma", Font.BOLD, 12));
        btnSendDT.setBounds(363, 172, 303, 28);
        pnlModbus.add(btnSendDT);

        btnSyncDTPC = new JButton(FacileParam.loadLanguage("btnSyncDTPC"));
        btnSyncDTPC.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fires the sync-write clock event. This listener reads no control value itself
                // and sends nothing else.
                ev_handler.executeEvent(EventsEnum.FacileEvSyncWriteRTC);
            }
        });
        btnSyncDTPC.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSyncDTPC.setFont(new Font("Tahoma", Font.BOLD, 12));
        btnSyncDTPC.setBounds(363, 202, 303, 39);
        pnlModbus.add(btnSyncDTPC);

        // Global settings tab. Most of its combo boxes store their selected index directly as the
        // Params value.
        JPanel pnlGlobal = new JPanel();
        tabbedPane.addTab(FacileParam.loadLanguage("panel2"), null, pnlGlobal, null);
        pnlGlobal.setLayout(null);

        JLabel lblEnergySaving = new JLabel(FacileParam.loadLanguage("lblEnergySaving"));
        lblEnergySaving.setBounds(332, 24, 81, 14);
        pnlGlobal.add(lblEnergySaving);

        cbEnergySaving = new JComboBox();
        cbEnergySaving.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The guard keeps the -1 written by setSelectedIndex(-1) below out of
                // Params.gs_energySaving.
                if (cbEnergySaving.getSelectedIndex() != -1) Params.gs_energySaving = cbEnergySaving.getSelectedIndex();
            }
        });
        cbEnergySaving.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbEnergy_1"), FacileParam.loadLanguage("cbEnergy_2") }));
        cbEnergySaving.setBounds(332, 37, 186, 20);
        // Clearing the selection after the model is set leaves the box empty. The first
        // initSettings call therefore always changes the selection, which fires the listener and
        // stores the value.
        cbEnergySaving.setSelectedIndex(-1);
        pnlGlobal.add(cbEnergySaving);

        JLabel lblCurrentMeasurementChannel = new JLabel(FacileParam.loadLanguage("lblMeasurementChannel"));
        lblCurrentMeasurementChannel.setBounds(10, 24, 216, 14);
        pnlGlobal.add(lblCurrentMeasurementChannel);

        cbMeasCurrentChannel = new JComboBox();
        cbMeasCurrentChannel.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Same -1 guard as energy saving, so clearing the box never stores -1 as the
                // channel.
                if (cbMeasCurrentChannel.getSelectedIndex() != -1) Params.gs_currentMeasrementType = cbMeasCurrentChannel.getSelectedIndex();
            }
        });
        cbMeasCurrentChannel.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbMeasChan_1"), FacileParam.loadLanguage("cbMeasChan_2") }));
        cbMeasCurrentChannel.setBounds(10, 37, 216, 20);
        // Starts empty so that initSettings always fires this listener on the first load.
        cbMeasCurrentChannel.setSelectedIndex(-1);
        pnlGlobal.add(cbMeasCurrentChannel);

        JLabel lblMeasurementType = new JLabel(FacileParam.loadLanguage("lblMeasurementType"));
        lblMeasurementType.setBounds(332, 108, 125, 14);
        pnlGlobal.add(lblMeasurementType);

        cbMeasType = new JComboBox();
        cbMeasType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores the index 0..3 of the four measurement types, and ignores -1.
                if (cbMeasType.getSelectedIndex() != -1) Params.gs_measType = cbMeasType.getSelectedIndex();
            }
        });
        cbMeasType.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbMeasType_1"), FacileParam.loadLanguage("cbMeasType_2"), FacileParam.loadLanguage("cbMeasType_3"), FacileParam.loadLanguage("cbMeasType_4") }));
        cbMeasType.setBounds(332, 124, 186, 20);
        // Starts empty for the same reason as the two boxes above.
        cbMeasType.setSelectedIndex(-1);
        pnlGlobal.add(cbMeasType);

        // Copy of the factory-default button for this tab; it performs the same reset and reload.
        btnFactoryDefault2 = new JButton(FacileParam.loadLanguage("btnFactoryDefault"));
        btnFactoryDefault2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Params.setFactoryDefault();
                initSettings();
            }
        });
        btnFactoryDefault2.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnFactoryDefault2.setBounds(587, 346, 152, 58);
        pnlGlobal.add(btnFactoryDefault2);

        JLabel lblReactivePowerCalculation = new JLabel(FacileParam.loadLanguage("lblReactivePowerCalculation"));
        lblReactivePowerCalculation.setBounds(10, 69, 216, 14);
        pnlGlobal.add(lblReactivePowerCalculation);

        cbReactivePower = new JComboBox();
        cbReactivePower.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores the raw index; the two list entries map to 0 and 1.
                Params.gs_reactivePowCalc = cbReactivePower.getSelectedIndex();
            }
        });
        cbReactivePower.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbReactivePower_1"), FacileParam.loadLanguage("cbReactivePower_2") }));
        cbReactivePower.setBounds(10, 84, 216, 20);
        pnlGlobal.add(cbReactivePower);

        JLabel lblRsSaSwitch = new JLabel(FacileParam.loadLanguage("lblRsSaSwitch"));
        lblRsSaSwitch.setBounds(10, 122, 216, 14);
        pnlGlobal.add(lblRsSaSwitch);

        cbRS485 = new JComboBox();
        cbRS485.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores the raw index 0 or 1. Like the following three boxes, it writes the index
                // with no -1 check.
                Params.gs_rs485switch = cbRS485.getSelectedIndex();
            }
        });
        cbRS485.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbRS485_1"), FacileParam.loadLanguage("cbRS485_2") }));
        cbRS485.setBounds(10, 135, 216, 20);
        pnlGlobal.add(cbRS485);

        JLabel lblFrequencyDetectionChannel = new JLabel(FacileParam.loadLanguage("lblFrequencyDetectionChannel"));
        lblFrequencyDetectionChannel.setBounds(10, 166, 216, 14);
        pnlGlobal.add(lblFrequencyDetectionChannel);

        cbFreqDetection = new JComboBox();
        cbFreqDetection.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Frequency detection channel: index 0 or 1, stored as is.
                Params.gs_freqDetectioCH = cbFreqDetection.getSelectedIndex();
            }
        });
        cbFreqDetection.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbFreqDect_1"), FacileParam.loadLanguage("cbFreqDect_2") }));
        cbFreqDetection.setBounds(10, 180, 216, 20);
        pnlGlobal.add(cbFreqDetection);

        lblVoltageInputType = new JLabel(FacileParam.loadLanguage("lblVoltageInputType"));
        lblVoltageInputType.setBounds(10, 212, 216, 14);
        pnlGlobal.add(lblVoltageInputType);

        cbVoltageInputType = new JComboBox();
        cbVoltageInputType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Voltage input type: index 0 or 1. The box and its label are set visible by
                // initSettings for machines 0x00 and 0x25.
                Params.gs_voltageInputType = cbVoltageInputType.getSelectedIndex();
            }
        });
        cbVoltageInputType.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbVoltageInputType_1"), FacileParam.loadLanguage("cbVoltageInputType_2") }));
        cbVoltageInputType.setBounds(10, 226, 216, 20);
        pnlGlobal.add(cbVoltageInputType);

        JLabel lblIntegratorCondition = new JLabel(FacileParam.loadLanguage("lblIntegratorCondition"));
        lblIntegratorCondition.setBounds(332, 155, 149, 14);
        pnlGlobal.add(lblIntegratorCondition);

        cbIntegratorCond = new JComboBox();
        cbIntegratorCond.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Integrator condition: index 0 or 1, stored as is.
                Params.gs_integratorCondition = cbIntegratorCond.getSelectedIndex();
            }
        });
        cbIntegratorCond.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbIntegratorCond_1"), FacileParam.loadLanguage("cbIntegratorCond_2") }));
        cbIntegratorCond.setBounds(330, 168, 186, 20);
        pnlGlobal.add(cbIntegratorCond);

        JLabel lblFilteredMeasurements = new JLabel(FacileParam.loadLanguage("lblFilteredMeasurements"));
        lblFilteredMeasurements.setBounds(332, 252, 186, 14);
        pnlGlobal.add(lblFilteredMeasurements);

        cbFilteredMeas = new JComboBox();
        cbFilteredMeas.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Filtered measurement choice: index 0 or 1, stored as is.
                Params.gs_filteredMeas = cbFilteredMeas.getSelectedIndex();
            }
        });
        cbFilteredMeas.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbFilteredMeas_1"), FacileParam.loadLanguage("cbFilteredMeas_2") }));
        cbFilteredMeas.setBounds(332, 265, 186, 20);
        pnlGlobal.add(cbFilteredMeas);

        lblEnergyUnitFactor = new JLabel(FacileParam.loadLanguage("lblEnergyUnitFactor"));
        lblEnergyUnitFactor.setBounds(10, 258, 216, 16);
        pnlGlobal.add(lblEnergyUnitFactor);

        cbEnergyUnitFactor = new JComboBox();
        cbEnergyUnitFactor.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Maps the three entries to the stored codes 0, 1 and 4. For example, picking
                // [KWh] at index 2 stores 4. An index of -1 stores nothing, and initSettings
                // reverses this mapping.
                if (cbEnergyUnitFactor.getSelectedIndex() == 0) Params.gs_EnergyUnitFactor = 0;
                else if (cbEnergyUnitFactor.getSelectedIndex() == 1) Params.gs_EnergyUnitFactor = 1;
                else if (cbEnergyUnitFactor.getSelectedIndex() == 2) Params.gs_EnergyUnitFactor = 4;
            }
        });
        cbEnergyUnitFactor.setModel(new DefaultComboBoxModel(new String[] { "[Wh/10]", "[Wh]", "[KWh]" }));
        cbEnergyUnitFactor.setBounds(10, 273, 216, 20);
        pnlGlobal.add(cbEnergyUnitFactor);

        cbOutputSwCond = new JComboBox();
        // The box is hidden and never made visible in this panel. It still takes part in
        // initSettings, which selects Params.gs_outputSwitchInitCond in it.
        cbOutputSwCond.setVisible(false);
        cbOutputSwCond.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Index and stored value are equal for all four entries. An index of -1 matches no
                // branch and leaves Params unchanged.
                if (cbOutputSwCond.getSelectedIndex() == 0) Params.gs_outputSwitchInitCond = 0;
                else if (cbOutputSwCond.getSelectedIndex() == 1) Params.gs_outputSwitchInitCond = 1;
                else if (cbOutputSwCond.getSelectedIndex() == 2) Params.gs_outputSwitchInitCond = 2;
                else if (cbOutputSwCond.getSelectedIndex() == 3) Params.gs_outputSwitchInitCond = 3;
            }
        });
        cbOutputSwCond.setModel(new DefaultComboBoxModel(new String[] { "Closed initial condition", "Windowed: closed contact between thresholds", "Open initial condition", "Windowed: closed contact outside thresholds" }));
        cbOutputSwCond.setBounds(10, 321, 216, 20);
        pnlGlobal.add(cbOutputSwCond);

        lblOutputSWCondition = new JLabel("Output switch initial conditon");
        // Its label is hidden along with the box.
        lblOutputSWCondition.setVisible(false);
        lblOutputSWCondition.setBounds(10, 305, 55, 16);
        pnlGlobal.add(lblOutputSWCondition);

        // Power settings tab. Its ratio, delay and ripple inputs hold Float values, and its
        // filter, demand and RMS inputs hold Integer values.
        JPanel pnlPowerSettings = new JPanel();
        tabbedPane.addTab(FacileParam.loadLanguage("panel5"), null, pnlPowerSettings, null);
        pnlPowerSettings.setLayout(null);

        btnFactoryDefault1 = new JButton(FacileParam.loadLanguage("btnFactoryDefault"));
        btnFactoryDefault1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Params.setFactoryDefault();
                initSettings();
            }
        });
        btnFactoryDefault1.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnFactoryDefault1.setBounds(587, 346, 152, 58);
        pnlPowerSettings.add(btnFactoryDefault1);

        JLabel lblCTtransucerRatio = new JLabel(FacileParam.loadLanguage("lblTatransucerRatio"));
        lblCTtransucerRatio.setBounds(10, 21, 150, 14);
        pnlPowerSettings.add(lblCTtransucerRatio);

        spCTRatio = new JSpinner();
        spCTRatio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The Float cast needs the spinner to hold a Float. The model below provides one,
                // and any value that initSettings puts in must also arrive as a Float.
                Params.ps_CTratio = (Float) spCTRatio.getValue();
            }
        });
        // Unbounded model with start value 1 and step 1.0. Using Float for both the value and the
        // step keeps every stepped value a Float.
        spCTRatio.setModel(new SpinnerNumberModel(new Float(1), null, null, new Float(1)));
        spCTRatio.setBounds(10, 35, 89, 20);
        pnlPowerSettings.add(spCTRatio);

        JLabel lblCTtransducerDelay = new JLabel(FacileParam.loadLanguage("lblTatransducerDelay"));
        lblCTtransducerDelay.setBounds(10, 67, 150, 14);
        pnlPowerSettings.add(lblCTtransducerDelay);

        spCTDelay = new JSpinner();
        spCTDelay.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Same Float rule as the ratio input above. The delay starts at 0 with no bounds.
                Params.ps_CTdelay = (Float) spCTDelay.getValue();
            }
        });
        spCTDelay.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spCTDelay.setBounds(10, 81, 89, 20);
        pnlPowerSettings.add(spCTDelay);

        JLabel lblVTtransducerRatio = new JLabel(FacileParam.loadLanguage("lblTvtransducerRatio"));
        lblVTtransducerRatio.setBounds(10, 112, 150, 14);
        pnlPowerSettings.add(lblVTtransducerRatio);

        spVTRatio = new JSpinner();
        spVTRatio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The voltage-side ratio follows the same Float pattern as the current-side ratio.
                Params.ps_VTratio = (Float) spVTRatio.getValue();
            }
        });
        spVTRatio.setModel(new SpinnerNumberModel(new Float(1), null, null, new Float(1)));
        spVTRatio.setBounds(10, 124, 89, 20);
        pnlPowerSettings.add(spVTRatio);

        JLabel lblVTtransducerDelay = new JLabel(FacileParam.loadLanguage("lblTvtransducerDelay"));
        lblVTtransducerDelay.setBounds(10, 155, 150, 14);
        pnlPowerSettings.add(lblVTtransducerDelay);

        spVTDelay = new JSpinner();
        spVTDelay.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_VTdelay = (Float) spVTDelay.getValue();
            }
        });
        spVTDelay.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spVTDelay.setBounds(10, 170, 89, 20);
        pnlPowerSettings.add(spVTDelay);

        JLabel lblMinVoltageRipple = new JLabel(FacileParam.loadLanguage("lblMinVoltageRipple"));
        lblMinVoltageRipple.setBounds(10, 201, 150, 14);
        pnlPowerSettings.add(lblMinVoltageRipple);

        spMinVRipple = new JSpinner();
        spMinVRipple.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Each ripple minimum is a Float with no bounds, starting at 0.
                Params.ps_minVolatgeRipple = (Float) spMinVRipple.getValue();
            }
        });
        spMinVRipple.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spMinVRipple.setBounds(10, 214, 89, 20);
        pnlPowerSettings.add(spMinVRipple);

        JLabel lblMinimumCurrentRipple = new JLabel(FacileParam.loadLanguage("lblMinimumCurrentRipple"));
        lblMinimumCurrentRipple.setBounds(10, 245, 164, 14);
        pnlPowerSettings.add(lblMinimumCurrentRipple);

        spMinCurrentRipple = new JSpinner();
        spMinCurrentRipple.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_minCurrentRipple = (Float) spMinCurrentRipple.getValue();
            }
        });
        spMinCurrentRipple.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spMinCurrentRipple.setBounds(10, 260, 89, 20);
        pnlPowerSettings.add(spMinCurrentRipple);

        JLabel lblMinmumPowerRipple = new JLabel(FacileParam.loadLanguage("lblMinmumPowerRipple"));
        lblMinmumPowerRipple.setBounds(10, 294, 150, 14);
        pnlPowerSettings.add(lblMinmumPowerRipple);

        spMinPRipple = new JSpinner();
        spMinPRipple.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_minPowerRipple = (Float) spMinPRipple.getValue();
            }
        });
        spMinPRipple.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spMinPRipple.setBounds(10, 309, 89, 20);
        pnlPowerSettings.add(spMinPRipple);

        JLabel lblDcFilter = new JLabel(FacileParam.loadLanguage("lblDcFilter"));
        lblDcFilter.setBounds(246, 21, 94, 14);
        pnlPowerSettings.add(lblDcFilter);

        spDCFilter = new JSpinner();
        spDCFilter.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The DC filter value is an Integer, so the model below uses Integer objects.
                Params.ps_DCFilter = (Integer) spDCFilter.getValue();
            }
        });
        // Integer model starting at 10 with no bounds and a step of 1.
        spDCFilter.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
        spDCFilter.setBounds(246, 35, 58, 20);
        pnlPowerSettings.add(spDCFilter);

        JLabel lblAcFilter = new JLabel(FacileParam.loadLanguage("lblAcFilter"));
        lblAcFilter.setBounds(246, 67, 150, 14);
        pnlPowerSettings.add(lblAcFilter);

        spACFilter = new JSpinner();
        spACFilter.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_ACFilter = (Integer) spACFilter.getValue();
            }
        });
        // Integer model starting at 50 with no bounds and a step of 1.
        spACFilter.setModel(new SpinnerNumberModel(new Integer(50), null, null, new Integer(1)));
        spACFilter.setBounds(246, 81, 58, 20);
        pnlPowerSettings.add(spACFilter);

        JEditorPane dtrpnTaTransducerRatio = new JEditorPane();
        dtrpnTaTransducerRatio.setText(FacileParam.loadLanguage("dtrpnTaTransducerRatio"));
        // Read-only text pane that shows the explanatory text loaded by key.
        dtrpnTaTransducerRatio.setEditable(false);
        dtrpnTaTransducerRatio.setBounds(245, 201, 457, 124);
        pnlPowerSettings.add(dtrpnTaTransducerRatio);

        lblMinuteForMaxDemand = new JLabel(FacileParam.loadLanguage("lblMinuteForMaxDemand"));
        lblMinuteForMaxDemand.setBounds(359, 20, 195, 16);
        pnlPowerSettings.add(lblMinuteForMaxDemand);

        lblPowerThrExc = new JLabel(FacileParam.loadLanguage("lblPowerThrExc"));
        lblPowerThrExc.setBounds(566, 20, 173, 16);
        pnlPowerSettings.add(lblPowerThrExc);

        spMAXDemand = new JSpinner();
        // Whole minutes from 0 to 60, starting at 0.
        spMAXDemand.setModel(new SpinnerNumberModel(0, 0, 60, 1));
        spMAXDemand.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Stores the demand minutes as an Integer.
                Params.ps_Min4MaxDemand = (Integer) spMAXDemand.getValue();
            }
        });
        spMAXDemand.setBounds(359, 35, 58, 20);
        pnlPowerSettings.add(spMAXDemand);

        // No model is set, so the spinner keeps JSpinner's default integer SpinnerNumberModel.
        // That model starts at 0, is unbounded and keeps the Integer cast in the listener valid.
        spPowThresholdExc = new JSpinner();
        spPowThresholdExc.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_PowThresholdExc = (Integer) spPowThresholdExc.getValue();
            }
        });
        spPowThresholdExc.setBounds(566, 35, 55, 20);
        pnlPowerSettings.add(spPowThresholdExc);

        lblSecondsForMeanRMS = new JLabel(FacileParam.loadLanguage("lblSecondsForMeanRMS"));
        lblSecondsForMeanRMS.setBounds(359, 66, 186, 16);
        pnlPowerSettings.add(lblSecondsForMeanRMS);

        spSecMeanRMS = new JSpinner();
        // Seconds for the mean RMS run from 0 to 30.
        spSecMeanRMS.setModel(new SpinnerNumberModel(0, 0, 30, 1));
        spSecMeanRMS.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_Sec4MeanRMS = (Integer) spSecMeanRMS.getValue();
            }
        });
        spSecMeanRMS.setBounds(359, 81, 58, 20);
        pnlPowerSettings.add(spSecMeanRMS);

        lblSecForMaxRMS = new JLabel(FacileParam.loadLanguage("lblSecForMaxRMS"));
        lblSecForMaxRMS.setBounds(566, 64, 173, 16);
        pnlPowerSettings.add(lblSecForMaxRMS);

        spSecMaxRMS = new JSpinner();
        // Seconds for the maximum RMS run from 1 to 30, so 0 cannot be stepped to.
        spSecMaxRMS.setModel(new SpinnerNumberModel(1, 1, 30, 1));
        spSecMaxRMS.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_Sec4MaxRMS = (Integer) spSecMaxRMS.getValue();
            }
        });
        spSecMaxRMS.setBounds(566, 81, 55, 20);
        pnlPowerSettings.add(spSecMaxRMS);

        lblSecForMinRMS = new JLabel(FacileParam.loadLanguage("lblSecForMinRMS"));
        lblSecForMinRMS.setBounds(359, 111, 186, 16);
        pnlPowerSettings.add(lblSecForMinRMS);

        spSecForMinRMS = new JSpinner();
        // Seconds for the minimum RMS also run from 1 to 30.
        spSecForMinRMS.setModel(new SpinnerNumberModel(1, 1, 30, 1));
        spSecForMinRMS.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.ps_Sec4MinRMS = (Integer) spSecForMinRMS.getValue();
            }
        });
        spSecForMinRMS.setBounds(359, 126, 58, 20);
        pnlPowerSettings.add(spSecForMinRMS);

        // The five bevelled panels are empty frames drawn around groups of inputs. They are added
        // after those inputs, and Swing paints later children beneath earlier ones, so the frames
        // sit behind the controls instead of covering them.
        JPanel pnlGroup1 = new JPanel();
        pnlGroup1.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.BLACK, null, null, null));
        pnlGroup1.setBounds(5, 15, 195, 179);
        pnlPowerSettings.add(pnlGroup1);

        JPanel pnlGroup2 = new JPanel();
        pnlGroup2.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.BLACK, null, null, null));
        pnlGroup2.setBounds(5, 194, 195, 148);
        pnlPowerSettings.add(pnlGroup2);

        JPanel pnlGroup3 = new JPanel();
        pnlGroup3.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.BLACK, null, null, null));
        pnlGroup3.setBounds(212, 15, 138, 109);
        pnlPowerSettings.add(pnlGroup3);

        // Groups 4 and 5 frame the demand, threshold and RMS inputs, and initSettings hides or
        // shows them together with those inputs by machine ID.
        pnlGroup4 = new JPanel();
        pnlGroup4.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.BLACK, null, null, null));
        pnlGroup4.setBounds(355, 12, 382, 49);
        pnlPowerSettings.add(pnlGroup4);

        pnlGroup5 = new JPanel();
        pnlGroup5.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.BLACK, null, null, null));
        pnlGroup5.setBounds(355, 63, 384, 89);
        pnlPowerSettings.add(pnlGroup5);

        // Alarm tab: enable checkboxes on the left, and register choice and thresholds on the
        // right.
        JPanel pnlAlarmSettings = new JPanel();
        tabbedPane.addTab(FacileParam.loadLanguage("panel3"), null, pnlAlarmSettings, null);
        pnlAlarmSettings.setLayout(null);

        btnFactoryDefault3 = new JButton(FacileParam.loadLanguage("btnFactoryDefault"));
        btnFactoryDefault3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Params.setFactoryDefault();
                initSettings();
            }
        });
        btnFactoryDefault3.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnFactoryDefault3.setBounds(585, 412, 152, 58);
        pnlAlarmSettings.add(btnFactoryDefault3);

        chckbxFailEeprom = new JCheckBox(FacileParam.loadLanguage("chckbxFailEeprom"));
        chckbxFailEeprom.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // A JCheckBox change listener runs on every button-model change, including
                // rollover and press, not only when the box is ticked. Each run writes the same 1
                // or 0, so the repeated runs leave Params unchanged.
                Params.a_FAILEEPROM = convertBoolToInt(chckbxFailEeprom.isSelected());
            }
        });
        chckbxFailEeprom.setBounds(30, 21, 200, 23);
        pnlAlarmSettings.add(chckbxFailEeprom);

        JLabel lblAlarmAddress = new JLabel(FacileParam.loadLanguage("lblAlarmAddress"));
        lblAlarmAddress.setBounds(441, 96, 177, 16);
        pnlAlarmSettings.add(lblAlarmAddress);

        cbAlarmAddress = new JComboBox();
        cbAlarmAddress.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Turns the selected name's index into a register taken from the parallel array
                // Params.alarmStatusReg, so entry i of alarmNames must belong to entry i of
                // alarmStatusReg. For example, selecting the third name stores alarmStatusReg[2].
                Params.a_AlarmRegisterStartAddress = Params.alarmStatusReg[cbAlarmAddress.getSelectedIndex()];
            }
        });

        // No items are added here; initSettings fills the names on its first call for the
        // supported machine IDs.
        cbAlarmAddress.setBounds(441, 115, 177, 20);
        pnlAlarmSettings.add(cbAlarmAddress);

        JPanel pnlAlarmEnable = new JPanel();
        pnlAlarmEnable.setBorder(new LineBorder(new Color(0, 0, 0)));
        // Framed area for the enable checkboxes, with the attention text filling its right side.
        pnlAlarmEnable.setBounds(16, 12, 407, 383);
        pnlAlarmSettings.add(pnlAlarmEnable);
        pnlAlarmEnable.setLayout(null);

        lblAttention1 = new JLabel(FacileParam.loadLanguage("lblAttention1"));
        lblAttention1.setFont(new Font("Dialog", Font.BOLD, 12));
        lblAttention1.setVerticalTextPosition(SwingConstants.TOP);
        lblAttention1.setVerticalAlignment(SwingConstants.TOP);
        lblAttention1.setBounds(245, 12, 150, 178);
        pnlAlarmEnable.add(lblAttention1);

        chckbxIOverrange = new JCheckBox(FacileParam.loadLanguage("chckbxIOverrange"));
        chckbxIOverrange.setBounds(15, 39, 200, 23);
        pnlAlarmEnable.add(chckbxIOverrange);

        chckbxIUnderrange = new JCheckBox(FacileParam.loadLanguage("chckbxIUnderrange"));
        chckbxIUnderrange.setBounds(15, 68, 200, 23);
        pnlAlarmEnable.add(chckbxIUnderrange);

        chckbxVOverrange = new JCheckBox(FacileParam.loadLanguage("chckbxVOverrange"));
        chckbxVOverrange.setBounds(15, 95, 200, 23);
        pnlAlarmEnable.add(chckbxVOverrange);

        chckbxVUnderrange = new JCheckBox(FacileParam.loadLanguage("chckbxVUnderrange"));
        chckbxVUnderrange.setBounds(15, 122, 200, 23);
        pnlAlarmEnable.add(chckbxVUnderrange);
        // The four range checkboxes get their listeners after all four exist. Each listener writes
        // 1 or 0 into its own Params alarm flag.
        chckbxVUnderrange.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.a_V1UNDERRANGE = convertBoolToInt(chckbxVUnderrange.isSelected());
            }
        });
        chckbxVOverrange.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.a_V1OVERRANGE = convertBoolToInt(chckbxVOverrange.isSelected());
            }
        });
        chckbxIUnderrange.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.a_I1UNDERRANGE = convertBoolToInt(chckbxIUnderrange.isSelected());
            }
        });
        chckbxIOverrange.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Params.a_I1OVERRANGE = convertBoolToInt(chckbxIOverrange.isSelected());
            }
        });
        pnlAlarmThreshold = new JPanel();
        pnlAlarmThreshold.setBorder(new LineBorder(new Color(0, 0, 0)));
        // Framed area for the threshold mode, trip values and hysteresis.
        pnlAlarmThreshold.setBounds(425, 12, 312, 388);
        pnlAlarmSettings.add(pnlAlarmThreshold);
        pnlAlarmThreshold.setLayout(null);

        lblAttention2 = new JLabel(FacileParam.loadLanguage("lblAttention2"));
        lblAttention2.setVerticalTextPosition(SwingConstants.TOP);
        lblAttention2.setVerticalAlignment(SwingConstants.TOP);
        lblAttention2.setBounds(12, 12, 288, 64);
        pnlAlarmThreshold.add(lblAttention2);

        lblAlarmTripValue2 = new JLabel(FacileParam.loadLanguage("lblAlarmTripValue2"));
        lblAlarmTripValue2.setBounds(14, 278, 114, 16);
        pnlAlarmThreshold.add(lblAlarmTripValue2);

        spAlarmTripValue2 = new JSpinner();
        spAlarmTripValue2.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Stored as the second trip value; the Float cast relies on the model set just
                // below.
                Params.a_AlarmTripValue2 = (Float) spAlarmTripValue2.getValue();
            }
        });
        spAlarmTripValue2.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));
        spAlarmTripValue2.setBounds(14, 294, 114, 20);
        pnlAlarmThreshold.add(spAlarmTripValue2);

        JLabel lblAlarmHysteresis = new JLabel(FacileParam.loadLanguage("lblAlarmHysteresis"));
        lblAlarmHysteresis.setBounds(12, 240, 116, 16);
        pnlAlarmThreshold.add(lblAlarmHysteresis);

        spAlarmHysteresis = new JSpinner();
        spAlarmHysteresis.setBounds(12, 257, 116, 20);
        pnlAlarmThreshold.add(spAlarmHysteresis);
        spAlarmHysteresis.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Hysteresis is a Float and is stored whole in Params.a_AlarmHysteresis.
                Params.a_AlarmHysteresis = (Float) spAlarmHysteresis.getValue();
            }
        });
        // Unbounded Float model with start value 0 and step 1.
        spAlarmHysteresis.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));

        JLabel lblAlarmThreshold = new JLabel(FacileParam.loadLanguage("lblAlarmThreshold"));
        lblAlarmThreshold.setBounds(11, 203, 117, 16);
        pnlAlarmThreshold.add(lblAlarmThreshold);

        spAlarmThreshold = new JSpinner();
        spAlarmThreshold.setBounds(12, 220, 116, 20);
        pnlAlarmThreshold.add(spAlarmThreshold);
        spAlarmThreshold.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The spinner labelled as the threshold feeds the first trip value,
                // Params.a_AlarmTripValue.
                Params.a_AlarmTripValue = (Float) spAlarmThreshold.getValue();
            }
        });

        spAlarmThreshold.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(1)));

        cbAlarmTresh = new JComboBox();
        cbAlarmTresh.addItemListener(new ItemListener() {
            // 01 - AT1 = L and AT2 = L
            // 02 - AT1 = L and AT2 = H
            // 03 - AT1 = H and AT2 = L
            // 04 - AT1 = H and AT2 = H
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The index encodes two bits as index = 2 * AlarmTresh_1 + AlarmTresh_2, so index
                // 2 gives AlarmTresh_1 = 1 and AlarmTresh_2 = 0. The second trip value is shown
                // only when AlarmTresh_1 is 1, which is index 2 or 3.
                if (cbAlarmTresh.getSelectedIndex() == 0) {
                    Params.a_AlarmTresh_1 = 0;
                    Params.a_AlarmTresh_2 = 0;
                    lblAlarmTripValue2.setVisible(false);
                    spAlarmTripValue2.setVisible(false);
                } else if (cbAlarmTresh.getSelectedIndex() == 1) {
                    Params.a_AlarmTresh_1 = 0;
                    Params.a_AlarmTresh_2 = 1;
                    lblAlarmTripValue2.setVisible(false);
                    spAlarmTripValue2.setVisible(false);
                } else if (cbAlarmTresh.getSelectedIndex() == 2) {
                    Params.a_AlarmTresh_1 = 1;
                    Params.a_AlarmTresh_2 = 0;
                    lblAlarmTripValue2.setVisible(true);
                    spAlarmTripValue2.setVisible(true);
                } else if (cbAlarmTresh.getSelectedIndex() == 3) {
                    Params.a_AlarmTresh_1 = 1;
                    Params.a_AlarmTresh_2 = 1;
                    lblAlarmTripValue2.setVisible(true);
                    spAlarmTripValue2.setVisible(true);
                }
            }
        });
        // Setting the model fires no item event. Index 0 therefore ends up selected while the
        // second trip controls are still visible, until initSettings hides them.
        cbAlarmTresh.setModel(new DefaultComboBoxModel(new String[] { FacileParam.loadLanguage("cbAlarmTresh1"), FacileParam.loadLanguage("cbAlarmTresh2"), FacileParam.loadLanguage("cbAlarmTresh3"), FacileParam.loadLanguage("cbAlarmTresh4") }));
        cbAlarmTresh.setBounds(12, 166, 183, 25);
        pnlAlarmThreshold.add(cbAlarmTresh);

        pnlFirmware = new JPanel();
        // The firmware panel and its button are built and added, and then the tab is removed again
        // below, so the tab strip shows only the four settings tabs.
        tabbedPane.addTab("New tab", null, pnlFirmware, null);
        pnlFirmware.setVisible(false);
        pnlFirmware.setLayout(null);

        JButton btnInitFWUpdate = new JButton("New button");
        btnInitFWUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fires the firmware update event through the handler.
                ev_handler.executeEvent(EventsEnum.InitFWUpdate);
            }
        });
        btnInitFWUpdate.setBounds(12, 12, 98, 26);
        pnlFirmware.add(btnInitFWUpdate);
        // Taking the panel out of the tabbed pane leaves it with no parent in this panel.
        tabbedPane.remove(pnlFirmware);

        // initialize settings...
        initSettings();
    }

    /**
     * Stores the receiver of the clock and firmware events. Call it before any of those buttons
     * can be clicked.
     */
    public void setEventHandler(EventsInterface evh) {
        ev_handler = evh;
    }

    public void defaultPage() {
        // Has the same effect as the factory-default buttons, for callers outside this panel.
        Params.setFactoryDefault();
        initSettings();
    }

    // initialize all settings contents
    public void initSettings() {
        // Every Params value must fit its control. Each combo index must be -1 or within its list,
        // or setSelectedIndex throws IllegalArgumentException, and each spinner value must have
        // its model's number type for the listeners' casts. A set call that changes a control
        // fires its listener, which writes the value back; setting an unchanged value fires
        // nothing.
        System.out.println("Energy saving: " + Params.gs_energySaving);
        spMBAddress.setValue(Params.mbAddr);
        spDelay.setValue(Params.mbDelay);
        cbParity.setSelectedIndex(Params.mbParity);
        // Bus values come first. Each changed control rewrites the matching Params field through
        // its listener.
        cbBaudRate.setSelectedIndex(Params.mbBaud);

        cbMeasCurrentChannel.setSelectedIndex(Params.gs_currentMeasrementType);
        cbReactivePower.setSelectedIndex(Params.gs_reactivePowCalc);
        cbRS485.setSelectedIndex(Params.gs_rs485switch);
        cbFreqDetection.setSelectedIndex(Params.gs_freqDetectioCH);
        cbVoltageInputType.setSelectedIndex(Params.gs_voltageInputType);
        // The three boxes cleared in the constructor get their first real selection here.
        cbEnergySaving.setSelectedIndex(Params.gs_energySaving);
        cbMeasType.setSelectedIndex(Params.gs_measType);
        cbIntegratorCond.setSelectedIndex(Params.gs_integratorCondition);
        cbFilteredMeas.setSelectedIndex(Params.gs_filteredMeas);
        // The hidden output-switch box is selected as well, so its stored value must be between 0
        // and 3.
        cbOutputSwCond.setSelectedIndex(Params.gs_outputSwitchInitCond);

        // Map the stored energy unit factor (0, 1, 4) to the combo index
        if (Params.gs_EnergyUnitFactor == 0) cbEnergyUnitFactor.setSelectedIndex(0);
        else if (Params.gs_EnergyUnitFactor == 1) cbEnergyUnitFactor.setSelectedIndex(1);
        // A stored factor other than 0, 1 or 4 leaves the previous selection in place. For
        // example, 4 selects [KWh] at index 2.
        if (Params.gs_EnergyUnitFactor == 4) cbEnergyUnitFactor.setSelectedIndex(2);
        // Spinner values go in unchanged. Each one must be a Float or an Integer to match its
        // model.
        spCTRatio.setValue(Params.ps_CTratio);
        spCTDelay.setValue(Params.ps_CTdelay);
        spVTRatio.setValue(Params.ps_VTratio);
        spVTDelay.setValue(Params.ps_VTdelay);
        spMinCurrentRipple.setValue(Params.ps_minCurrentRipple);
        spMinPRipple.setValue(Params.ps_minPowerRipple);
        spMinVRipple.setValue(Params.ps_minVolatgeRipple);
        spDCFilter.setValue(Params.ps_DCFilter);
        spACFilter.setValue(Params.ps_ACFilter);
        spMAXDemand.setValue(Params.ps_Min4MaxDemand);
        spSecMeanRMS.setValue(Params.ps_Sec4MeanRMS);
        spSecForMinRMS.setValue(Params.ps_Sec4MinRMS);
        spPowThresholdExc.setValue(Params.ps_PowThresholdExc);
        spSecMaxRMS.setValue(Params.ps_Sec4MaxRMS);

        // Any nonzero flag ticks its box. When this changes the tick state, the listener stores 1,
        // so a stored 2 that ticks an empty box becomes 1.
        chckbxFailEeprom.setSelected(convertIntToBool(Params.a_FAILEEPROM));
        chckbxIOverrange.setSelected(convertIntToBool(Params.a_I1OVERRANGE));
        chckbxIUnderrange.setSelected(convertIntToBool(Params.a_I1UNDERRANGE));
        chckbxVOverrange.setSelected(convertIntToBool(Params.a_V1OVERRANGE));
        chckbxVUnderrange.setSelected(convertIntToBool(Params.a_V1UNDERRANGE));

        spAlarmHysteresis.setValue(Params.a_AlarmHysteresis);
        spAlarmThreshold.setValue(Params.a_AlarmTripValue);
        spAlarmTripValue2.setValue(Params.a_AlarmTripValue2);
        // Joins the two threshold bits into a text such as "10".
        String sel = String.valueOf(Params.a_AlarmTresh_1) + String.valueOf(Params.a_AlarmTresh_2);
        // Reads the text as binary, so "10" gives index 2 and "11" gives index 3. A bit other than
        // 0 or 1 makes parseInt throw NumberFormatException or gives an index past 3.
        int selItem = Integer.parseInt(sel, 2);
        cbAlarmTresh.setSelectedIndex(selItem);

        // Filling the empty combo selects its first name, which writes that register into Params, so
        // the register to show is kept here and put back before it is selected below.
        int alarmRegister = Params.a_AlarmRegisterStartAddress;

        // Machine 0x24 hides the clock controls and the extra power settings; machine 0x25 shows
        // them again after the register loop further down.
        if (Params.machineID == 0x24) {
            // Names are added only when the box is empty, so repeated calls do not duplicate them.
            // Adding the first name to the empty box selects it, and its listener then stores
            // alarmStatusReg[0].
            if (cbAlarmAddress.getItemCount() == 0) {
                for (int i = 0; i <= Params.alarmNames.length - 1; i++) {
                    cbAlarmAddress.addItem(Params.alarmNames[i]);
                }
            }
            // Hides the demand, threshold and RMS inputs together with their two frames.
            pnlGroup4.setVisible(false);
            pnlGroup5.setVisible(false);
            lblMinuteForMaxDemand.setVisible(false);
            spMAXDemand.setVisible(false);
            lblSecondsForMeanRMS.setVisible(false);
            spSecMeanRMS.setVisible(false);
            lblSecForMinRMS.setVisible(false);
            spSecForMinRMS.setVisible(false);
            lblPowerThrExc.setVisible(false);
            spPowThresholdExc.setVisible(false);
            lblSecForMaxRMS.setVisible(false);
            spSecMaxRMS.setVisible(false);

            // Time adjustment visibility settings
            pnlGroup4.setVisible(false);
            // Hides the date and time labels, inputs and the three clock buttons, so machine 0x24
            // has no clock access from this panel.
            pnlGroup5.setVisible(false);
            lblDay.setVisible(false);
            lblMonth.setVisible(false);
            lblYear.setVisible(false);
            lblHour.setVisible(false);
            lblMinute.setVisible(false);
            spYear.setVisible(false);
            cbMonth.setVisible(false);
            spDay.setVisible(false);
            spHour.setVisible(false);
            spMinute.setVisible(false);
            btnReadDT.setVisible(false);
            btnSendDT.setVisible(false);
            btnSyncDTPC.setVisible(false);

            // Power settings visibility
            lblMinuteForMaxDemand.setVisible(false);
            // Repeats the power-setting hiding. The result is the same as the block above.
            spMAXDemand.setVisible(false);
            lblPowerThrExc.setVisible(false);
            spPowThresholdExc.setVisible(false);
            lblSecondsForMeanRMS.setVisible(false);
            spSecMeanRMS.setVisible(false);
            lblSecForMaxRMS.setVisible(false);
            spSecMaxRMS.setVisible(false);
            lblSecForMinRMS.setVisible(false);
            spSecForMinRMS.setVisible(false);
            pnlGroup4.setVisible(false);
            pnlGroup5.setVisible(false);

        }

        // For machine 0x25, only the alarm names are filled at this point. Its visibility changes
        // come after the register has been restored.
        if (Params.machineID == 0x25) {
            if (cbAlarmAddress.getItemCount() == 0) {
                for (int i = 0; i <= Params.alarmNames.length - 1; i++) {
                    cbAlarmAddress.addItem(Params.alarmNames[i]);
                }
            }

        }

        // Machine 0x00 fills the names and shows the voltage input type. The clock and extra power
        // controls keep their earlier visibility, which stays visible unless an earlier call under
        // machine 0x24 hid them.
        if (Params.machineID == 0x00) {
            if (cbAlarmAddress.getItemCount() == 0) {
                for (int i = 0; i <= Params.alarmNames.length - 1; i++) {
                    cbAlarmAddress.addItem(Params.alarmNames[i]);
                }
            }
            lblVoltageInputType.setVisible(true);
            cbVoltageInputType.setVisible(true);

        }

        // Set selected alarm register
        Params.a_AlarmRegisterStartAddress = alarmRegister;
        // Linear search for the saved register. If it equals alarmStatusReg[4], index 4 is
        // selected and the listener writes the same register back. With no match, the box keeps
        // its current selection while Params keeps the saved register.
        for (int i = 0; i < Params.alarmStatusReg.length; i++) {
            if (Params.alarmStatusReg[i] == Params.a_AlarmRegisterStartAddress) {
                cbAlarmAddress.setSelectedIndex(i);
                break;
            }
        }

        // Time adjustment visibility settings
        if (Params.machineID == 0x25) {
            // Shows everything that machine 0x24 hides, plus the voltage input type. Switching
            // from 0x24 to 0x25 and calling again restores the full panel.
            pnlGroup4.setVisible(true);
            pnlGroup5.setVisible(true);
            lblDay.setVisible(true);
            lblMonth.setVisible(true);
            lblYear.setVisible(true);
            lblHour.setVisible(true);
            lblMinute.setVisible(true);
            spYear.setVisible(true);
            cbMonth.setVisible(true);
            spDay.setVisible(true);
            spHour.setVisible(true);
            spMinute.setVisible(true);
            btnReadDT.setVisible(true);
            btnSendDT.setVisible(true);
            btnSyncDTPC.setVisible(true);
            lblVoltageInputType.setVisible(true);
            cbVoltageInputType.setVisible(true);

            // Power settings visibility
            lblMinuteForMaxDemand.setVisible(true);
            spMAXDemand.setVisible(true);
            lblPowerThrExc.setVisible(true);
            spPowThresholdExc.setVisible(true);
            lblSecondsForMeanRMS.setVisible(true);
            spSecMeanRMS.setVisible(true);
            lblSecForMaxRMS.setVisible(true);
            spSecMaxRMS.setVisible(true);
            lblSecForMinRMS.setVisible(true);
            spSecForMinRMS.setVisible(true);
            pnlGroup4.setVisible(true);
            pnlGroup5.setVisible(true);

        }

        // hide trip levels
        if (cbAlarmTresh.getSelectedIndex() == 0 || cbAlarmTresh.getSelectedIndex() == 1) {
            spAlarmTripValue2.setVisible(false);
            lblAlarmTripValue2.setVisible(false);
        }

    }

    public void setRTC(int[] regs) {
        // Expects regs to hold year, month 1..12, day, hour and minute, in that order. Any
        // exception, such as from a shorter array or a month of 13, is caught silently and stops
        // the updates at that step, leaving the later controls unchanged.
        try {
            spYear.setValue(new Integer(2000));
            spYear.setValue(new Integer(regs[0]));
            // Month 3 selects index 2. A month of 0 gives index -1, which clears the selection.
            cbMonth.setSelectedIndex(regs[1] - 1);
            // Day, hour and minute are placed as given, even when they lie outside the spinners'
            // ranges.
            spDay.setValue(new Integer(regs[2]));
            spHour.setValue(new Integer(regs[3]));
            spMinute.setValue(new Integer(regs[4]));
        } catch (Exception e) {
        }

    }

    /**
     * Returns a new five-element array in the same order that setRTC reads: year, month 1..12,
     * day, hour, minute.
     */
    public int[] getRTC() {
        int[] regs = new int[5];
        regs[0] = (Integer) spYear.getValue();
        // Index 0..11 becomes month 1..12. A cleared selection, as left by setRTC with month 0,
        // gives 0 here.
        regs[1] = cbMonth.getSelectedIndex() + 1;
        regs[2] = (Integer) spDay.getValue();
        regs[3] = (Integer) spHour.getValue();
        regs[4] = (Integer) spMinute.getValue();
        return regs;
    }

    private int convertBoolToInt(boolean boolValue) {
        // Maps a checkbox state to the 1 or 0 stored in the Params alarm flags.
        return (boolValue ? 1 : 0);
    }

    private boolean convertIntToBool(int intValue) {
        // Treats any nonzero flag as ticked, so both 1 and 2 give true.
        return (intValue != 0 ? true : false);
    }
}
