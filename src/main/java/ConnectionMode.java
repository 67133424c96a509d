/*
 * Builds a static, fixed-size panel that shows an instruction label and a picture from the
 * classpath resource /resources/qepowert.jpg over the application logo. It has no buttons, so the
 * handler stored by setEventHandler is kept but never called from this code.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class ConnectionMode extends JPanel {
	private FacileParam fpp;
	
	private EventsInterface ev_handler;
	
	/**
	 * Create the panel.
	 */
	public ConnectionMode() {
		setBounds(new Rectangle(0, 0, 774, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		// Absolute positioning: each label sits at its setBounds pixels.
		setLayout(null);
		
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(114, 72, 527, 261);
		add(lblNewLabel);
		
		JLabel lblImpostareIlDipswitch = new JLabel(FacileParam.loadLanguage( "lblImpostareIlDipswitch" ));
		lblImpostareIlDipswitch.setHorizontalTextPosition(SwingConstants.CENTER);
		lblImpostareIlDipswitch.setHorizontalAlignment(SwingConstants.CENTER);
		lblImpostareIlDipswitch.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblImpostareIlDipswitch.setBounds(114, 335, 546, 112);
		add(lblImpostareIlDipswitch);
		
		JLabel lblImage = new JLabel("");
		// getResource looks the image up on the classpath, so the panel depends on that file being
		// packaged under /resources.
		lblImage.setIcon(new ImageIcon(ConnectionMode.class.getResource("/resources/qepowert.jpg")));
		lblImage.setHorizontalAlignment(SwingConstants.CENTER);
		lblImage.setBounds(200, 60, 400, 270);
		add(lblImage);
		
		JLabel lblBackground = new JLabel(new ImageIcon(FacileParam.getApplicationLogo()));
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackground.setBounds(0, 0, 774, 550);
		lblBackground.setForeground(Color.WHITE);
		
		// Added last, so it has the highest index and is painted behind the earlier labels.
		add(lblBackground);
		
	}
	public void setEventHandler(EventsInterface evh){
		ev_handler = evh;
	}
}
