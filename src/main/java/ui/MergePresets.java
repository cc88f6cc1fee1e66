/*
 * Opens a dialog that lists every loaded model from the main frame with a checkbox, then combines
 * the ticked ones into a new model. The first selected entry, in the map's iteration order, is
 * copied through the Presets copy constructor, and each further selection is merged into that copy
 * in turn. The result is added as a new tile tab and the tabs are refreshed. Fewer than two
 * selections show a warning and leave the dialog open.
 */
package ui;

import game.Presets;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MergePresets {
	/**
	 * Keyed by checkbox, so two models with the same file name in different folders still get
	 * separate boxes, even though their labels look alike.
	 */
	private HashMap<JCheckBox, String> checkToPresetName;
	private JDialog dia = new JDialog();

	private Frame mainFrame;

	public MergePresets(Frame mainFrame) {
		dia.setUndecorated(false);
		dia.setResizable(false);
		this.mainFrame = mainFrame;
		dia.setLayout(new GridLayout(0, 1));
		dia.add(new JLabel("Select the models to merge into a new model"));
		checkToPresetName = new HashMap<JCheckBox, String>();
		// Each loaded model gets one checkbox, labelled by its file name with the last 6
		// characters dropped, e.g. "tiles.model" becomes "tiles"; a name shorter than 6
		// characters throws.
		for (Entry<String, Presets> entry : mainFrame.models.entrySet()) {
			// The separator is quoted because split takes a regex and the Windows backslash would
			// otherwise be an escape.
			String separator = Pattern.quote(System.getProperty("file.separator"));
			String preset = entry.getKey().split(separator)[entry.getKey()
					.split(separator).length - 1];
			String presetName = preset.substring(0, preset.length() - 6);
			checkToPresetName.put(new JCheckBox(presetName), entry.getKey());
		}
		// The box order comes from HashMap iteration, not from the order the models were loaded,
		// and the merge order follows it.
		for (Entry<JCheckBox, String> entry : checkToPresetName.entrySet()) {
			dia.add(entry.getKey());
		}

		JPanel buttons = new JPanel(new FlowLayout());
		JButton ok = new JButton("Merge models");
		ok.addActionListener(event -> {
			// Edits made while the dialog was open go into the current model's entry first.
			mainFrame.tileTabs.saveCurrent();
			ArrayList<String> presets = new ArrayList<>();
			for (Entry<JCheckBox, String> entry : checkToPresetName.entrySet()) {
				if (entry.getKey().isSelected()) {
					presets.add(entry.getValue());
				}
			}

			// The dialog is hidden while the message shows and is then shown again with the ticks
			// kept, so the user can adjust the choice.
			if (presets.size() < 2) {
				dia.setVisible(false);
				JOptionPane.showMessageDialog(mainFrame, "Please select at least two models", "Warning",
						JOptionPane.WARNING_MESSAGE);
				dia.setVisible(true);
				return;
			}

			// Starting from a copy leaves the stored model for the first selection unchanged when
			// the others are merged in.
			Presets mergedModel = new Presets(mainFrame.models.get(presets.get(0)));
			for (int i = 1; i < presets.size(); i++) {
				Presets currentMerge = mainFrame.models.get(presets.get(i));
				mergedModel.merge(currentMerge);
			}
			mainFrame.tileTabs.addModel(mergedModel, "");
			mainFrame.tileTabs.update();

			dia.dispose();
		});
		buttons.add(ok);

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(event -> {
			dia.dispose();
		});
		buttons.add(cancel);
		dia.add(buttons);

		dia.pack();
		dia.setLocationRelativeTo(null);
		dia.setVisible(true);
	}
}
