/*
 * Shows a small window for editing a manual bounding box that lives as public fields on the owning
 * Frame's draw pane. A checkbox toggles the mBB flag, and four spinners write x, y, width and
 * height straight into xMBB, yMBB, wMBB and hMBB, with a repaint of the owner after each change.
 * The draw pane is the only shared state, so the spinners pick up any edits made there whenever
 * the checkbox is toggled. Closing the window calls derefEframe on the owner and hands focus back
 * to it.
 */
package ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import resources.GetResources;

public class MBBFrame extends JFrame implements WindowListener{
	private Frame frame;
	/**
	 * Package-visible so the checkbox listener, created before these spinners are assigned, can
	 * reach them when it later runs.
	 */
	JSpinner spinnerx, spinnery, spinnerw, spinnerh;

	public MBBFrame(Frame frame){
		this.frame = frame;
		setAlwaysOnTop(false);
		setResizable(false);
		setTitle("Manual Bounding Box");
		setIconImage(GetResources.getAppIcon());
		boolean isOSX = System.getProperty("os.name").toLowerCase().startsWith("mac");
		setDefaultLookAndFeelDecorated(true);
		// Apply system native look and feel
		try {
			// Non-Mac systems get the native look and feel. On Mac, Nimbus is used if it is
			// installed, otherwise the current look and feel stays; the cross-platform one is
			// tried only if installing Nimbus throws.
			if(!isOSX) UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			if(isOSX){
				// Use nimbus look and feel on mac, cross platform l&f if that fails
				try {
					for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				        if ("Nimbus".equals(info.getName())) {
				            UIManager.setLookAndFeel(info.getClassName());
				            break;
				        }
				    }
				} catch (Exception e) {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}
			} 
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Tells the owner this window is gone and returns focus to it; this runs alongside the
		// no-op windowClosing registered further down.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.derefEframe();
				frame.requestFocus();
			}
		});

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();
		setLayout(layout);

		// Row 0 holds the checkbox across four columns, row 1 holds X and Y label/spinner pairs,
		// and row 2 holds Width and Height.
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 4;
		cons.insets = new Insets(0,0,0,0);

		JCheckBox enableMBB = new JCheckBox("Enable Manual Bounding Box");
		enableMBB.addActionListener(e -> {
			frame.getDrawPane().mBB = enableMBB.isSelected();
			// The box is seeded only when it is switched on with a zero width or height, e.g. a
			// painted bounds of (10, 20, 300, 150) becomes the box; a nonzero box keeps its
			// earlier values across toggles.
			if(frame.getDrawPane().mBB && (frame.getDrawPane().hMBB == 0 || frame.getDrawPane().wMBB == 0)){
				Rectangle rect = frame.getDrawPane().getBoundsPainted();
				frame.getDrawPane().xMBB = rect.getX();
				frame.getDrawPane().yMBB = rect.getY();
				frame.getDrawPane().wMBB = rect.getWidth();
				frame.getDrawPane().hMBB = rect.getHeight();
			}

			spinnerh.setEnabled(frame.getDrawPane().mBB);
			spinnerw.setEnabled(frame.getDrawPane().mBB);
			spinnery.setEnabled(frame.getDrawPane().mBB);
			spinnerx.setEnabled(frame.getDrawPane().mBB);

			// Setting spinner values fires their change listeners, which parse the values and
			// write them back into the same fields.
			spinnerh.setValue(frame.getDrawPane().hMBB);
			spinnerw.setValue(frame.getDrawPane().wMBB);
			spinnery.setValue(frame.getDrawPane().yMBB);
			spinnerx.setValue(frame.getDrawPane().xMBB);
			
			frame.repaint();
		});
		// setSelected fires no action event, so the listener above does not run here, before the
		// spinners exist.
		enableMBB.setSelected(frame.getDrawPane().mBB);
		add(enableMBB, cons);

		cons.gridy = 1;
		cons.gridwidth = 1;
		add(new JLabel("X: "), cons);

		cons.gridx++;
		spinnerx = new JSpinner();
		// The value is set before the listener is attached, so this initial copy does not write
		// back or repaint.
		spinnerx.setValue(frame.getDrawPane().xMBB);
		spinnerx.addChangeListener(e -> {
			// Going through toString accepts whatever Number type the spinner holds, e.g. Integer
			// 12 gives "12" and then 12.0f.
			frame.getDrawPane().xMBB = Float.parseFloat(spinnerx.getValue().toString());
			frame.repaint();
		});
		spinnerx.setEnabled(frame.getDrawPane().mBB);
		((DefaultEditor) spinnerx.getEditor()).getTextField().setColumns(6);
		add(spinnerx, cons);

		cons.gridx++;
		add(new JLabel("Y: "), cons);

		cons.gridx++;
		spinnery = new JSpinner();
		spinnery.setValue(frame.getDrawPane().yMBB);
		spinnery.addChangeListener(e -> {
			frame.getDrawPane().yMBB = Float.parseFloat(spinnery.getValue().toString());
			frame.repaint();
		});
		spinnery.setEnabled(frame.getDrawPane().mBB);
		((DefaultEditor) spinnery.getEditor()).getTextField().setColumns(6);
		add(spinnery, cons);

		cons.gridy = 2;
		cons.gridx = 0;
		cons.gridwidth = 1;
		add(new JLabel("Width: "), cons);

		cons.gridx++;
		spinnerw = new JSpinner();
		spinnerw.setValue(frame.getDrawPane().wMBB);
		spinnerw.addChangeListener(e -> {
			frame.getDrawPane().wMBB = Float.parseFloat(spinnerw.getValue().toString());
			frame.repaint();
		});
		spinnerw.setEnabled(frame.getDrawPane().mBB);
		((DefaultEditor) spinnerw.getEditor()).getTextField().setColumns(6);
		add(spinnerw, cons);

		cons.gridx++;
		add(new JLabel("Height: "), cons);

		cons.gridx++;
		spinnerh = new JSpinner();
		spinnerh.setValue(frame.getDrawPane().hMBB);
		spinnerh.addChangeListener(e -> {
			frame.getDrawPane().hMBB = Float.parseFloat(spinnerh.getValue().toString());
			frame.repaint();
		});
		spinnerh.setEnabled(frame.getDrawPane().mBB);
		((DefaultEditor) spinnerh.getEditor()).getTextField().setColumns(6);
		add(spinnerh, cons);

		pack();
		setLocationRelativeTo(null);
		// This second listener has only empty handlers; closing is handled by the adapter
		// registered earlier.
		addWindowListener(this);
		setVisible(true);
		requestFocusInWindow();
	}



	/** Unused WindowListener Methods */
	public void windowClosing(WindowEvent evt) { }
	public void windowClosed(WindowEvent evt) { }
	public void windowOpened(WindowEvent evt) { }
	public void windowIconified(WindowEvent evt) { }
	public void windowDeiconified(WindowEvent evt) { }
	public void windowActivated(WindowEvent evt) { }
	public void windowDeactivated(WindowEvent evt) { }
}
