package ui;

import game.Presets;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * TileSelectTabbed defines a class that represents a tabbed menu
 * for the content of the currently loaded models
 
 */
public class TileSelectTabbed extends JPanel{
	
	static final long serialVersionUID = 5L;
	
	private Frame mainFrame;
	
	//List of currently used names
	private ArrayList<String> usedNames = new ArrayList<String>();
	
	//Map of names which map new -> old
	private HashMap<String, String> changedNames = new HashMap<String, String>();
	
	private String selected;

	/**
	 * Initializes a TileSelect Menu based on the given Frame
	 * @param mainFrame
	 */
	public TileSelectTabbed(Frame mainFrame){
		super();
		setBackground(UIManager.getColor("Menu.background"));
		setOpaque(true);
		this.mainFrame = mainFrame;
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	}
	
	/**
	 * update() rebuilds the tabs for the currently loaded models and reselects the current one
	 */
	public void update(){
		Component[] components = this.getComponents();
		for (Component c : components)
			this.remove(c);
		
		NewTabButton add = new NewTabButton();
		add.addActionListener(new addListener());
		// Tabs take the add button's preferred height so the whole strip lines up at one height.
		int maxHeight = (int) add.getPreferredSize().getHeight();
		
		for (Map.Entry<String, Presets> set : mainFrame.models.entrySet()){
			// Tab label is the last path segment of the key, split on the platform separator
			// quoted as a literal. The split is done twice on the same key; for "dir/a.model" both
			// give "a.model".
			String file = set.getKey().split(Pattern.quote(System.getProperty("file.separator")))[set.getKey().split(Pattern.quote(System.getProperty("file.separator"))).length-1];
			// Drops the last six characters, so every key must end in ".model" (addModel
			// guarantees this). "a.model" gives "a"; a key shorter than six characters would
			// throw.
			TabButton tab = new TabButton(file.substring(0, file.length()-6), maxHeight);
			tab.title = set.getKey();
			tab.addActionListener(new selectListener(set.getKey()));
			tab.close.addActionListener(new closeListener(set.getKey()));
			this.add(tab, Component.LEFT_ALIGNMENT);
		}
		
		this.add(add, Component.LEFT_ALIGNMENT);
		
		// Reselecting after the rebuild restores the pressed state on the fresh buttons and
		// reapplies the current model's presets.
		select(selected);
		revalidate();
		repaint();
	}
	
	/**
	 * removeCurrent() removes the currently selected model
	 */
	public void removeCurrent(){
		// Throws if selected is null or no longer in models. The prompt only appears for models
		// flagged unsaved.
		if (mainFrame.models.get(selected).unsaved){
			// The model must be the one shown before saving, because saveConfig and saveAsConfig
			// work on the current configPath.
			select(selected);
			if (mainFrame.configPath != null && mainFrame.configPath.equals("") == false){
				//We have an actual current model we have been working on
				String message = "Do you want to save the model before closing";
				Object[] options = { "Save model", "Cancel" };
				int answer = JOptionPane.showOptionDialog(this, message, "Save model?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer == 0){
					//Save model
					mainFrame.saveConfig();
				}
			}
			else {
				String message = "Do you want to save the model before closing";
				Object[] options = { "Save model", "Cancel" };
				int answer = JOptionPane.showOptionDialog(this, message, "Save model?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer == 0){
					//Save model
					mainFrame.saveAsConfig();
				}
			}
		}
		// Removal happens even when the user chooses Cancel; Cancel only skips saving. Nothing is
		// selected afterwards, so the next select does not snapshot the removed key.
		mainFrame.models.remove(selected);
		usedNames.remove(selected);
		if (changedNames.containsKey(selected))
			changedNames.remove(selected);
		selected = null;
	}
	
	/**
	 * Removes the model with the specific key
	 * @param key - The key to the model to remove
	 */
	public void remove(String key){
		if (mainFrame.models.get(key).unsaved){
			String oldSelect = selected;
			// Switches to the closing model so the save writes that model, then switches back to
			// the previous tab afterwards.
			select(key);
			if (mainFrame.configPath != null && mainFrame.configPath.equals("") == false){
				//We have an actual current model we have been working on
				String message = "Do you want to save the model before closing";
				Object[] options = { "Save model", "Cancel" };
				int answer = JOptionPane.showOptionDialog(this, message, "Save model?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer == 0){
					//Save model
					mainFrame.saveConfig();
				}
			}
			else {
				String message = "Do you want to save the model before closing";
				Object[] options = { "Save model", "Cancel" };
				int answer = JOptionPane.showOptionDialog(this, message, "Save model?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer == 0){
					//Save model
					mainFrame.saveAsConfig();
				}
			}
			select(oldSelect);
		}
		mainFrame.models.remove(key);
		usedNames.remove(key);
		if (changedNames.containsKey(key))
			changedNames.remove(key);
		
		// If the closed tab was the selected one, the first remaining entry is shown without
		// calling select, so saveCurrent is not run on the removed key.
		if (this.selected.equals(key)){
			if (mainFrame.models.entrySet().size() > 0){
				//Select the first remaining model
				for (Map.Entry<String, Presets> set : mainFrame.models.entrySet()){
					mainFrame.models.get(set.getKey()).applyPresets();
					this.selected = set.getKey();
					if (changedNames.containsKey(set.getKey()))
						mainFrame.configPath = changedNames.get(set.getKey());
					else
						mainFrame.configPath = set.getKey();
					mainFrame.reloadTiles();
					updateSelected();
					break;
				}
			}
			else{
				// With no models left, a blank config is loaded. The current model is then marked
				// as never-unsaved so the empty tab triggers no save prompt.
				mainFrame.loadConfig("");
				mainFrame.models.get(this.getCurrentKey()).allowUnsaved = false;
				mainFrame.models.get(this.getCurrentKey()).unsaved = false;
			}
		}
		
		
		//Then update the panel
		update();
	}
	
	/**
	 * Saves the model that is currently being viewed to mainFrame.models
	 */
	public void saveCurrent(){
		// Nothing to snapshot before the first model exists or after the last is removed.
		if (selected == null || selected.equals("")==true)
			return;
		if (mainFrame.models.entrySet().size() < 1)
			return;
		// The stored Presets is replaced by a fresh snapshot; only the two unsaved flags carry
		// over from the old entry.
		boolean tmpAllowUnsaved = mainFrame.models.get(selected).allowUnsaved;
		boolean tmpUnsaved = mainFrame.models.get(selected).unsaved;
		mainFrame.models.remove(selected);
		mainFrame.models.put(selected, new Presets());
		mainFrame.models.get(selected).allowUnsaved = tmpAllowUnsaved;
		mainFrame.models.get(selected).unsaved = tmpUnsaved;
	}
	
	
	/**
	 * Performs the necessary actions to generate the selected model
	 * @param key - The key to the model to select
	 */
	public void select(String key){
		//Save the current model in mainFrame.models
		saveCurrent();
		//Load the selected model presets
		mainFrame.models.get(key).applyPresets();
		//Update the tabs
		selected = key;
		// For a renamed key, configPath gets the file the user actually gave, not the tab key.
		if (changedNames.containsKey(key))
			mainFrame.configPath = changedNames.get(key);
		else
			mainFrame.configPath = key;
		//And display the selected model
		mainFrame.reloadTiles();
		updateSelected();
	}
	
	/**
	 * Updates the displayed selected configuration
	 */
	public void updateSelected(){
		for (Component c : this.getComponents())
			if (c instanceof TabButton){
				TabButton tab = (TabButton) c;
				// A tab is highlighted when its full key, not its short label, matches selected.
				tab.pressed = tab.title.equals(selected);
				tab.close.pressed = tab.title.equals(selected);
			}
	}
	
	class selectListener implements ActionListener{
		private final String title;
		selectListener(String title){
			this.title = title;
		}
		public void actionPerformed(ActionEvent e){
			select(this.title);
			// Focus goes back to the main frame so key input is not left on the tab button.
			Frame.frame.requestFocus();
		}
	}
	
	class closeListener implements ActionListener{
		private final String title;
		closeListener(String title){
			this.title = title;
		}
		public void actionPerformed(ActionEvent e){
			remove(this.title);
			Frame.frame.requestFocus();
		}
	}
	
	
	class addListener implements ActionListener{
		public void actionPerformed(ActionEvent ae){
			mainFrame.loadNewConfig();
		}
	}
	
	/**
	 * Adds a new model to our list of models with the given name
	 * @param preset - The presets of the model we are adding
	 * @param file - The name/path to the config file we are adding
	 */
	public void addModel(Presets preset, String file){
		String tmpFile = file;
		// Null or empty names become "default.model"; any name lacking ".model" gets it appended,
		// so keys always have that suffix.
		if (file == null || file.equals(""))
			tmpFile = "default.model";
		if (tmpFile.endsWith(".model") == false)
			tmpFile = tmpFile + ".model";
		
		int count = 1;
		//Add the first tab in a free name
		String currName = tmpFile.substring(0, tmpFile.length()-6);
		String key = tmpFile;
		// Makes the key unique by numbering it: "a.model" taken gives "a1.model", then "a2.model".
		// The counter restarts at 1 on every call.
		while (usedNames.contains(key)){
			key = currName + String.valueOf(count) + ".model";
			count++;
		}
		// Records the original argument, which may be null, so configPath can later be mapped back
		// from the key.
		if (key.equals(file) == false)
			changedNames.put(key, file);
		usedNames.add(key);
		
		mainFrame.models.put(key, preset);
		mainFrame.models.get(key).applyPresets();
		selected = key;
		if (changedNames.containsKey(key))
			mainFrame.configPath = changedNames.get(key);
		else
			mainFrame.configPath = key;
		mainFrame.reloadTiles();
		this.update();
		updateSelected();
	}
	
	/**
	 * Returns the current key 
	 * @return The key used for the current selected configuration
	 */
	public String getCurrentKey(){
		// Throws NullPointerException if nothing has been selected yet.
		return new String(selected);
	}
	
	public void setCurrUnsaved(){
		// Models with allowUnsaved off, such as the blank one loaded when the last tab closes,
		// never get marked unsaved.
		if (mainFrame.models.get(selected).allowUnsaved)
			mainFrame.models.get(selected).unsaved = true;
	}
	
	/**
	 * Makes the current tab stand for the model file at path.
	 */
	public void setCurrentFile(String path){
		changedNames.put(selected, path);
		mainFrame.configPath = path;
	}
	
}
