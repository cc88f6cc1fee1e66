package ui;

import game.InOutLevel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import resources.GetResources;

/**
 * Handles the setup of an in/out mode session and
 * immediately starts the corresponding game.</br></br>
 * 
 * The available game options should allow the user 
 * to start a default in/out mode game as well as 
 * selecting an in/out mode level to be played.
 *
 */

public class InOutMode extends JFrame{

	/**
	 * Timer settings are passed to the game frame only when a start button is pressed.
	 */
	static final long serialVersionUID = 18L;
	
	private String levelPath;
	
	private Boolean timer = false;
	private int totTime = 60;
	
	private JSpinner timeSpinner;
	private Object lastValueTimeSpinner = null;
	/**
	 * Constructor that creates a simple setup interface and starts the corresponding game.
	 */
	public InOutMode(){
		setTitle("Select a level");
		setResizable(false);
		setIconImage(GetResources.getAppIcon());

		// Try to detect which OS is used, set default OS look and feel
		boolean onMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
			
		setDefaultLookAndFeelDecorated(true);
		try {
			if(!onMac)
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			if(onMac){
				try{
					for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()){
						if("Nimbus".equals(info.getName())){
						    UIManager.setLookAndFeel(info.getClassName());
						    break;
						}
					}
				}
				catch (Exception e)
				{
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Close frame on exit
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Make component to fill space
		GridBagLayout bagLayout = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		
		setLayout(bagLayout);

		con.weightx = 0.01;
		con.weighty = 1;
		
		// Insert image
		con.gridy = 0;
		con.gridx = 0;
		con.insets = new Insets(50,50,50,50);
		con.gridwidth = 2;
		add(new JLabel(GetResources.getIcon("inOutIcon.png")),con);
		con.insets = new Insets(0,0,0,0);
		
		// Insert checkbox for toggling the use of a timer
		con.gridy++;
		JCheckBox checkbox = new JCheckBox("Use a timer with duration in seconds: ");
		// The spinner can be edited only while the timer checkbox is ticked.
		checkbox.addItemListener(e -> {
				timer = checkbox.isSelected();
				if(timer)
					timeSpinner.setEnabled(true);
				else
					timeSpinner.setEnabled(false);
		});
		add(checkbox,con);
		
		// Insert spinbox for how long timer is
		con.gridwidth = 1;
		con.gridx += 2;
		// Seconds from 1 to 10000 in steps of 1, starting at totTime (60).
		SpinnerNumberModel spinModel = new SpinnerNumberModel(totTime,1,10000,1);
		timeSpinner = new JSpinner(spinModel);
		timeSpinner.addChangeListener(e-> {
			try {
				timeSpinner.commitEdit();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// totTime is updated only when the value differs from the last one seen. Going through
			// Float accepts any numeric value type the model returns.
			if(!timeSpinner.getValue().equals(lastValueTimeSpinner) || lastValueTimeSpinner == null)
				totTime = (int)Float.parseFloat(timeSpinner.getValue().toString());
			
			lastValueTimeSpinner = timeSpinner.getValue();
		});
		timeSpinner.setEnabled(false);
		add(timeSpinner,con);
		
		// Insert label informing of entry field.
		con.gridx = 0;
		con.gridwidth = 1;
		con.gridy++;
		add(new JLabel(" Level file: "),con);
		
		con.gridx++;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 1;
		
		// Insert entry field
		JTextField levelField = new JTextField();
		levelField.setHorizontalAlignment(JTextField.LEADING);
		levelField.setColumns(1);
		// levelPath follows the field only when Enter is pressed; text typed without Enter is
		// ignored by the start button.
		levelField.addActionListener(e-> {
			levelPath = levelField.getText();
		});
		add(levelField,con);
		con.weightx = 0.01;
		
		con.gridx++;
		
		// Insert button for selecting the path to the level
		JButton selectFile = new JButton("Select File");
		selectFile.addActionListener(e -> {
			JFileChooser loadLevelPath = new JFileChooser();
			loadLevelPath.setMultiSelectionEnabled(false);
			loadLevelPath.setFileSelectionMode(JFileChooser.FILES_ONLY);
			loadLevelPath.setDialogType(JFileChooser.OPEN_DIALOG);
			loadLevelPath.setDialogTitle("Load InFin Level file");
			if (levelPath==null)
				loadLevelPath.setCurrentDirectory(new File(System.getProperty("user.dir")));
			else
				loadLevelPath.setCurrentDirectory(new File(levelPath));
			// Removing and re-adding the accept-all filter puts the .if filter first so it is the
			// default.
			loadLevelPath.removeChoosableFileFilter(loadLevelPath.getAcceptAllFileFilter());
				loadLevelPath.addChoosableFileFilter(new FileNameExtensionFilter("InFin Level files (*.if)", "if"));
				loadLevelPath.addChoosableFileFilter(loadLevelPath.getAcceptAllFileFilter());
			// A save dialog is shown so that a name of a not yet existing file can also be
			// entered; ".if" is appended when missing.
			if(loadLevelPath.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
				String filePath = loadLevelPath.getSelectedFile().getAbsolutePath();
				if(!filePath.toLowerCase().endsWith(".if")){
					filePath = filePath + ".if";
				}
				levelPath = filePath;
				levelField.setText(levelPath);
			}
		});
		add(selectFile,con);

		// Reset grid for button field
		con.gridx = 0;
		con.gridy++;
		con.gridwidth = 3;
		
		// Execute game
		JButton execute = new JButton("Start selected level");
		execute.addActionListener(e -> {
			// Only paths ending in ".if" are accepted, in any case, as the chooser accepts them.
			if(levelPath == null || levelPath.equals("") || !levelPath.toLowerCase().endsWith(".if")){
				JOptionPane.showMessageDialog(this, "The given path is not valid!", "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				new Frame(new InOutLevel(levelPath), timer, totTime);
				// This frame is disposed only after the game frame has been created.
				dispose();
			}
		});
		
		add(execute,con);
		
		con.gridx = 0;
		con.gridy++;
		con.gridwidth = 3;
		
		JButton startDefault = new JButton("Start default level");
		startDefault.addActionListener(e -> {
			new Frame(new InOutLevel(), timer, totTime);
			dispose();
		});
		
		add(startDefault,con);
		
		pack();
		setLocationRelativeTo(null);
		setVisible(true);

	}
}
