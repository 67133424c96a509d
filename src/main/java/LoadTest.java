/*
 * Builds a menu panel of four buttons, each forwarding one fixed EventsEnum value (load file, load
 * device, config default, test) to the EventsInterface handler injected through setEventHandler.
 * The panel performs none of these actions itself; it only turns clicks into events. Its owner can
 * switch the device-dependent buttons on or off through setOffline. setEventHandler must be called
 * before the first click, because every listener dereferences ev_handler.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class LoadTest extends JPanel {

	private FacileParam fpp;
	private EventsInterface ev_handler;
	private JButton btnLoadFile;
	private JButton btnLoadDev;
	private JButton btnCfgDefault;
	private JButton btnTest;

	/**
	 * Create the panel.
	 */
	public LoadTest() {

		setBounds(new Rectangle(0, 0, 775, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setLayout(null);

		btnLoadFile = new JButton(FacileParam.loadLanguage("btnLoadFile"));
		btnLoadFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The page is found through the button's parent rather than an outer-class
				// reference, so this cast holds only while the button is added directly to this
				// panel.
				LoadTest page = (LoadTest) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvLoadFile);				
			}
		});
		btnLoadFile.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnLoadFile.setFont(new Font("Tahoma", Font.BOLD, 18));
		// The width of 330 is centred in the 775-pixel panel, since (775 - 330) / 2 = 222.5, which
		// gives x = 222; all four buttons share this column.
		btnLoadFile.setBounds(222, 82, 330, 76);
		add(btnLoadFile);

		btnCfgDefault = new JButton(FacileParam.loadLanguage("btnCfgDefault"));
		btnCfgDefault.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnCfgDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LoadTest page = (LoadTest) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvCfgDefault);
			}
		});
		btnCfgDefault.setHorizontalTextPosition(SwingConstants.CENTER);
		btnCfgDefault.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnCfgDefault.setBounds(222, 238, 330, 58);
		add(btnCfgDefault);

		btnLoadDev = new JButton(FacileParam.loadLanguage("btnLoadDev"));
		btnLoadDev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LoadTest page = (LoadTest) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvLoadDev);
			}
		});
		btnLoadDev.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnLoadDev.setBounds(222, 169, 330, 58);
		add(btnLoadDev);

		btnTest = new JButton(FacileParam.loadLanguage("btnTest"));
		btnTest.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LoadTest page = (LoadTest) ((JButton) e.getSource()).getParent();
				page.ev_handler.executeEvent(EventsEnum.FacileEvTest);
			}
		});
		btnTest.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnTest.setBounds(222, 320, 330, 100);
		add(btnTest);
		
		// The logo label is added after the buttons, so it has the highest child index; Swing
		// paints higher indices first, which leaves the buttons drawn over the full-size
		// background.
		JLabel lblBackground = new JLabel(
				new ImageIcon(FacileParam.getApplicationLogo()));
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackground.setFont(new Font("Tahoma", Font.BOLD, 36));
		lblBackground.setBounds(0, 0, 775, 550);
		lblBackground.setForeground(Color.WHITE);
		add(lblBackground);
	}

	public void setEventHandler(EventsInterface evh) {
		ev_handler = evh;
	}

	protected JButton getBtnLoadFile() {
		return btnLoadFile;
	}

	/**
	 * Offline mode disables only loading from the device and testing; file loading and defaults
	 * stay usable.
	 */
	public void setOffline(boolean b) {
		if (b) {
			btnTest.setEnabled(false);
			btnLoadDev.setEnabled(false);
		} else {
			btnTest.setEnabled(true);
			btnLoadDev.setEnabled(true);
		}
	}

	public JButton getBtnLoadDev() {
		return btnLoadDev;
	}

	public JButton getBtnCfgDefault() {
		return btnCfgDefault;
	}

	public JButton getBtnTest() {
		return btnTest;
	}
	
	

}
