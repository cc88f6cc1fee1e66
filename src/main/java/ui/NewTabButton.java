/*
 * A non-focusable "+" button with narrow margins and a tooltip for opening a model file.
 */
package ui;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * The "+" tab that opens another model.
 */
public class NewTabButton extends JButton {
	static final long serialVersionUID = 11L;

	public NewTabButton() {
		super("+");
		setFocusable(false);
		setMargin(new Insets(2, 8, 2, 8));
		setToolTipText("Open a model file");
	}
}
