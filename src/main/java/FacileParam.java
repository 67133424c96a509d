/*
 * Holds device settings as public instance fields, and language and firmware state as static
 * fields. The setIni methods turn text into the mb fields, validateParam pulls out-of-range mb
 * values back to defaults, and setFactoryDefault resets every instance setting. The static helpers
 * resolve paths against the working directory to find the logo file and the language files there.
 * loadLanguage reads the selected language file to translate a UI key, falling back to the key
 * itself.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class FacileParam {
	public int mbAddr;
	public int mbBaud;
	public int mbParity;
	public int mbDelay;
	public int energySaving;
	public int measChannel;
	public int PT100meas;
	public int PT100WireType;
	public int outputType;
	public int outputMeasRetrans;
	public int FFTrepres;
	public int THDcalc;
	public int tempSensor;
	public int measType;
	public int digitalOutput;
	public float transdRatio;
	public float minimumCurrentStartup;
	public int filtDC;
	public int numOfZX;
	public int secMeanRMS;
	public int secMaxRMS;
	public int secMinRMS;
	public int secMeanDC;
	public int secMaxDC;
	public int secMinDC;
	public int secMeanAC;
	public int secMaxAC;
	public int secMinAC;
	public float SteinHart_A;
	public float SteinHart_B;
	public float SteinHart_C;
	public float Istart;
	public int Outstart;
	public float Istop;
	public int Outstop;
	public static int FW_version = -1;
	public static String MachineID_versionName ="";
	public static int MachineID_version = 0;
	public static String Machine_Title ="";
	public static String langFilePath = "";
	/**
	 * Null until setLanguage runs; if it is still null, loadLanguage sets it to EN.
	 */
	public static String selectedLang;
	
    public String getIniMBaddr() {
		return Integer.toString(mbAddr);
	}
	public void setIniMBaddr(String mbAddr) {
		// Text that does not parse as an int is ignored and the previous value is kept; the same
		// holds for the other setIni setters.
		try{
			this.mbAddr = Integer.parseInt(mbAddr);
		}catch (Exception f){}		
	}
	public String getIniMBbaud() {
		return Integer.toString(mbBaud);
	}
	public void setIniMBbaud(String mbBaud) {
		try{
			this.mbBaud = Integer.parseInt(mbBaud);
		}catch (Exception f){}		
	}
	public String getIniMBparity() {
		return Integer.toString(mbParity);
	}
	public void setIniMBparity(String mbParity) {
		try{
			this.mbParity = Integer.parseInt(mbParity);
		}catch (Exception f){}	
	}
	public String getIniMBdelay() {
		return Integer.toString(mbDelay);
	}
	public void setIniMBdelay(String mbDelay) {
		try{
			this.mbDelay = Integer.parseInt(mbDelay);
		}catch (Exception f){}			
	}
	
	/**
	 * Ranges kept: mbAddr 1 to 252 (else 1), mbBaud 0 to 7 (else 3), mbParity 0 to 2 (else 0),
	 * mbDelay 1 to 65535 (else 1). The fallbacks match setFactoryDefault.
	 */
	public void validateParam(){
		if(mbAddr < 1 || mbAddr > 252)
			this.mbAddr = 1;
		if(mbBaud<0||mbBaud>7)
			this.mbBaud=3;
		if(mbParity<0||mbParity>2)
			this.mbParity=0;
		if(mbDelay<1||mbDelay>65535)
			this.mbDelay=1;	
	}
	public void setFactoryDefault(){
		this.mbAddr = 1;
		this.mbBaud = 3;
		this.mbParity = 0;
		this.mbDelay = 1;
		this.energySaving = 0;
		this.measChannel = 0;
		this.PT100meas = 1;
		this.PT100WireType = 0;
		this.outputType = 1;
		this.outputMeasRetrans = 0;
		this.FFTrepres = 0;
		this.THDcalc = 0;
		this.tempSensor = 1;
		this.measType = 0;
		this.digitalOutput = 0;
		this.transdRatio = 1;
		this.filtDC = 10;
		this.numOfZX = 50;
		this.secMeanAC = 0;
		this.secMaxAC = 0;
		this.secMinAC = 0;
		this.secMeanRMS = 0;
		this.secMaxRMS = 0;
		this.secMinRMS = 0;
		this.secMeanDC = 0;
		this.secMaxDC = 0;
		this.secMinDC = 0;
		this.Istart = 0;
		this.Outstart = 4000;
		this.Istop = 5;
		this.Outstop = 20000;
		this.SteinHart_A = 0;
		this.SteinHart_B = 0;
		this.SteinHart_C = 0;
		this.minimumCurrentStartup = 0;

	}
	
	/**
	 * Zero-pads each of the first three entries to four digits, so {1, 23, 456} gives " File Tar :
	 * 000100230456". Values above 9999 widen their field, and an array shorter than three throws.
	 */
	public static String getFileTar(int[] v){
		String s=" File Tar : ";
		s += String.format("%04d",v[0]);
		s += String.format("%04d",v[1]);
		s += String.format("%04d",v[2]);
		return s;
	}
	
	public static String getApplicationStartUpPath(){
		String retPath="";
		try {
			// Resolves the process working directory, not the jar location. On failure the result
			// stays the empty string.
			retPath = new File(".").getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retPath;
	}
	
	public static String getApplicationLogo(){
		return getApplicationStartUpPath()+"/applogo.png";
	}
	
	public static String loadLanguage( String propertyName ){

	    Properties p = new Properties();      
	    try {

	         // try to load from file
	         
	         if (selectedLang == null) {
	        	 selectedLang = "EN"; 
	         }
	         // The file is reopened and parsed on every call, with no caching. The lowercase
	         // extension is tried first, then the uppercase one.
	         String tempPath = getApplicationStartUpPath()+"/"+selectedLang+".lng";
	         if (!new File(tempPath).exists()) {
	        	 tempPath = getApplicationStartUpPath()+"/"+selectedLang+".LNG";
	         }
	         try (FileInputStream in = new FileInputStream(tempPath)) {
	        	 p.load( in );
	         }
	         // A missing file or key ends in the catch, which then gives the key itself.
	         return p.getProperty( propertyName ).toString();
	       }
	    catch( Exception e ) {
	       System.out.println(e);
	       return p.getProperty( propertyName, propertyName );
	    } 

	}
	
	public static ArrayList<HashMap<String,String>> getLanguageFileList(){
		ArrayList<HashMap<String,String>> languageList = new ArrayList<HashMap<String,String>>();
		
		File home = new File(getApplicationStartUpPath()+"/");
		// Accepts files ending in .lng or .LNG only; a mixed-case name like .Lng is not matched by
		// FileExtensionFilter.
		if(home.listFiles(new FileExtensionFilter()).length > 0){
			for(File file: home.listFiles(new FileExtensionFilter())){
				HashMap<String,String> lang = new HashMap<String,String>();
				// Drops the four-character extension, so EN.lng gives EN.
				lang.put("language", file.getName().substring(0, file.getName().length()-4));
				lang.put("languagePath", file.getPath());
				languageList.add(lang);
			}
		}
		return languageList;
	}
	
	public static void setLanguage(String strLang){
		selectedLang = strLang;
	}
	
	static class FileExtensionFilter implements FilenameFilter {
		  public boolean accept(File dir, String name) {
		   if (name.endsWith(".lng") || name.endsWith(".LNG")) {
		    return true;
		   } else {
		    return false;
		   }
		  }
	}	

}
