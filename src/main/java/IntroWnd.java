/*
 * Builds a fixed 775 by 550 panel with a black border whose only child is a full-size label
 * showing the application logo pinned to the top-left corner. It stores an event handler passed in
 * from outside but never raises events itself.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class IntroWnd extends JPanel {

	private EventsInterface ev_handler;

	/**
	 * Create the panel.
	 */
	public IntroWnd() {

		setBounds(new Rectangle(0, 0, 775, 550));
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setLayout(null);

		JLabel lblBackground = new JLabel(
				new ImageIcon(FacileParam.getApplicationLogo()));
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setHorizontalAlignment(SwingConstants.LEFT);
		lblBackground.setFont(new Font("Tahoma", Font.BOLD, 36));
		lblBackground.setBounds(0, 0, 775, 550);
		lblBackground.setBackground(Color.WHITE);
		lblBackground.setForeground(Color.WHITE);
		add(lblBackground);

	}

	public void setEventHandler(EventsInterface evh) {
		ev_handler = evh;
	}
}
