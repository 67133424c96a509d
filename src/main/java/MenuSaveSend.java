/*
 * Builds a panel of three buttons: save to file, send to device, and return to configuration
 * start. Each forwards one fixed EventsEnum value to the handler set by setEventHandler. The panel
 * performs none of these actions itself, and the handler must be set before any click. setOffline
 * lets the owner disable the device-dependent send button.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class MenuSaveSend extends JPanel {

	/**
	 * A Settings instance is created with each panel, as a field initializer that runs before the
	 * constructor body.
	 */
	Settings frmSettings = new Settings();
	private FacileParam fpp;
	private EventsInterface ev_handler;
	private JButton btnSaveFile;
	private JButton btnSendDev;
	private JButton btnGoCfgStart;
	private JLabel label;

	/**
	 * Create the panel.
	 */
	public MenuSaveSend() {

		setBounds(new Rectangle(0, 0, 774, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setLayout(null);

		btnSaveFile = new JButton(FacileParam.loadLanguage("btnSaveFile"));
		btnSaveFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Finding the page through the button's parent works only because each button is
				// added directly to this panel.
				MenuSaveSend page = (MenuSaveSend) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvSaveFile);				
			}
		});
		btnSaveFile.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnSaveFile.setFont(new Font("Tahoma", Font.BOLD, 18));
		// The buttons stack in a column at x = 222 with 11-pixel gaps: save at 94–170, send at
		// 181–266, back at 277–335.
		btnSaveFile.setBounds(222, 94, 330, 76);
		add(btnSaveFile);

		btnGoCfgStart = new JButton(FacileParam.loadLanguage("btnGoCfgStart"));
		btnGoCfgStart.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnGoCfgStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MenuSaveSend page = (MenuSaveSend) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvGoCfgStart);
			}
		});
		btnGoCfgStart.setHorizontalTextPosition(SwingConstants.CENTER);
		btnGoCfgStart.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnGoCfgStart.setBounds(222, 277, 330, 58);
		add(btnGoCfgStart);

		btnSendDev = new JButton(FacileParam.loadLanguage("btnSendDev"));
		btnSendDev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MenuSaveSend page = (MenuSaveSend) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvSendDev);
			}
		});
		btnSendDev.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnSendDev.setBounds(222, 181, 330, 85);
		add(btnSendDev);

	}

	public void setEventHandler(EventsInterface evh) {
		ev_handler = evh;
	}

	protected JButton getBtnSaveFile() {
		return btnSaveFile;
	}

	public JButton getBtnSendDev() {
		return btnSendDev;
	}

	public JButton getBtnGoCfgStart() {
		return btnGoCfgStart;
	}

	/**
	 * Only sending needs the device, so offline mode disables just that button.
	 */
	public void setOffline(boolean b) {
		if(b){
			btnSendDev.setEnabled(false);
		}else{
			btnSendDev.setEnabled(true);
		}
	}
}
