/*
 * Keeps the serial-port and Modbus settings for one meter connection, saves and restores
 * instrument parameters between a properties file and the static Params fields, and stores the
 * chosen language in a small ini file. The Modbus RTU master side builds each request frame with a
 * CRC-16 and writes it through the jssc SerialPort held in coms. It then polls for the reply,
 * checks the reply's address, exception bit and CRC, and decodes big-endian 16-bit registers.
 * comName, comBaud and comParity must be set before modbus_open, and the port must be open before
 * any read or write. checkConnected opens the port, probes registers 0 and 1, and closes the port
 * again. The conversion helpers split floats and longs into 16-bit register words and join them
 * back.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import java.util.prefs.Preferences;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * One instance owns a single port object, coms, and every Modbus call writes to it and then polls
 * it before returning, so requests made through one instance run one after another.
 */
public class FacileApp 
{
    /*
    allowed languages
    */
    public FacileLangEnum lang; //selected language
    public FacileParam param = new FacileParam(); //app params
   
    
    public PagesEnum ultimaPagina; //name of last loaded panel/frame
    public boolean ultimaPaginaValida; //indica se l'ultima pagina ? ancora valida
    
    /**
     * checkConnected clears this before each probe.
     */
    public boolean isOffline;
    
    /**
     * modbus_open builds the SerialPort from this name, so it must be set before opening.
     */
    public String comName; //selected com name
    
    /**
     * Null until the first modbus_open; each open closes any port still open here and replaces it
     * with a new SerialPort.
     */
    public SerialPort coms; //modbus port
    /**
     * An index into bauds, not a rate: 3 selects 9600. saveCfg copies Params.mbBaud into it.
     */
    public int comBaud;               //baud
    /**
     * An index into paritys: 0 is none, 1 is odd, 2 is even, the same order getParityString uses.
     */
    public int comParity;             //parity
    /**
     * Read only by getStopBitsString; modbus_open always opens with one stop bit.
     */
    public int comStopBits; //always 1
    /**
     * Goes into byte 0 of every request, and byte 0 of every reply must match it.
     */
    public  int modbusAddr; //address for modbus meters
    /**
     * Milliseconds modbus_send_request waits for the first reply byte; modbus_setTimeout resets it
     * to 1000 on each open.
     */
    public int modbusTmo;           //timeout
    public int qiDelay; //hw delay for RS485
    /**
     * checkConnected sets it to the low byte of register 1; it stays -1 until a device answers.
     */
    public int fw_read = -1; //firmware read from instrument in holding register 1
    /**
     * Indexed by comBaud: index 0 gives 1200 baud and index 7 gives 115200.
     */
    public int bauds[] = {1200,2400,4800,9600,19200,38400,57600,115200};
    /**
     * Indexed by comParity; the order must stay in step with getParityString.
     */
    private int paritys[] = {SerialPort.PARITY_NONE,SerialPort.PARITY_ODD,SerialPort.PARITY_EVEN};
    
    
    
    
    
    /**
     * Fields keep their defaults: lang is null until loadAppIni, coms is null, comBaud 0 means
     * 1200 baud, comParity 0 means no parity and modbusTmo is 0 until a port is opened.
     */
    public FacileApp()
    {
       //do nothing
    }
    
    /*
    ENGLISH names of config file fields
    */
    private String appName = "FACILE-APP-";
    
    
    private String iniKeyLang ="LANG";
    //INI keys nome dei campi del file ini
    private String iniKeymbAddr="MBAddres";
    /**
     * saveCfg writes the communication settings under these keys and loadCfg reads them back.
     * These strings are the file format, so renaming one makes loadCfg fail on files saved
     * earlier.
     */
    private String iniKeymbBaud="MBBaudrate";
    private String iniKeymbParity="MBParity";
    private String iniKeymbDelay="MBDelay";
    
    /**
     * Key names for the general, parameter and alarm settings. As with the communication keys,
     * each exact string is part of the saved file format.
     */
    public static String ini_gs_currentMeasrementType="CURRENTMEASUREMENTTYPE";
    public static String ini_gs_reactivePowCalc="REACTIVEPOWCALC";
    public static String ini_gs_rs485switch="RS485SWITCH";
    public static String ini_gs_freqDetectioCH="FREQDETECTIONCH";
    public static String ini_gs_voltageInputType="VOLTAGEINPUTTYPE";
    public static String ini_gs_energySaving="ENERGYSAVING";
    public static String ini_gs_measType="MEASTYPE";
    public static String ini_gs_integratorCondition="INTEGRATORCONDITION";
    public static String ini_gs_outputSwitchInitCond="OUTPUTSWITCHCONDITION";
    public static String ini_gs_filteredMeas="FILTEREDMEAS";
    public static String ini_gs_EnergyUnitFactor="ENERGYUNITFACTOR";
    
    public static String ini_ps_CTratio="CTRATIO";
    public static String ini_ps_CTdelay="CTDELAY";
    public static String ini_ps_VTratio="VTRATIO";
    public static String ini_ps_VTdelay="VTDELAY";
    public static String ini_ps_minVolatgeRipple="MINVOLTAGERIPPLE";
    public static String ini_ps_minCurrentRipple="MINCURRENTRIPPLE";
    public static String ini_ps_minPowerRipple="MINPOWERRIPPLE";
    public static String ini_ps_DCFilter="DCFILTER";
    public static String ini_ps_ACFilter="ACFILTER";
    public static String ini_ps_MAXDemand="MINUTEMAXDEMAND";
    public static String ini_ps_POWERTHEXC="POWERTRESHOLDEXC";
    public static String ini_ps_SECFORMEAN="SECFORMEAN";
    
    public static String ini_ps_SECFORMAX="SECFORMAX";
    public static String ini_ps_SECFORMINRMS="SECFORMINRMS";
    public static String ini_a_FAILEEPROM="FAILEEPROM";
    public static String ini_a_PHASEREVERSAL="PHASEREVERSAL";
    public static String ini_a_I1OVERRANGE="I1OVERRANGE";
    public static String ini_a_I1UNDERRANGE="I1UNDERRANGE";
    public static String ini_a_I2OVERRANGE="I2OVERRANGE";
    public static String ini_a_I2UNDERRANGE="I2UNDERRANGE";
    public static String ini_a_I3OVERRANGE="I3OVERRANGE";
    public static String ini_a_I3UNDERRANGE="I3UNDERRANGE";
    public static String ini_a_V1OVERRANGE="V1OVERRANGE";
    public static String ini_a_V1UNDERRANGE="V1UNDERRANGE";
    public static String ini_a_V2OVERRANGE="V2OVERRANGE";
    public static String ini_a_V2UNDERRANGE="V2UNDERRANGE";
    public static String ini_a_V3OVERRANGE="V3OVERRAGE";
    public static String ini_a_V3UNDERRANGE="V3UNDERRANGE";
    public static String ini_a_AlarmRegisterStartAddress="ALARAMREGISTERSTARTADDRESS";
    public static String ini_a_AlarmTripValue="ALARMTRIPVALUE";
    public static String ini_a_AlarmTripValue2="ALARMTRIPVALUE2";
    public static String ini_a_AlarmHysteresis="ALARAMHYSTERESIS";
    public static String ini_a_AlarmTresh_1="ALARMTRESH1";
    public static String ini_a_AlarmTresh_2="ALARMTRESH2";
    
    /************ app parameter, modbus e hw e qi***************************/
    public boolean saveCfg(String filename) 
      {
         // Copies the listed communication, general, parameter and alarm values from the static
         // Params fields into a Properties table and writes it to filename. Any failure, such as
         // an unwritable path, is printed and reported as false.
         try
          { 
          Properties p = new Properties();
          p.setProperty(iniKeymbAddr,String.valueOf(Params.mbAddr));
          p.setProperty(iniKeymbBaud,String.valueOf(Params.mbBaud));
          p.setProperty(iniKeymbDelay,String.valueOf(Params.mbDelay));
          p.setProperty(iniKeymbParity,String.valueOf(Params.mbParity));
          //modbus
          this.comBaud=Params.mbBaud;
          // Along with the baud copy just above, this pushes the saved baud index and address into
          // the live fields, so the next modbus_open and the next request use them. Parity and
          // delay are not copied.
          this.modbusAddr=Params.mbAddr;
      
          p.setProperty(ini_gs_currentMeasrementType,String.valueOf(Params.gs_currentMeasrementType));
          p.setProperty(ini_gs_reactivePowCalc,String.valueOf(Params.gs_reactivePowCalc));
          p.setProperty(ini_gs_rs485switch,String.valueOf(Params.gs_rs485switch));
          p.setProperty(ini_gs_freqDetectioCH,String.valueOf(Params.gs_freqDetectioCH));
          p.setProperty(ini_gs_voltageInputType,String.valueOf(Params.gs_voltageInputType));
          p.setProperty(ini_gs_energySaving,String.valueOf(Params.gs_energySaving));
          p.setProperty(ini_gs_measType,String.valueOf(Params.gs_measType));
          p.setProperty(ini_gs_integratorCondition,String.valueOf(Params.gs_integratorCondition));  
          p.setProperty(ini_gs_outputSwitchInitCond,String.valueOf(Params.gs_outputSwitchInitCond)); 
          p.setProperty(ini_gs_filteredMeas,String.valueOf(Params.gs_filteredMeas)); 
          p.setProperty(ini_gs_EnergyUnitFactor,String.valueOf(Params.gs_EnergyUnitFactor)); 
      
          p.setProperty(ini_ps_CTratio,String.valueOf(Params.ps_CTratio)); 
          p.setProperty(ini_ps_CTdelay,String.valueOf(Params.ps_CTdelay)); 
          p.setProperty(ini_ps_VTratio,String.valueOf(Params.ps_VTratio));
          p.setProperty(ini_ps_VTdelay,String.valueOf(Params.ps_VTdelay));
          p.setProperty(ini_ps_minVolatgeRipple,String.valueOf(Params.ps_minVolatgeRipple)); 
          p.setProperty(ini_ps_minCurrentRipple,String.valueOf(Params.ps_minCurrentRipple)); 
          p.setProperty(ini_ps_minPowerRipple,String.valueOf(Params.ps_minPowerRipple)); 
          p.setProperty(ini_ps_DCFilter,String.valueOf(Params.ps_DCFilter)); 
          p.setProperty(ini_ps_ACFilter,String.valueOf(Params.ps_ACFilter)); 
          p.setProperty(ini_ps_MAXDemand,String.valueOf(Params.ps_Min4MaxDemand));
          p.setProperty(ini_ps_POWERTHEXC,String.valueOf(Params.ps_PowThresholdExc));
          p.setProperty(ini_ps_SECFORMEAN,String.valueOf(Params.ps_Sec4MeanRMS));
          p.setProperty(ini_ps_SECFORMAX,String.valueOf(Params.ps_Sec4MaxRMS));
          p.setProperty(ini_ps_SECFORMINRMS,String.valueOf(Params.ps_Sec4MinRMS));
          
          p.setProperty(ini_a_FAILEEPROM,String.valueOf(Params.a_FAILEEPROM)); 
          p.setProperty(ini_a_I1OVERRANGE,String.valueOf(Params.a_I1OVERRANGE)); 
          p.setProperty(ini_a_I1UNDERRANGE,String.valueOf(Params.a_I1UNDERRANGE)); 
          p.setProperty(ini_a_V1OVERRANGE,String.valueOf(Params.a_V1OVERRANGE));
          p.setProperty(ini_a_V1UNDERRANGE,String.valueOf(Params.a_V1UNDERRANGE)); 
          p.setProperty(ini_a_AlarmRegisterStartAddress,String.valueOf(Params.a_AlarmRegisterStartAddress)); 
          p.setProperty(ini_a_AlarmTripValue,String.valueOf(Params.a_AlarmTripValue)); 
          p.setProperty(ini_a_AlarmTripValue2,String.valueOf(Params.a_AlarmTripValue2)); 
          p.setProperty(ini_a_AlarmHysteresis,String.valueOf(Params.a_AlarmHysteresis)); 
          p.setProperty(ini_a_AlarmTresh_1,String.valueOf(Params.a_AlarmTresh_1)); 
          p.setProperty(ini_a_AlarmTresh_2,String.valueOf(Params.a_AlarmTresh_2));
      
          // Properties writes a timestamp comment.
          try (FileOutputStream out = new FileOutputStream(filename)) {
              // Properties writes keys in no fixed order. try-with-resources closes the stream
              // even when store throws.
              p.store(out,"");
          }
          return true;
          }
         catch (Exception ex)
          {
              System.out.println(ex.getMessage());
              return false;
          }
      }
      
      public boolean loadCfg(String filename)
      {
      // Parses each key back into Params, the reverse of saveCfg. A missing key yields null, and
      // Integer.valueOf or Float.valueOf then throws, as does malformed text. The catch returns
      // false, but fields assigned before the failing key keep their new values, so a load can be
      // partial. Unlike saveCfg, this does not copy anything into comBaud or modbusAddr.
      try 
       {  
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(filename)) {
            p.load(in);
        }
        Params.mbAddr = Integer.valueOf(p.getProperty(iniKeymbAddr));
        Params.mbBaud = Integer.valueOf(p.getProperty(iniKeymbBaud));
        Params.mbDelay = Integer.valueOf(p.getProperty(iniKeymbDelay));
        Params.mbParity = Integer.valueOf(p.getProperty(iniKeymbParity));
       
     
        Params.gs_currentMeasrementType=Integer.valueOf(p.getProperty(ini_gs_currentMeasrementType));
        Params.gs_reactivePowCalc=Integer.valueOf(p.getProperty(ini_gs_reactivePowCalc));
        Params.gs_rs485switch=Integer.valueOf(p.getProperty(ini_gs_rs485switch));
        Params.gs_freqDetectioCH=Integer.valueOf(p.getProperty(ini_gs_freqDetectioCH));
        Params.gs_voltageInputType=Integer.valueOf(p.getProperty(ini_gs_voltageInputType));
        Params.gs_energySaving=Integer.valueOf(p.getProperty(ini_gs_energySaving));
        Params.gs_measType=Integer.valueOf(p.getProperty(ini_gs_measType));
        Params.gs_integratorCondition=Integer.valueOf(p.getProperty(ini_gs_integratorCondition));
        Params.gs_outputSwitchInitCond=Integer.valueOf(p.getProperty(ini_gs_outputSwitchInitCond));
        Params.gs_filteredMeas=Integer.valueOf(p.getProperty(ini_gs_filteredMeas));
        Params.gs_EnergyUnitFactor=Integer.valueOf(p.getProperty(ini_gs_EnergyUnitFactor));
        
        
        // String.valueOf(float) in saveCfg prints a value that Float.valueOf reads back to the
        // same float.
        Params.ps_CTratio=Float.valueOf(p.getProperty(ini_ps_CTratio));
        Params.ps_CTdelay=Float.valueOf(p.getProperty(ini_ps_CTdelay));
        Params.ps_VTratio=Float.valueOf(p.getProperty(ini_ps_VTratio));
        Params.ps_VTdelay=Float.valueOf(p.getProperty(ini_ps_VTdelay));
        Params.ps_minVolatgeRipple=Float.valueOf(p.getProperty(ini_ps_minVolatgeRipple));
        Params.ps_minCurrentRipple=Float.valueOf(p.getProperty(ini_ps_minCurrentRipple));
        Params.ps_minPowerRipple=Float.valueOf(p.getProperty(ini_ps_minPowerRipple));
        // Integer.valueOf rejects text such as "5.0", so these keys must hold whole numbers.
        Params.ps_DCFilter=Integer.valueOf(p.getProperty(ini_ps_DCFilter));
        Params.ps_ACFilter=Integer.valueOf(p.getProperty(ini_ps_ACFilter));
        Params.ps_Min4MaxDemand=Integer.valueOf(p.getProperty(ini_ps_MAXDemand));
        Params.ps_PowThresholdExc=Integer.valueOf(p.getProperty(ini_ps_POWERTHEXC));
        Params.ps_Sec4MeanRMS=Integer.valueOf(p.getProperty(ini_ps_SECFORMEAN));
        Params.ps_Sec4MaxRMS=Integer.valueOf(p.getProperty(ini_ps_SECFORMAX));
        Params.ps_Sec4MinRMS=Integer.valueOf(p.getProperty(ini_ps_SECFORMINRMS));
        
        Params.a_FAILEEPROM=Integer.valueOf(p.getProperty(ini_a_FAILEEPROM));
        Params.a_I1OVERRANGE=Integer.valueOf(p.getProperty(ini_a_I1OVERRANGE));
        Params.a_I1UNDERRANGE=Integer.valueOf(p.getProperty(ini_a_I1UNDERRANGE));
        Params.a_V1OVERRANGE=Integer.valueOf(p.getProperty(ini_a_V1OVERRANGE));
        Params.a_V1UNDERRANGE=Integer.valueOf(p.getProperty(ini_a_V1UNDERRANGE));
        
        Params.a_AlarmRegisterStartAddress=Integer.valueOf(p.getProperty(ini_a_AlarmRegisterStartAddress));
        Params.a_AlarmTripValue=Float.valueOf(p.getProperty(ini_a_AlarmTripValue));
        Params.a_AlarmTripValue2=Float.valueOf(p.getProperty(ini_a_AlarmTripValue2));
        Params.a_AlarmHysteresis=Float.valueOf(p.getProperty(ini_a_AlarmHysteresis));
        Params.a_AlarmTresh_1=Integer.valueOf(p.getProperty(ini_a_AlarmTresh_1));
        Params.a_AlarmTresh_2=Integer.valueOf(p.getProperty(ini_a_AlarmTresh_2));

        return true;
        }
        
        catch (Exception ex)
        {
         System.out.println(ex.getLocalizedMessage());
         return false;
        }
      }
    
    
    public void loadAppIni()
    {
    // Reads all of 036.ini in the start-up directory and passes the text to
    // FacileParam.setLanguage. Any read failure, including a missing file, is silently ignored.
    Preferences prefs=Preferences.userRoot();
    String p = FacileParam.getApplicationStartUpPath(); //yield application directory
    File f2 = new File(p, "036.ini"); //open the ini file in the app directory
    String content = "";
    // Set before the read, so it still holds when the file is missing or unreadable.
    this.lang=FacileLangEnum.FacileLangEN; //default language is english
    try
    {
     FileReader reader = new FileReader(f2); //open the file
     char[] chars = new char[(int) f2.length()];
     reader.read(chars); //read the content
     content = new String(chars);
     reader.close();
     FacileParam.setLanguage(content); //parse
    }
    catch (Exception ex)
    {
    
    }
    // Runs even after a failed read, so a missing file is created holding the current language
    // code or "EN".
    this.saveAppIni();
}
    
  public void saveAppIni()
   {
    // Overwrites 036.ini with nothing but the language code. A null selection is replaced by "EN",
    // and that value is also stored back into FacileParam.selectedLang. Write errors are ignored.
    String p=FacileParam.getApplicationStartUpPath(); //directory
    File f2 = new File(p,"036.ini"); //ini file path
    try
    {
     FileWriter writer = new FileWriter(f2);
     if(FacileParam.selectedLang==null)
        FacileParam.selectedLang="EN";
     writer.write(FacileParam.selectedLang.toString()); //content is simply the language

     writer.close();
    }
    catch (Exception ex)
    {

    }
    }
  
    
    
    protected String[] facileGetCommPorts()
    {
    // Names of the serial ports jssc can see; the array is empty when none are found.
    return SerialPortList.getPortNames();
    }
        

    public boolean checkConnected(String com)//ritorna true se il modbus ? collegato
    {
    // Opens the port with the current settings and reads registers 0 and 1. Register 0 is taken as
    // the machine ID, and register 1 holds the hardware version in its high byte and the firmware
    // version in its low byte. Only IDs 36 and 37 return true. The port is closed again on every
    // path.
    this.comName=com;
    this.isOffline = false;
    boolean connStatus= false;
    // When opening fails, no read is made and the method returns false.
    if (this.modbus_open() == true) //first try to open the selected com
     {
       //try to read device registers
      int[] rsp=this.modbus_read_holding_register(0,2); //read 2 registers from 0 - device type
         if (rsp!=null) //is a conunication - we read a device with modbus
         {
            this.modbus_close();
            // Example: register 1 = 613 gives hw 613/256 = 2 and fw 613%256 = 101, which the lines
            // below turn into "FW: 1.0.1". fw is one byte, so its first digit is 0 to 2.
            int _hw=rsp[1] / 256; //hardware ver.
            int _fw=rsp[1] % 256; //FW ver.
            System.out.println("HW ver.:"+_hw);
            System.out.println("FW ver.:"+_fw);
            int _firmwareVer1=_fw / 100; //fx.xx
            int _firmwareVer2=(_fw %100)/10; //fx.xx
            int _firmwareVer3=(_fw %100)%10;//fx.xx
            // These are updated on any valid reply, even one whose ID is then refused.
            Params.machineID=rsp[0];
            Params.appFirmware=String.format("FW: %d.%d.%d", _firmwareVer1,_firmwareVer2,_firmwareVer3);
            this.fw_read=_fw;
            if((rsp[0]==36) || (rsp[0]==37)) //is our?! meters - this is also our rs485 paramter check
                {
                connStatus=true;
                }
            else connStatus=false; //not counter detected
         }
         else
         {this.modbus_close();
          connStatus=false;}
     
        }
       
          // modbus_close swallows every exception, so closing a port that is already closed, or
          // that never opened, is harmless here.
          this.modbus_close();
    return connStatus;
    
    }
    
    public String getStopBitsString()
   {
    // Any value other than 0 shows "2". This is only a label, because the port is always opened
    // with one stop bit.
    if (this.comStopBits==0) return "1"; //now we use only 1 stop bit
      else
       return "2";
       
   }
   /* **************************MODBUS UTILITIES*************************/
    private byte [] CRC_16(byte[]pbytModbus)
    {
        // The Modbus RTU CRC: it starts at 0xFFFF, uses the reflected polynomial 0xA001, and runs
        // over every byte except the last two. Those two are the CRC's own slot, so the argument
        // must be the full frame, CRC bytes included.
        int intI;
        int intJ;
        byte temp;
        byte[] crc = new byte[2];
        boolean blnBit;
        int intLength;
        int lngCRC;
        int lngGenerator;
        intLength = pbytModbus.length - 2;
        lngCRC = 0xFFFF;
        lngGenerator = 0xA001;
        for (intI = 0; intI < intLength; intI ++)
        {
            temp = pbytModbus[intI];
            // The mask stops sign extension: byte 0x81 is -127, and without & 0xff it would XOR as
            // 0xFFFFFF81 and corrupt the upper bits.
            lngCRC = lngCRC ^ (temp & 0xff);

            for (intJ = 0; intJ < 8; intJ++)
            {
                if ((lngCRC & 0x0001) != 0) blnBit = true; else blnBit = false;
                // Example of one step: 0xFFFF ^ 0x01 = 0xFFFE has bit 0 clear, so it only shifts
                // to 0x7FFF with no XOR.
                lngCRC = lngCRC >>> 1; //shift right by one bit
                if (blnBit) {lngCRC = lngCRC ^ lngGenerator;}
            }
        }
        // Low byte first, the order in which Modbus RTU sends the CRC. lngCRC never exceeds
        // 0xFFFF, so shifting it right by 8 leaves the high byte.
        crc[0] = (byte)(lngCRC & 0xff);
        crc[1] = (byte)(lngCRC >> 8);
        return crc;
    }

    private void add_CRC_16(byte[] pbytModbus)
    {
        int intLength; //as integer

        intLength = pbytModbus.length - 2; //CRC goes into the last two bytes
        byte [] crc = CRC_16(pbytModbus);
        // The low-then-high order here must match the order Check_CRC compares in.
        pbytModbus[intLength++] = crc[0]; //low
        pbytModbus[intLength] = crc[1]; //hig
    }

    private boolean Check_CRC(byte[] pbytModbus)
    {
        // Needs at least two bytes, or the indexes below go negative; modbus_check_valid_rsp only
        // calls it for replies longer than 4 bytes.
        byte[] crc = CRC_16(pbytModbus);
        if ((crc[0] == pbytModbus[pbytModbus.length - 2]) && (crc[1] == pbytModbus[pbytModbus.length-1])) return true;
        else return false;
    }

    private byte intToByte(int v)
    {
        byte b;
        if(v> 127) {b = (byte)v; b = (byte)(b + 256);}
        else{b = (byte)v;}
        return b;
    }
    /**************************READ  HOLDING REGISTERS*******************/
    private byte[] Read_Holding_Registers(int addr, int startRegister, int nRegister)
    {
        // Frame: address, function 3, start register high and low, count high (always 0), count
        // low, then CRC. nRegs must fit in one byte. Example: address 1, start 0, count 2 gives 01
        // 03 00 00 00 02 followed by the CRC.
        byte [] bytMessaggio = new byte[8];
        bytMessaggio[0] = (byte)(addr & 0xff);
        bytMessaggio[1] = 0x03;
        bytMessaggio[2] = (byte)((startRegister >> 8) & 0xff);
        bytMessaggio[3] = (byte)(startRegister & 0xff);
        bytMessaggio[4] = 0x00;
        bytMessaggio[5] = (byte)nRegister;
        add_CRC_16(bytMessaggio);
        return bytMessaggio;
    }

    /**************************WRITES*************************************/
    private byte[] Write_Single_Register(int addr, int Register, int Value)
    {
        // Function 6 with the value big-endian. Only the low 16 bits of Value are sent, so -1 goes
        // out as FF FF.
        byte [] bytMessaggio = new byte[8];
        bytMessaggio[0] = (byte)(addr & 0xff);
        bytMessaggio[1] = 6;
        bytMessaggio[2] = (byte)((Register >> 8) & 0xff);
        bytMessaggio[3] = (byte)(Register & 0xff);
        bytMessaggio[4] = (byte)((Value >> 8) & 0xff);
        bytMessaggio[5] = (byte)(Value & 0xff);
        add_CRC_16(bytMessaggio);
        return bytMessaggio;
    }

    private byte[] Write_Multiple_Register(int addr, int startRegister, int[] values)
    {
        // 9 + 2n bytes: 7 header bytes (address, function 0x10, two for start, two for count, one
        // byte count), 2n data bytes and 2 CRC bytes. For n = 2 the frame is 13 bytes. The byte
        // count is 2n cast to a byte, so it holds only for n up to 127.
        byte [] bytMessaggio = new byte[9 + (values.length * 2)];
        bytMessaggio[0] = (byte)(addr & 0xff);
        bytMessaggio[1] = 0x10;
        bytMessaggio[2] = (byte)((startRegister >> 8) & 0xff);
        bytMessaggio[3] = (byte)(startRegister & 0xff);
        bytMessaggio[4] = (byte)((values.length >> 8) & 0xff);
        bytMessaggio[5] = (byte)(values.length & 0xff);
        bytMessaggio[6] = (byte)(values.length * 2);
        for(int i=0; i<values.length;i++)
        {
            bytMessaggio[7 + i*2] = (byte)((values[i] >> 8) & 0xff);
            bytMessaggio[8 + i*2] = (byte)(values[i] & 0xff);
        }
        add_CRC_16(bytMessaggio);
        return bytMessaggio;
    }
    
    private byte[] l_Write_Multiple_Register(int addr, int startRegister, long[] values)
    {
        // The same frame as Write_Multiple_Register, but only the low 16 bits of each long are
        // sent, so a 64-bit value must first be split into four words, for example with
        // long_to_modbus.
        byte [] bytMessaggio = new byte[9 + (values.length * 2)];
        bytMessaggio[0] = (byte)(addr & 0xff);
        bytMessaggio[1] = 0x10;
        bytMessaggio[2] = (byte)((startRegister >> 8) & 0xff);
        bytMessaggio[3] = (byte)(startRegister & 0xff);
        bytMessaggio[4] = (byte)((values.length >> 8) & 0xff);
        bytMessaggio[5] = (byte)(values.length & 0xff);
        bytMessaggio[6] = (byte)(values.length * 2);
        for(int i=0; i<values.length;i++)
        {
            bytMessaggio[7 + i*2] = (byte)((values[i] >> 8) & 0xff);
            bytMessaggio[8 + i*2] = (byte)(values[i] & 0xff);
        }
        add_CRC_16(bytMessaggio);
        return bytMessaggio;
    }
    
    
    
    /*
    modbus OPEN
     */
    public boolean modbus_open() 
    {
        try 
       {
       // A port still open from an earlier call is purged and closed first, so the same name can
       // be reopened with new settings.
       if ((this.coms!=null) && (this.coms.isOpened())) //check if com is already opened
           {
             this.coms.purgePort(SerialPort.PURGE_TXABORT);
             this.coms.purgePort(SerialPort.PURGE_RXABORT);
             this.coms.closePort();
           }
        this.coms=new SerialPort(comName);
        this.coms.openPort(); //open the port
        // Example: comBaud 4 and comParity 2 open at 19200 baud, 8 data bits, even parity.
        this.coms.setParams(this.bauds[comBaud],SerialPort.DATABITS_8,SerialPort.STOPBITS_1,this.paritys[comParity]); //8 bits, 1 stop bit, selected parity
        this.coms.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        // Resets modbusTmo to 1000 on every open.
        this.modbus_setTimeout();
        return true;
         }
        catch (Exception ex)
           {
            System.out.println("MODBUS-PORT error: "+ex.getMessage());
            // Frees a port that opened but then failed in setParams, so the next attempt can open
            // the name again.
            this.modbus_close();
            try
                {
                this.coms.closePort();
                }
            catch (SerialPortException ex1)
                {
                ex1.printStackTrace();
                }
            ex.printStackTrace();
            return false;
           }
}

    public void modbus_close()
    {
    // Aborts pending transmit and receive, then closes. Every exception is swallowed, including a
    // null coms or a port already closed, so any number of calls is allowed.
    try
     {
      this.coms.purgePort(SerialPort.PURGE_TXABORT);
      this.coms.purgePort(SerialPort.PURGE_RXABORT);
      this.coms.closePort();
     }
    catch (Exception ex)
    { }
    }


    private byte[] modbus_send_request(byte[] req,int tmo)
    {
        int nonarrivato;
        int lunghezza=0;
        byte []rsp= new byte[1024];
        byte []rsp2= new byte[1024];
        byte [] rspf = null;
        int l;
        int i,j, tmocnt;
    try {

            // Writes the whole frame, then polls every 50 ms. Received bytes pile up in rsp, and
            // the first empty poll after any data ends the reply. Before the first byte, each
            // empty poll adds 50 to tmocnt until it reaches tmo: with tmo 1000 that is 20 empty
            // polls, about one second. The result is null when nothing arrived or an exception
            // occurred.
            this.coms.writeBytes(req);

         nonarrivato=1;
         tmocnt=0; //timeout counter
         lunghezza=0;

while (nonarrivato==1) {
        // A pause of a whole poll interval inside one reply ends the read early, leaving the rest
        // in the port buffer.
        Thread.sleep(50);
        rsp2 = this.coms.readBytes(); //get the data
        if(rsp2 != null)
            l=rsp2.length;
            else
            l=0;
        if (l>0) //data arrived
            {
            tmocnt=0; //reset timeout counter
            for (i=0,j=lunghezza; i<l; i++,j++)
                {
                if (j<1024)
                    rsp[j]=rsp2[i];
                }
            // Counts every byte received, even those past the 1024th, which are not stored.
            lunghezza=j;
            }
        else
            {
            if (lunghezza>0)
            //stop because of ?space? delay in the data stream
            nonarrivato=0;
            else
            {
            //no
            tmocnt+=50;
            // With tmo 0 the read gives up at the first empty poll, after about 50 ms.
            if (tmocnt>=tmo)
                nonarrivato=0;
            }
        }
}
    // Copies out exactly the bytes received, so callers can use rsp.length as the frame length.
    if (lunghezza>0){ rspf = new byte[lunghezza];
                   for(i=0;i<lunghezza;i++)
                   {
                   rspf[i] = rsp[i];
                   }
                   return rspf; }
                   else
                   return rspf;
         }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    private boolean modbus_check_valid_rsp(byte[]rsp,int addr) //check slave replies
    {
        // Needs more than 4 bytes, a first byte equal to the low byte of addr, a clear exception
        // bit and a matching CRC. rsp must not be null, and every caller checks that first.
        int len = rsp.length;
        if(len>4)
        {
            // Modbus exception replies, where the function code has its high bit set, are refused.
            if(rsp[0]==(byte)addr && (rsp[1] & 0x80) == 0){
                if(Check_CRC(rsp))
                    return true;
            }
        }
        return false;
    }




    public int[] modbus_read_holding_register(int startReg, int nRegs)
    {
        byte [] rsp = null;
        int[] rhr_rsp = null;
        // Sends a function 3 request for nRegs registers and returns them as unsigned values from
        // 0 to 65535, or null on no reply or a bad reply. The port must already be open.
        byte[] req=Read_Holding_Registers(this.modbusAddr,startReg,nRegs);
        rsp = modbus_send_request(req,this.modbusTmo);
        if (rsp != null)
        {
            // A full reply has a 3-byte header, 2 bytes per register and a 2-byte CRC. For nRegs =
            // 2 that is at least 9 bytes: 01 03 04 h0 l0 h1 l1 plus the CRC.
            if (modbus_check_valid_rsp(rsp,this.modbusAddr) && rsp.length >= 5 + nRegs * 2)
            {
                rhr_rsp = new int[nRegs];

                // Data starts at byte 3, after address, function and byte count; each register is
                // sent big-endian. A reply shorter than nRegs registers is refused above.
                for (int i=0;i<nRegs;i++) rhr_rsp[i] = (rsp[3 + (i*2)] & 0xff) * 256 + (rsp[4 + (i*2)] & 0xff);
                return rhr_rsp;
            }
            else return null;
        }
        return null;

    }
    
    public long[] l_modbus_read_holding_register(int startReg, int nRegs)
    {
        byte [] rsp = null;
        long[] rhr_rsp = null;
        // Decodes exactly like modbus_read_holding_register, but into longs so the words can be
        // fed to modbus_to_long(long[], int).
        byte[] req=Read_Holding_Registers(this.modbusAddr,startReg,nRegs);
        rsp = modbus_send_request(req,this.modbusTmo);
        if (rsp != null)
        {
            if (modbus_check_valid_rsp(rsp,this.modbusAddr) && rsp.length >= 5 + nRegs * 2)
            {
                rhr_rsp = new long[nRegs];

                for (int i=0;i<nRegs;i++) rhr_rsp[i] = (rsp[3 + (i*2)] & 0xff) * 256 + (rsp[4 + (i*2)] & 0xff);
                return rhr_rsp;
            }
            else return null;
        }
        return null;

    }
    
    
/** reads the second register of the reply as a single value, -1 on failure **/
public int modbus_read_holding_register_single_value(int startReg, int nRegs)
{
    // With i fixed at 1, this returns bytes 5 and 6 of the reply, the second register when nRegs
    // is at least 2. Example: the reply 01 03 04 00 0A 01 2C plus CRC gives 0x012C = 300. Register
    // values never go below 0, so -1 cannot be confused with data.
    int i=1;
    byte [] rsp = null;
    byte[] req=Read_Holding_Registers(this.modbusAddr,startReg,nRegs);
    rsp = this.modbus_send_request(req,this.modbusTmo);
    if (rsp != null)
        {
        if (modbus_check_valid_rsp(rsp,this.modbusAddr) && rsp.length >= 5 + nRegs * 2)
            {
            return (rsp[3+(i*2)] & 0xff) * 256 + (rsp[4+(i*2)] & 0xff) ;
            }
        else return -1;
        }
    return -1;
}

/** normal read as long with harmonics**/
public long[] modbus_read_holding_register_with_harmonics(int startReg, int nRegs)
{
    byte [] rsp = null;
    long[] rhr_rsp = null;
    // Decoded word for word like l_modbus_read_holding_register; modbus_to_long(long[], int) then
    // joins four entries, most significant first.
    byte[] req=Read_Holding_Registers(this.modbusAddr,startReg,nRegs);
    rsp = this.modbus_send_request(req,this.modbusTmo);
    if (rsp != null)
        {
        if (modbus_check_valid_rsp(rsp,this.modbusAddr) && rsp.length >= 5 + nRegs * 2)
            {
            rhr_rsp = new long[nRegs];
            for (int i=0;i<nRegs;i++) rhr_rsp[i] = (rsp[3+(i*2)] & 0xff) * 256 + (rsp[4+(i*2)] & 0xff) ;
            return rhr_rsp;
            }
        else return null;
        }
    return null;
}
    /*---------WRITE*/
    public byte[] modbus_write_single_register(int startReg, int value)
    {
        byte [] rsp = null;
        // Returns the raw validated reply frame rather than a status. Null means no reply, a wrong
        // address, an exception reply or a bad CRC.
        byte[] req=Write_Single_Register(this.modbusAddr,startReg,value);
        rsp= modbus_send_request(req,this.modbusTmo);
        if (rsp != null)
        {
            if (modbus_check_valid_rsp(rsp,this.modbusAddr))
                {

                    return rsp;
                }
        }
        return null;
    }

    public byte[] modbus_write_multiple_register(int startReg, int[] values)
    {
        byte [] rsp = null;
        // Same result rules as modbus_write_single_register, for function 0x10 with int words.
        byte[] req=Write_Multiple_Register(this.modbusAddr,startReg,values);
        rsp= modbus_send_request(req,this.modbusTmo);
        if (rsp != null)
        {
            if (modbus_check_valid_rsp(rsp,this.modbusAddr))
                {

                return rsp;
                }
        }
        return null;
    }
    
    public byte[] l_modbus_write_multiple_register(int startReg, long[] values)
    {
        byte [] rsp = null;
        // Same as modbus_write_multiple_register, but each long contributes only its low 16 bits.
        byte[] req=l_Write_Multiple_Register(this.modbusAddr,startReg,values);
        rsp= modbus_send_request(req,this.modbusTmo);
        if (rsp != null)
        {
            if (modbus_check_valid_rsp(rsp,this.modbusAddr))
                {

                return rsp;
                }
        }
        return null;
    }

    /**
     * A running total across all calls, never reset.
     */
    int totalDataL = 0;
    public void sendDataToSerialPort(byte[] data) {
        // Raw bytes with no framing or CRC, one write per byte. A byte that fails is printed, and
        // the loop goes on with the next one.
        for(int i=0; i<data.length;i++)
        {
            try {
                this.coms.writeByte(data[i]);
                totalDataL++;
                System.out.println("Total data L = " + totalDataL);
            } catch (SerialPortException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendStringSerialPort(String nachricht)
    {
    System.out.println("Sende: " + nachricht);
    try
    {
        // Reads at once without waiting, so a reply still on the line is not shown.
        this.coms.writeString(nachricht);
        System.out.println("Read: " + this.coms.readString());

    }
    catch (SerialPortException e)
    {
        e.printStackTrace();
    }
    }

    public void readData()
    {
        try
        {
        // Polls every 100 ms until at least one byte is buffered, prints what is there and
        // returns. With no data it loops until the sleep is interrupted, and that exception is
        // printed and ends the method.
        while (true)
            {
            int buffer = this.coms.getInputBufferBytesCount();
            if (buffer > 0)
                {
                 String s = this.coms.readString();
                 System.out.print(s);

                 break;
                }
            Thread.sleep(100);
            }

        }
        catch (Exception ex)
        {
            System.out.println(ex);
        }
    }



    // ************** CONVERSION Stuff ***********************************************
    public void float_to_modbus_msw(int[]buf,int pos,float f)
    {
    int bits = Float.floatToIntBits(f);//get integer info
    // High word first. Example: 1.0f has bits 0x3F800000, giving buf[pos] = 0x3F80 and buf[pos+1]
    // = 0. >>> keeps a negative float's high word in 0 to 65535, so -1.0f gives 0xBF80.
    buf[pos] = (bits&0xffff0000) >>> 16;
    buf[pos+1] = (bits&0x0000ffff) ;
    }

    public void float_to_modbus_lsw(int[]buf,int pos,float f)
    {
    int bits = Float.floatToIntBits(f);//get integer info
    // The same words, but swapped: for 1.0f, buf[pos] = 0 and buf[pos+1] = 0x3F80.
    buf[pos+1] = (bits&0xffff0000) >>> 16;
    buf[pos] = (bits&0x0000ffff) ;
    }

    public void long_to_modbus(long[]buf,int pos,long l)
    {
    // Least significant word first: 0x0001000200030004 gives buf[pos..pos+3] = 4, 3, 2, 1. The
    // mask after each arithmetic shift keeps negative longs within 16 bits.
    buf[pos] = l&0x000000000000ffffL;//reverse because of the register type
    buf[pos+1] = (l>>16)&0x000000000000ffffL;
    buf[pos+2] = (l>>32)&0x000000000000ffffL;
    buf[pos+3] = (l>>48)&0x000000000000ffffL;
    }

    public long modbus_to_long(long[]buf,int pos)//parse long as with harmonics
    {
    // Reads buf[pos] as the most significant word, so {1, 2, 3, 4} gives 0x0001000200030004. This
    // is the reverse of the layout long_to_modbus writes; modbus_to_long(int[], int) reads that
    // layout.
    return (buf[pos]&0xffff) << 48 | (buf[pos+1]&0xffff) << 32 | (buf[pos+2]&0xffff) << 16 | (buf[pos+3]&0xffff);
    }

    public float modbus_msw_to_float(int[]buf,int pos)
    {
    // Reverses float_to_modbus_msw: 0x3F80 and 0 give 1.0f. Both entries must be unsigned 16-bit
    // values, because a negative low word would carry sign bits through the addition.
    int bits = 0x00000000;
    bits = buf[pos]<<16;
    bits+=buf[pos+1];
    return Float.intBitsToFloat(bits);
    }

    public float modbus_lsw_to_float(int[]buf,int pos)
    {
    // Reverses float_to_modbus_lsw, with the high word taken from buf[pos+1].
    int bits = 0x00000000;
    bits = buf[pos+1]<<16;
    bits+=buf[pos];
    return Float.intBitsToFloat(bits);
    }

    public long modbus_to_long(int[]buf,int pos)//parse long
    {
    // Reads the layout long_to_modbus writes, with buf[pos] least significant. Each word is masked
    // with a long constant first, so it is widened before shifting; an int shifted by 48 would
    // really shift by only 16.
    return (buf[pos+3]&0x000000000000ffffL) << 48 | (buf[pos+2]&0x000000000000ffffL) << 32 | (buf[pos+1]&0x000000000000ffffL) << 16 | (buf[pos]&0x000000000000ffffL);
    }

    public long modbus_to_long_32(int[]buf,int pos)//parse long 32 bit
    {
    // Two words with the low word first, joined without sign extension: {0x5678, 0x1234} gives
    // 0x12345678, and the result stays within 0 to 4294967295.
    return (buf[pos+1]&0x000000000000ffffL) << 16 | (buf[pos]&0x000000000000ffffL);
    }

    public int uint16_to_sint16(int u) //converts negative integer from modbus to simply short signed integer
    {
         int s;
         // Reinterprets a register as a signed value: 65535 gives -1, 32768 gives -32768, and
         // 32767 stays the same.
         if(u > 32767) {s = (u - 65536);} //32767
         else{s = u;}
         return s;
    }

    public int sint16_to_uint16(int s)
    {
         int u;
         // The reverse: -1 gives 65535 and -32768 gives 32768; non-negative values pass through
         // unchanged.
         if(s < 0){u = (s + 65536);}
         else{u = s;}
         return u;
    }

    public int float_to_int(float f)
    {
    // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2. NaN gives 0, and values beyond
    // the int range clamp to its limits.
    return Math.round(f);
    }


    /**
     * A jssc listener that only prints events: for RXCHAR, the event value jssc reports, and for
     * CTS or DSR, whether the line is on (value 1) or off.
     */
    static class SerialPortReader implements SerialPortEventListener {

        public void serialEvent(SerialPortEvent event) {
            if(event.isRXCHAR()){//If data is available
                System.out.println(String.format("%d", event.getEventValue()));
            }
            else if(event.isCTS()){//If CTS line has changed state
                if(event.getEventValue() == 1){//If line is ON
                    System.out.println("CTS - ON");
                }
                else {
                    System.out.println("CTS - OFF");
                }
            }
            else if(event.isDSR()){///If DSR line has changed state
                if(event.getEventValue() == 1){//If line is ON
                    System.out.println("DSR - ON");
                }
                else {
                    System.out.println("DSR - OFF");
                }
            }
        }
    }

    private void modbus_setTimeout()
       {
       // Fixed at 1000 ms and called from every modbus_open, so a value put into modbusTmo before
       // opening is overwritten.
       this.modbusTmo=1000; //medium time
       }

    public String getBaudString()
    {
    // Prints the rate, not the index: comBaud 3 gives "9600".
    return String.format("%d", this.bauds[this.comBaud]);
    }

    public String getParityString()
    {
        // Any value other than 0 or 1 reads as even, matching index 2 of paritys.
        if (this.comParity==0) return "NO PARITY";
            else
        if (this.comParity==1) return "ODD PARITY";
            else
        return "EVEN PARITY";
    }

    public String getDelayString()
    {
    return String.format("%d", this.qiDelay);
    }
    
    public static int[] reverse1DArray(int[] nums) {

        // Builds a new array and leaves nums unchanged: {1, 2, 3} gives {3, 2, 1}, and an empty
        // array gives an empty array.
        int[] numsReturn = new int[nums.length];

        int count = nums.length - 1;
        for (int num : nums) {
            numsReturn[count] = num;
            count--;
        }

        return numsReturn;

    }

}
