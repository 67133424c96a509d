/*
 * Shows a modal dialog with one numeric spinner, backed by either a Long or a Float model
 * depending on the constructor argument. A caller sets the range and text with setValore or
 * setValoreFloat, setPrecisione and setDescrizione, places the dialog with showCentered, then
 * calls setVisible(true). That call blocks until SET or the exit button hides the dialog.
 * Afterwards isOk says which button closed it, and getValore or getValoreFloat reads the committed
 * number.
 */
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class EditNum extends JDialog  {
	private JButton btnSET;
	private JButton btnEsci;
	private JLabel lblValore;
	/**
	 * Starts false. The SET button sets it to true and the exit button sets it back to false.
	 */
	private boolean ok;
	private JSpinner numValore;
	
	public EditNum(int typeValue) {
		setResizable(false);
		// Modal, so setVisible(true) does not return until setOK or setEsci hides the dialog.
		setModal(true);
		setTitle(FacileParam.loadLanguage( "wndEditValueTitle" ));
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(null);
		
		btnSET = new JButton(FacileParam.loadLanguage( "btnSETValue" ));
		btnSET.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setOK();
			}
		});
		btnSET.setEnabled(true);
		btnSET.setBounds(99, 198, 105, 52);
		getContentPane().add(btnSET);
		
		btnEsci = new JButton(FacileParam.loadLanguage( "btnEsciWnd" ));
		btnEsci.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEsci();
			}
		});
		btnEsci.setEnabled(true);
		btnEsci.setBounds(247, 198, 105, 52);
		getContentPane().add(btnEsci);		
		
		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
		dlcr.setHorizontalAlignment(DefaultListCellRenderer.CENTER);
		
		lblValore = new JLabel(FacileParam.loadLanguage( "lblValore" ));
		lblValore.setHorizontalAlignment(SwingConstants.CENTER);
		lblValore.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblValore.setBounds(10, 61, 424, 22);
		getContentPane().add(lblValore);
		
		// typeValue must be 0 (Long model) or 1 (Float model). Any other value leaves numValore
		// null, and the setup below fails.
		if(typeValue==0){
		//*********************************	
		//long
			Long val = 0L;
			Long min = Long.MIN_VALUE;
			Long max = Long.MAX_VALUE;
			Long step = 1L;

			// Covers the full Long range with step 1, so the arrows move by whole units and any
			// long can be typed.
			SpinnerNumberModel model = new SpinnerNumberModel(val, min, max, step);
			numValore = new JSpinner(model);
		}
		else if(typeValue==1){
		//*********************************
		//float
			// The model starts at 0 with no bounds and step 1.
			SpinnerNumberModel doubleModel = new SpinnerNumberModel(new Float(0), null, null, new Float(1));            
			numValore = new JSpinner(doubleModel);
		}
        numValore.setOpaque(false);
        numValore.setFont(new Font("Tahoma", Font.PLAIN, 18));
        numValore.setFocusTraversalKeysEnabled(false);
        numValore.setBounds(123, 113, 197, 28);
        getContentPane().add(numValore);
	}
	
	protected JButton getBtnSET() {
		return btnSET;
	}
	protected JButton getBtnEsci() {
		return btnEsci;
	}
	
	protected void setOK(){
		ok = true;
		setVisible(false);
	}
	protected void setEsci(){
		ok = false;
		setVisible(false);
	}
	
	public boolean isOk(){
		return ok;
	}
	public long getValore(){
		try {
			// Pushes the text still being typed into the model. If it does not parse, the
			// exception is printed and the previous model value is returned.
			numValore.commitEdit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The unboxing cast only works on a Long, so call this on dialogs built with typeValue 0.
		// A Float model throws ClassCastException here.
		return (long)numValore.getValue();
	}
	
	public float getValoreFloat(){
		try {
			numValore.commitEdit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Counterpart of getValore for typeValue 1: the model value must be a Float.
		return (float)numValore.getValue();
	}
	
	/**
	 * Opens the spinner at value. With infinite true, both bounds are removed.
	 */
	public void setValore(long value, long fmin, long fmax, boolean infinite){
		SpinnerNumberModel  mod = (SpinnerNumberModel )numValore.getModel();
		// The value is autoboxed to Long, which matches the typeValue 0 model.
		mod.setValue(value);
		if(!infinite){
			mod.setMinimum(new Long(fmin));
			mod.setMaximum(new Long(fmax));
		}
		else{
			mod.setMinimum(null);
			mod.setMaximum(null);
		}
	}
	public void setValoreFloat(float value, float fmin, float fmax, boolean infinite){
		SpinnerNumberModel  mod = (SpinnerNumberModel )numValore.getModel();
		mod.setValue(value);
		if(!infinite){
			mod.setMinimum(new Float(fmin));
			mod.setMaximum(new Float(fmax));	
		}
		else{
			mod.setMinimum(null);
			mod.setMaximum(null);
		}
	}	
	public void setPrecisione(int n){
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor) numValore.getEditor();
		DecimalFormat format = editor.getFormat();
		// Sets only the minimum number of fraction digits, so n=2 pads 3 to 3.00.
		format.setMinimumFractionDigits(n);
	}
	public void setDescrizione(String s){
		lblValore.setText(s);
	}
	public void showCentered(Rectangle r){
	    // Centres the dialog inside r. With r at (0,0) sized 800x600 and this 450x300 dialog, the
	    // location is (175,150).
	    setLocation(r.x + (r.width - getWidth()) / 2,
	                        r.y + (r.height - getHeight()) / 2);		
	}
	public JSpinner getNumValore() {
		return numValore;
	}
	public JLabel getLblValore() {
		return lblValore;
	}

}
