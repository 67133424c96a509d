/*
 * Builds a fixed-size panel with two large buttons that let the user choose how to reach the
 * device. One sends FacileEvUSB and the other sends FacileEvOffline to the EventsInterface handler
 * set through setEventHandler. The panel holds no other state, and the handler must be set before
 * either button is pressed.
 */
import java.awt.Color;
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

public class ConnectionTypeWnd extends JPanel {
	private EventsInterface ev_handler;
	
	/**
	 * Create the panel.
	 */
	public ConnectionTypeWnd() {
		setBounds(new Rectangle(0, 0, 775, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setLayout(null);
		
		JButton btnUSBConnection = new JButton(FacileParam.loadLanguage( "btnUSBConnection" ));
		btnUSBConnection.setFont(new Font("Tahoma", Font.BOLD, 18));
		// Reaches the handler by casting the button's parent to ConnectionTypeWnd. This works only
		// because the button is added directly to this panel.
		btnUSBConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((ConnectionTypeWnd)(((JButton)e.getSource()).getParent())).ev_handler.executeEvent(EventsEnum.FacileEvUSB);
			}
		});
		btnUSBConnection.setBounds(168, 104, 447, 96);
		add(btnUSBConnection);
		
		JButton btnManualConnection = new JButton(FacileParam.loadLanguage( "btnManualConnection" ));
		btnManualConnection.setFont(new Font("Tahoma", Font.BOLD, 18));
		
		// This button dispatches FacileEvOffline.
		btnManualConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((ConnectionTypeWnd)(((JButton)e.getSource()).getParent())).ev_handler.executeEvent(EventsEnum.FacileEvOffline);
			}
		});
		btnManualConnection.setBounds(168, 211, 447, 96);
		add(btnManualConnection);
		
		JLabel lblBackground = new JLabel(new ImageIcon(FacileParam.getApplicationLogo()));
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackground.setFont(new Font("Tahoma", Font.BOLD, 36));
		lblBackground.setBounds(0, 0, 775, 550);		
		lblBackground.setForeground(Color.WHITE);
		// Added last, so it is painted behind both buttons.
		add(lblBackground);

	}
	
	public void setEventHandler(EventsInterface evh){
		ev_handler = evh;
	}
}
