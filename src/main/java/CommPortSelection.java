/*
 * Builds a fixed-size Swing panel where the user picks a serial port from a combo box and starts a
 * connection. The two buttons do no work themselves. Each forwards an EventsEnum value to the
 * handler given through setEventHandler, so the owner must call that before any button is clicked.
 * The owner fills the list with setSerialPorts and reads the choice with getSelectedComPort.
 * lblConnectionStatus is public so outside code can write status text into it.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class CommPortSelection extends JPanel {
	private FacileParam fpp;
	private EventsInterface ev_handler;
	private JComboBox cmbCommPort;
	public JLabel lblConnectionStatus;
	
	/**
	 * Create the panel.
	 */
	public CommPortSelection() {
		setBounds(new Rectangle(0, 0, 775, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		// A null layout means every child is placed by its setBounds rectangle, in pixels, and
		// nothing resizes with the panel.
		setLayout(null);
		
		JButton btnStartConnectionDevice = new JButton(FacileParam.loadLanguage( "btnStartConnectionDevice" ));
		btnStartConnectionDevice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The listener reaches the handler by casting the button's parent to CommPortSelection.
		// That only holds while the button is added straight to this panel; moving it into a
		// nested container would break the cast.
		btnStartConnectionDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((CommPortSelection)(((JButton)e.getSource()).getParent())).ev_handler.executeEvent(EventsEnum.StartConnManually);
			}
		});
		btnStartConnectionDevice.setHorizontalTextPosition(SwingConstants.CENTER);
		btnStartConnectionDevice.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnStartConnectionDevice.setBounds(262, 265, 249, 112);
		add(btnStartConnectionDevice);
		
		cmbCommPort = new JComboBox();
		cmbCommPort.setAutoscrolls(true);
		cmbCommPort.setFont(new Font("Tahoma", Font.BOLD, 20));
		cmbCommPort.setBounds(106, 134, 419, 52);
		add(cmbCommPort);
		
		JLabel lblPorteSerialiDisponibili = new JLabel(FacileParam.loadLanguage("lblPorteSerialiDisponibili"));
		lblPorteSerialiDisponibili.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblPorteSerialiDisponibili.setBounds(177, 106, 269, 22);
		add(lblPorteSerialiDisponibili);
		
		JButton btnAggiorna = new JButton(FacileParam.loadLanguage("btnAggiorna"));
		// Uses the same parent-cast dispatch as the connect button, but sends UpdateCommPorts
		// instead.
		btnAggiorna.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((CommPortSelection)(((JButton)e.getSource()).getParent())).ev_handler.executeEvent(EventsEnum.UpdateCommPorts);
			}
		});
		btnAggiorna.setHorizontalTextPosition(SwingConstants.CENTER);
		btnAggiorna.setFont(new Font("Tahoma", Font.BOLD, 18));
		btnAggiorna.setBounds(535, 134, 133, 52);
		add(btnAggiorna);
		
		
		JLabel lblBackground = new JLabel(new ImageIcon(FacileParam.getApplicationLogo()));
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackground.setBounds(0, 0, 774, 550);		
		lblBackground.setBackground(Color.WHITE);
		lblBackground.setForeground(Color.WHITE);
		
		// Added after the controls, so it gets a higher index and Swing paints it beneath them,
		// making this full-panel logo the backdrop.
		add(lblBackground);
		
		// Hidden at start and public so the connection logic can set its text and show it under
		// the connect button. Added at index 0, so it is painted above the logo.
		lblConnectionStatus = new JLabel("Connection Status");
		lblConnectionStatus.setVisible(false);
		lblConnectionStatus.setBounds(262, 388, 249, 14);
		add(lblConnectionStatus, 0);
		

	}
	public void setEventHandler(EventsInterface evh){
		ev_handler = evh;
	}
	protected JComboBox getCmbCommPort() {
		return cmbCommPort;
	}
	public void setSerialPorts(String[] coms){
		// Clears first, so repeated calls replace the list rather than append to it. An empty
		// array leaves the combo empty, and a null array throws.
		cmbCommPort.removeAllItems();
		for(int i=0; i<coms.length;i++)
			cmbCommPort.addItem(coms[i]);
	}
	public String getSelectedComPort(){
		// Returns null when the combo has no items, so callers must check before using the result
		// as a port name.
		return (String)cmbCommPort.getSelectedItem();
	}
}
