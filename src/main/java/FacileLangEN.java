/*
 * Shows a modal dialog that lists the language files found in the working directory and lets the
 * user pick one. The combo shows each file name without its extension, which is the form
 * loadLanguage adds .lng or .LNG back to, so a choice maps straight to its file. SET stores the
 * choice in the shared static FacileParam.selectedLang and calls saveAppIni on a new FacileApp
 * before hiding. The exit button just hides the dialog, and isOk tells the caller which button
 * closed it.
 */
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/*
 * Language selection dialog
 */

public class FacileLangEN extends JDialog {
	private JButton btnSET;
	private JButton btnEsci;
	private JComboBox cmbLang;
	private JLabel lblLingueDisponibili;
	private boolean ok;
	
	public FacileLangEN() {
		setResizable(false);
		// Modal, so the caller's setVisible(true) blocks until SET or exit hides the dialog.
		setModal(true);
		setTitle(FacileParam.loadLanguage( "lngWndTitle" ));
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(null);
		
		btnSET = new JButton(FacileParam.loadLanguage( "btnSetLng" ));
		btnSET.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setOK();
			}
		});
		btnSET.setEnabled(true);
		btnSET.setBounds(99, 198, 105, 52);
		getContentPane().add(btnSET);
		
		btnEsci = new JButton(FacileParam.loadLanguage( "btnExitLng" ));
		btnEsci.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEsci();
			}
		});
		btnEsci.setEnabled(true);
		btnEsci.setBounds(247, 198, 105, 52);
		getContentPane().add(btnEsci);
		
		ArrayList<HashMap<String, String>>listFiles = FacileParam.getLanguageFileList();
		// One slot per file. A slot stays null if the file name has no dot after its first
		// character, which with the extension filter only happens for a name that is exactly .lng
		// or .LNG.
		String[] array = new String[listFiles.size()];
		for(int i=0; i<array.length;i++){
			File f = new File(listFiles.get(i).get("languagePath"));
			String fileName = f.getName();
		    int pos = fileName.lastIndexOf(".");
		    if (pos > 0) {
		        // For example, IT.lng gives IT.
		        fileName = fileName.substring(0, pos);
		        array[i] = fileName;

		    }
		}
		
		cmbLang = new JComboBox(array);
		cmbLang.setFont(new Font("Tahoma", Font.BOLD, 20));
		cmbLang.setAutoscrolls(true);
		cmbLang.setBounds(31, 89, 372, 52);
		
		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
		dlcr.setHorizontalAlignment(DefaultListCellRenderer.CENTER);
		cmbLang.setRenderer(dlcr);
		
		getContentPane().add(cmbLang);
		
		lblLingueDisponibili = new JLabel(FacileParam.loadLanguage( "lblLingueDisponibili" ));
		lblLingueDisponibili.setHorizontalAlignment(SwingConstants.CENTER);
		lblLingueDisponibili.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblLingueDisponibili.setBounds(82, 61, 269, 22);
		getContentPane().add(lblLingueDisponibili);
		
	}	
	
	protected JButton getBtnSET() {
		return btnSET;
	}
	protected JButton getBtnEsci() {
		return btnEsci;
	}
	protected JComboBox getCmbLang() {
		return cmbLang;
	}
	protected JLabel getLblLingueDisponibili() {
		return lblLingueDisponibili;
	}
	protected void setOK(){
		String x = (String) getCmbLang().getSelectedItem();
		System.out.println(x.toString());
		// Only later loadLanguage calls read the new file; text already set on open windows keeps
		// the old language.
		FacileParam.setLanguage(x.toString());
		FacileApp fapp = new FacileApp();
		fapp.saveAppIni();
		ok = true;
		setVisible(false);
	}
	protected void setEsci(){
		ok = false;
		setVisible(false);
	}
	
	public FacileLangEnum getLang(){
		return FacileLangEnum.FacileLangIT;
	}
	
	public boolean isOk(){
		return ok;
	}
	public void showCentered(Rectangle r){
	    setLocation(r.x + (r.width - getWidth()) / 2,
	                        r.y + (r.height - getHeight()) / 2);		
	}
}
