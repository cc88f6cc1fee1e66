/*
 * A tab that shows its label in the center and a CloseButton at the east edge. Its width is the
 * label's width plus 40 pixels, and the caller gives its height. paintComponent only fills the
 * tab, white when pressed is set and a darker shade of the background otherwise. The label and
 * close button are painted as children.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A model tab: its label and a small close button; pressed marks the selected tab.
 */
public class TabButton extends JButton {
	static final long serialVersionUID = 6L;
	public String title;
	public boolean pressed = false;
	public final CloseButton close = new CloseButton();

	public TabButton(String label, int height) {
		setLayout(new BorderLayout(4, 0));
		setFocusable(false);
		setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 4));
		add(new JLabel(label), BorderLayout.CENTER);
		add(close, BorderLayout.EAST);
		setPreferredSize(new Dimension(new JLabel(label).getPreferredSize().width + 40, height));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(pressed ? Color.WHITE : getBackground().darker());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public static class CloseButton extends JButton {
		static final long serialVersionUID = 7L;
		public boolean pressed = false;

		CloseButton() {
			super("x");
			setFocusable(false);
			setMargin(new Insets(0, 2, 0, 2));
			setContentAreaFilled(false);
			setBorderPainted(false);
		}
	}
}
