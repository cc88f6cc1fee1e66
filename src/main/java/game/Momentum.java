/*
 * Draws a short arrow with a filled tip beside a FeynLine, with an optional LaTeX label beyond it.
 * The arrow follows the chord between the points at 35% and 65% of the line and is at most 40
 * pixels long. It sits past the line's drawn width, on the side away from an arc's centre. The
 * static flags hold per-type defaults for new lines, and setDefault writes them from this arrow's
 * state.
 */
package game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.Serializable;

import javax.swing.JPanel;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

import ui.Pane;

/**
 * The momentum arrow beside a FeynLine, pointing from its start to its end unless inverted.
 */
public class Momentum implements Serializable {
	static final long serialVersionUID = 49L;
	/**
	 * GLUON covers both gluon and SSPIRAL lines, and PHOT covers every type that is neither
	 * fermion nor gluon-like (photon, scalar, swave).
	 */
	public static boolean drawMomentumFERM = false, drawMomentumGLUON = false, drawMomentumPHOT = false;
	public static int latexSize = 16;

	public boolean drawMomentum = true;
	public boolean invert = false;
	public boolean showDesc = false;
	public String description = "";
	/**
	 * The line whose geometry and style place the arrow; getCopy binds the copied settings to a
	 * different line.
	 */
	private final FeynLine line;

	public Momentum(FeynLine line) {
		this.line = line;
	}

	public Momentum getCopy(FeynLine l) {
		Momentum m = new Momentum(l);
		m.drawMomentum = drawMomentum;
		m.invert = invert;
		m.showDesc = showDesc;
		m.description = description;
		return m;
	}

	/**
	 * Makes this arrow's shown state the default for new lines of its line's type.
	 */
	public void setDefault() {
		LineType t = line.lineConfig.lineType;
		if (t == LineType.FERMION)
			drawMomentumFERM = drawMomentum;
		else if (t == LineType.GLUON || t == LineType.SSPIRAL)
			drawMomentumGLUON = drawMomentum;
		else
			drawMomentumPHOT = drawMomentum;
	}

	public void draw(Graphics2D g) {
		if (!drawMomentum)
			return;
		Point2D a = line.pointAt(0.35), b = line.pointAt(0.65), mid = line.pointAt(0.5);
		if (invert) {
			Point2D c = a;
			a = b;
			b = c;
		}
		double len = a.distance(b);
		// Below one pixel the chord gives no usable direction to normalise, so nothing is drawn.
		if (len < 1)
			return;
		double ux = (b.x - a.x) / len, uy = (b.y - a.y) / len;
		// the arrow sits on the outer side of an arc, on the left of a straight line
		double nx = uy, ny = -ux;
		// A height under 0.1 counts as straight and keeps the left normal; otherwise the normal is
		// flipped whenever it points toward the centre.
		if (Math.abs(line.height) >= 0.1) {
			Point2D c = new Point2D(line.center.x, line.center.y);
			// For a closed loop (start equals end), the stored centre is turned by -circAngle
			// about the start, which matches where the rotated drawing places it.
			if (line.getStart().equals(line.getEnd()))
				c.rotate(-line.circAngle, line.getStartX(), line.getStartY());
			if ((mid.x - c.x) * nx + (mid.y - c.y) * ny < 0) {
				nx = -nx;
				ny = -ny;
			}
		}
		// Example: a photon with stroke 2 and wiggleHeight 8 has a width of 10, so the arrow runs
		// 22 pixels from the path.
		double off = 12 + line.lineConfig.getWidth();
		// Half of the arrow length: a 100-pixel chord still gives an arrow from -20 to +20 around
		// the shifted midpoint.
		double len2 = Math.min(len, 40) / 2;
		Point2D from = new Point2D(mid.x + nx * off - ux * len2, mid.y + ny * off - uy * len2);
		Point2D to = new Point2D(mid.x + nx * off + ux * len2, mid.y + ny * off + uy * len2);
		// The caller's stroke is restored right after the tip is filled, and its colour at the
		// very end.
		Stroke s = g.getStroke();
		Color col = g.getColor();
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1.5f));
		g.draw(new Line2D.Double(from.x, from.y, to.x, to.y));
		Path2D.Double tip = new Path2D.Double();
		tip.moveTo(to.x, to.y);
		// The tip's base is 8 pixels back along the direction and 4 pixels to each side.
		tip.lineTo(to.x - ux * 8 + nx * 4, to.y - uy * 8 + ny * 4);
		tip.lineTo(to.x - ux * 8 - nx * 4, to.y - uy * 8 - ny * 4);
		tip.closePath();
		g.fill(tip);
		g.setStroke(s);
		if (Pane.drawLabel && showDesc && !description.isBlank()) {
			TeXIcon icon = new TeXFormula(description).createTeXIcon(TeXConstants.STYLE_DISPLAY, latexSize);
			icon.setForeground(Color.BLACK);
			// The icon centre sits 4 pixels past the arrow plus half the icon's larger side, so it
			// clears the arrow in either orientation.
			double d = off + 4 + Math.max(icon.getIconWidth(), icon.getIconHeight()) / 2.0;
			icon.paintIcon(new JPanel(), g, (int) Math.round(mid.x + nx * d - icon.getIconWidth() / 2.0),
					(int) Math.round(mid.y + ny * d - icon.getIconHeight() / 2.0));
		}
		g.setColor(col);
	}
}
