/**
 * Holds the device configuration as static mutable fields shared by the whole program, which any
 * class can read or overwrite directly. It covers Modbus link values, general device settings,
 * measurement parameters, alarm settings and power-quality levels. It also holds fixed alarm name
 * tables and an alarm register table. setFactoryDefault writes a baseline value into every one of
 * those configuration fields.
 */
public class Params {


	//COMM Modbus
	public static int mbAddr, mbBaud, mbParity, mbDelay;

	// DEV SETTING
	public static int gs_currentMeasrementType;
	/**
	 * These general settings hold integer codes; a factory reset gives gs_connection 3,
	 * gs_energySaving and gs_efficiencyMeas 1, and every other gs_ field 0.
	 */
	public static int gs_connection;
	public static int gs_fft;
	public static int gs_hpfFilter;
	public static int gs_reactivePowCalc;
	public static int gs_rs485switch;
	public static int gs_freqDetectioCH;
	public static int gs_voltageInputType;
	public static int gs_energySaving;
	public static int gs_efficiencyMeas;
	public static int gs_measType;
	public static int gs_integratorCondition;
	public static int gs_outputSwitchInitCond;
	public static int gs_filteredMeas;
	public static int gs_EnergyUnitFactor;

	// PARAM SETTING
	public static float ps_CTratio;
	/**
	 * Ratios and delays are floats and the filter and timing values are ints; after a factory
	 * reset both ratios are 1 and both delays are 0.
	 */
	public static float ps_CTdelay;
	public static float ps_VTratio;
	public static float ps_VTdelay;
	public static float ps_minVolatgeRipple;
	public static float ps_minCurrentRipple;
	public static float ps_minPowerRipple;
	public static int ps_DCFilter;
	public static int ps_ACFilter;
	public static int ps_Min4MaxDemand;
	public static int ps_Sec4MeanRMS;
	public static int ps_Sec4MinRMS;
	public static int ps_PowThresholdExc;
	public static int ps_Sec4MaxRMS;

	//Alarms parameters
	public static int a_FAILEEPROM;
	public static int a_PHASEREVERSAL;
	public static int a_I1OVERRANGE;
	public static int a_I1UNDERRANGE;
	public static int a_I2OVERRANGE;
	public static int a_I2UNDERRANGE;
	public static int a_I3OVERRANGE;
	public static int a_I3UNDERRANGE;
	public static int a_V1OVERRANGE;
	public static int a_V1UNDERRANGE;
	public static int a_V2OVERRANGE;
	public static int a_V2UNDERRANGE;
	public static int a_V3OVERRANGE;
	public static int a_V3UNDERRANGE;

	/**
	 * A factory reset copies this value from alarmStatusReg[0], so it starts at the first entry of
	 * that table.
	 */
	public static int a_AlarmRegisterStartAddress;
	public static float a_AlarmTripValue;
	public static float a_AlarmHysteresis;
	public static float a_AlarmTripValue2;
	public static int a_AlarmTresh_1;
	public static int a_AlarmTresh_2; 



	// QUALITA' Parametri
	public static float qs_NominalStarVoltage;
	/**
	 * These levels are floats, so setFactoryDefault writes them with the f suffix; a bare 0.9 is a
	 * double and would not compile when assigned to a float field.
	 */
	public static float qs_SAGpercLevel;
	public static float qs_SWELLpercLevel;
	public static float qs_InterruptionLevel;


	/**
	 * Alarm quantity names, listed per phase and per sum or average and ending with the peak
	 * values; alarmNames28 begins with these same names in the same order.
	 */
	public static String[] alarmNames23 = {
		"V_L1_N",
		"V_L2_N",
		"V_L3_N",
		"V_STAR_AVG",
		"V_L1_L2",
		"V_L2_L3",
		"V_L3_L1",
		"V_LINE_AVG2",
		"I_L1",
		"I_L2",
		"I_L3",
		"I_N",
		"I_AVG",
		"P1",
		"P2",
		"P3",
		"P_SUM",
		"Q1",
		"Q2",
		"Q3",
		"Q_SUM",
		"S1",
		"S2",
		"S3",
		"S_SUM",
		"PF1",
		"PF2",
		"PF3",
		"PF_3PH",
		"CF1",
		"CF2",
		"CF3",
		"CF_N",
		"Frequency",
		"V_L1_N_peak",
		"V_L2_N_peak",
		"V_L3_N_peak",
		"V_L1_L2_peak",
		"V_L2_L3_peak",
		"V_L3_L1_peak",
		"I_L1_peak",
		"I_L2_peak",
		"I_L3_peak",
		"I_N_peak",
		};

	/**
	 * Extends the alarmNames23 list. After those names come displacement power factors, tangent
	 * values, and RMS average, maximum and minimum triples per quantity. Then come power threshold
	 * times, maximum demand values and times, K factors, THD and TDD.
	 */
	public static String[] alarmNames28 = {
		"V_L1_N",
		"V_L2_N",
		"V_L3_N",
		"V_STAR_AVG",
		"V_L1_L2",
		"V_L2_L3",
		"V_L3_L1",
		"V_LINE_AVG2",
		"I_L1",
		"I_L2",
		"I_L3",
		"I_N",
		"I_AVG",
		"P1",
		"P2",
		"P3",
		"P_SUM",
		"Q1",
		"Q2",
		"Q3",
		"Q_SUM",
		"S1",
		"S2",
		"S3",
		"S_SUM",
		"PF1",
		"PF2",
		"PF3",
		"PF_3PH",
		"CF1",
		"CF2",
		"CF3",
		"CF_N",
		"Frequency",
		"V_L1_N_peak",
		"V_L2_N_peak",
		"V_L3_N_peak",
		"V_L1_L2_peak",
		"V_L2_L3_peak",
		"V_L3_L1_peak",
		"I_L1_peak",
		"I_L2_peak",
		"I_L3_peak",
		"I_N_peak",
		"DPF1",
		"DPF2",
		"DPF3",
		"DPF_N",
		"TAN_FI_1",
		"TAN_FI_2",
		"TAN_FI_3",
		"TAN_FI_AVG",
		"V_L1_N_RMS_AVG",
		"V_L1_N_RMS_MAX",
		"V_L1_N_RMS_min",
		"V_L2_N_RMS_AVG",
		"V_L2_N_RMS_MAX",
		"V_L2_N_RMS_min",
		"V_L3_N_RMS_AVG",
		"V_L3_N_RMS_MAX",
		"V_L3_N_RMS_min",
		"V_STAR_AVG_RMS_AVG",
		"V_STAR_AVG_RMS_MAX",
		"V_STAR_AVG_RMS_min",
		"V_L1_L2_RMS_AVG",
		"V_L1_L2_RMS_MAX",
		"V_L1_L2_RMS_min",
		"V_L2_L3_RMS_AVG",
		"V_L2_L3_RMS_MAX",
		"V_L2_L3_RMS_min",
		"V_L3_L1_RMS_AVG",
		"V_L3_L1_RMS_MAX",
		"V_L3_L1_RMS_min",
		"V_LINE_AVG_RMS_AVG",
		"V_LINE_AVG_RMS_MAX",
		"V_LINE_AVG_RMS_min",
		"I_L1_RMS_AVG",
		"I_L1_RMS_MAX",
		"I_L1_RMS_min",
		"I_L2_RMS_AVG",
		"I_L2_RMS_MAX",
		"I_L2_RMS_min",
		"I_L3_RMS_AVG",
		"I_L3_RMS_MAX",
		"I_L3_RMS_min",
		"I_N_RMS_AVG",
		"I_N_RMS_MAX",
		"I_N_RMS_min",
		"I_AVG_RMS_AVG",
		"I_AVG_RMS_MAX",
		"I_AVG_RMS_min",
		"P1_RMS_AVG",
		"P1_RMS_MAX",
		"P1_RMS_min",
		"P2_RMS_AVG",
		"P2_RMS_MAX",
		"P2_RMS_min",
		"P3_RMS_AVG",
		"P3_RMS_MAX",
		"P3_RMS_min",
		"P_SUM_RMS_AVG",
		"P_SUM_RMS_MAX",
		"P_SUM_RMS_min",
		"Q1_RMS_AVG",
		"Q1_RMS_MAX",
		"Q1_RMS_min",
		"Q2_RMS_AVG",
		"Q2_RMS_MAX",
		"Q2_RMS_min",
		"Q3_RMS_AVG",
		"Q3_RMS_MAX",
		"Q3_RMS_min",
		"Q_SUM_RMS_AVG",
		"Q_SUM_RMS_MAX",
		"Q_SUM_RMS_min",
		"S1_RMS_AVG",
		"S1_RMS_MAX",
		"S1_RMS_min",
		"S2_RMS_AVG",
		"S2_RMS_MAX",
		"S2_RMS_min",
		"S3_RMS_AVG",
		"S3_RMS_MAX",
		"S3_RMS_min",
		"S_SUM_RMS_AVG",
		"S_SUM_RMS_MAX",
		"S_SUM_RMS_min",
		"PF1_RMS_AVG",
		"PF1_RMS_MAX",
		"PF1_RMS_min",
		"PF2_RMS_AVG",
		"PF2_RMS_MAX",
		"PF2_RMS_min",
		"PF3_RMS_AVG",
		"PF3_RMS_MAX",
		"PF3_RMS_min",
		"PF_SUM_RMS_AVG",
		"PF_SUM_RMS_MAX",
		"PF_SUM_RMS_min",
		"P1_Time_over_threshold",
		"P2_Time_over_threshold",
		"P3_Time_over_threshold",
		"P_SUM_Time_over_threshold",
		"P1_MaxDemand",
		"P2_MaxDemand",
		"P3_MaxDemand",
		"P_SUM_MaxDemand",
		"Time_of_P1_MaxDemand",
		"Time_of_P2_MaxDemand",
		"Time_of_P3_MaxDemand",
		"Time_of_P_SUM_MaxDemand",
		"K_factor_I1",
		"K_factor_I2",
		"K_factor_I3",
		"THD_V_L1",
		"THD_V_L2",
		"THD_V_L3",
		"THD_V_L12",
		"THD_V_L23",
		"THD_V_L31",
		"THD_I_L1",
		"THD_I_L2",
		"THD_I_L3",
		"THD_I_N",
		"TDD_I_L1",
		"TDD_I_L2",
		"TDD_I_L3",
	};

	/**
	 * Grouped alarm names, one per quantity type with no phase suffix; there are 37 entries, the
	 * same count as alarmStatusReg, so a valid index into one is valid in the other.
	 */
	public static String[] alarmNames = {
		"V",
		"I",
		"P",
		"Q",
		"S",
		"PF",
		"CF",
		"Frequency",
		"V_peak",
		"I_peak",
		"DPF",
		"TAN_FI",
		"V_RMS_AVG",
		"V_RMS_MAX",
		"V_RMS_min",
		"IRMS_AVG",
		"IRMS_MAX",
		"IRMS_min",
		"P_RMS_AVG",
		"P_RMS_MAX",
		"P_RMS_min",
		"Q_RMS_AVG",
		"Q_RMS_MAX",
		"Q_RMS_min",
		"S_RMS_AVG",
		"S_RMS_MAX",
		"S_RMS_min",
		"PF_RMS_AVG",
		"PF_RMS_MAX",
		"PF_RMS_min",
		"P_Time_over_threshold",
		"P_MaxDemand",
		"Time_of_P_MaxDemand",
		"K_Factor",
		"THD_V",
		"THD_I",
		"TDD_I",
	};
	
	
	/**
	 * These are ascending register values, as many as alarmNames has; the array is public and
	 * writable, and setFactoryDefault restores only element 0.
	 */
	public static int[] alarmStatusReg = {
		40359,
		40375,
		40385,
		40393,
		40401,
		40409,
		40417,
		40425,
		40427,
		40439,
		40467,
		40475,
		40487,
		40489,
		40491,
		40493,
		40535,
		40537,
		40539,
		40565,
		40567,
		40569,
		40589,
		40591,
		40593,
		40613,
		40615,
		40617,
		40637,
		40639,
		40641,
		40669,
		40677,
		40685,
		40697,
		40709,
		40717,
	};





	/**
	 * Starts non-null; setFactoryDefault leaves this field, machineID and isCfgLoadedFromDevice
	 * untouched, so a reset does not clear them.
	 */
	public static String appFirmware = "";
	public static int machineID;

	public static boolean isCfgLoadedFromDevice;


	
	/**
	 * Restores the configuration fields above in place. Because they are static, every reader sees
	 * the reset at once. Any value already copied into a widget or sent elsewhere stays as it was
	 * until it is read again.
	 */
	public static void setFactoryDefault(){
		//COMM Modbus 
		mbAddr = 1; 
		mbBaud = 3;
		mbParity = 0;
		mbDelay = 1;
		
		
		// DEV SETTING
		gs_currentMeasrementType = 0;
		gs_connection = 3;
		gs_fft = 0;
		gs_hpfFilter = 0;
		gs_reactivePowCalc = 0;
		gs_rs485switch = 0;
		gs_freqDetectioCH = 0;
		gs_voltageInputType = 0;
		gs_energySaving = 1;
		gs_efficiencyMeas = 1;
		gs_measType = 0;
		gs_integratorCondition = 0;
		gs_outputSwitchInitCond = 0;
		gs_filteredMeas = 0;
		gs_EnergyUnitFactor = 0;
	
		// PARAM SETTING
		ps_CTratio = 1;
		ps_CTdelay = 0;
		ps_VTratio = 1;
		ps_VTdelay = 0;
		ps_minVolatgeRipple = 0;
		ps_minCurrentRipple = 0;
		ps_minPowerRipple = 0;
		// The filters reset to 10 and 50; the RMS timing values reset to 1 for maximum and minimum
		// but to 0 for the mean.
		ps_DCFilter = 10;
		ps_ACFilter = 50;
		ps_Min4MaxDemand = 0;
		ps_PowThresholdExc = 0;
		ps_Sec4MaxRMS = 1;
		ps_Sec4MeanRMS = 0;
		ps_Sec4MinRMS = 1;
		
		//Alarms parameters
		a_FAILEEPROM = 0;
		a_PHASEREVERSAL = 0;
		a_I1OVERRANGE = 0;
		a_I1UNDERRANGE = 0;
		a_I2OVERRANGE = 0;
		a_I2UNDERRANGE = 0;
		a_I3OVERRANGE = 0;
		a_I3UNDERRANGE = 0;
		a_V1OVERRANGE = 0;
		a_V1UNDERRANGE = 0;
		a_V2OVERRANGE = 0;
		a_V2UNDERRANGE = 0;
		a_V3OVERRANGE = 0;
		a_V3UNDERRANGE = 0;
		a_AlarmHysteresis = 0;
		a_AlarmTripValue = 0;
		a_AlarmTripValue2 = 0;
		// Element 0 is rewritten before it is copied, because the public array may have been
		// changed since startup; the other entries are left as they are.
		alarmStatusReg[0] = 40359;
		a_AlarmRegisterStartAddress = alarmStatusReg[0];
		a_AlarmTresh_1 = 0; 
		a_AlarmTresh_2 = 0;
		qs_NominalStarVoltage = 230;
		qs_SAGpercLevel = 0.9f;
		qs_SWELLpercLevel = 1.1f;
		qs_InterruptionLevel = 0.1f;
		
	}
}
