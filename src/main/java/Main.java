/*
 * Starts the application: tries the Windows look and feel, loads the ini settings, then shows a
 * window on the Swing event thread and polls its flags every 100 ms.
 */
import java.awt.EventQueue;

import javax.swing.UIManager;

public class Main {
	private static MainThread mainThread;
	private static FacileApp fapp;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args){

		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) { }

		fapp = new FacileApp();

				fapp.loadAppIni();
				mainThread = new MainThread(fapp);

				while(true){
					EventQueue.invokeLater(mainThread);
					while (!mainThread.ended && !mainThread.changeLang){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							System.out.println("ERROR: "+e.getMessage());
							e.printStackTrace();
						}
					}

					if(mainThread.ended){
						System.exit(0);
						mainThread = null;
					}

					// On a language change, the flag is cleared and a fresh MainThread rebuilds
					// the window for the next loop pass.
					mainThread.changeLang = false;
					mainThread = new MainThread(fapp);	
				}



	}

}
