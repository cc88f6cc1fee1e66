/*
 * Draws a preview tile for one line preset: a short horizontal line in that preset's style and,
 * when the preset has a description, the description rendered as LaTeX under it. paintComponent
 * measures the label first and centers the line in the height left above it.
 */
package ui;

import game.FeynLine;
import game.LineConfig;
import game.Point2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

/**
 * A tile that shows a line preset with its label.
 */
class LineLabel extends JButton {
	static final long serialVersionUID = 27L;
	/**
	 * Point size of the LaTeX label, shared by every tile.
	 */
	public static int latexSize = 14;
	private final LineConfig config;

	LineLabel(LineConfig config) {
		this.config = config;
		setBackground(Color.WHITE);
		setOpaque(false);
		setPreferredSize(new Dimension(60, 60));
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int bottom = getHeight() - 8;
		if (!config.description.isEmpty()) {
			TeXIcon icon = new TeXFormula(config.description).createTeXIcon(TeXConstants.STYLE_TEXT, latexSize);
			icon.setForeground(Color.BLACK);
			icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, getHeight() - icon.getIconHeight() - 4);
			bottom = getHeight() - icon.getIconHeight() - 6;
		}
		// With height 60 and a 16-pixel label, the label starts at y 40 and the line sits at y 19;
		// with no label the line sits at y 26.
		FeynLine l = new FeynLine(new Point2D(8, bottom / 2), new Point2D(getWidth() - 8, bottom / 2), config, 0);
		l.showDesc = false;
		l.draw(g, false);
		g.dispose();
	}
}
