package game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A vector pattern: paths in SVG path syntax (absolute M, L, C, Q, Z) in pixels around (0,0).
 */
public class JavaVectorGraphic {
	public static Color bgColor = Color.WHITE;
	public static Color fgColor = Color.BLACK;
	/**
	 * Width of the outlines; a negative value takes the default width.
	 */
	public float strokeSize = -1;
	private final List<Path2D.Double> paths = new ArrayList<>();
	private final List<Boolean> closed = new ArrayList<>();

	/**
	 * One path a line; blank lines are skipped.
	 */
	public JavaVectorGraphic(List<String> lines) {
		for (String l : lines) {
			if (l.isBlank())
				continue;
			Path2D.Double p = new Path2D.Double();
			boolean c = false;
			// Letters are padded with spaces and commas become spaces, so "M10,20L30 40" splits
			// into tokens. Only upper-case absolute commands are known. Exponent notation fails,
			// because its letter is split off as a command.
			Scanner s = new Scanner(l.replaceAll("([A-Za-z])", " $1 ").replace(',', ' '));
			while (s.hasNext()) {
				String cmd = s.next();
				switch (cmd) {
				case "M" -> p.moveTo(s.nextDouble(), s.nextDouble());
				case "L" -> p.lineTo(s.nextDouble(), s.nextDouble());
				case "Q" -> p.quadTo(s.nextDouble(), s.nextDouble(), s.nextDouble(), s.nextDouble());
				case "C" -> p.curveTo(s.nextDouble(), s.nextDouble(), s.nextDouble(), s.nextDouble(), s.nextDouble(), s.nextDouble());
				case "Z" -> {
					p.closePath();
					c = true;
				}
				default -> throw new IllegalArgumentException("unknown path command " + cmd);
				}
			}
			paths.add(p);
			// A path counts as closed if it contains Z anywhere.
			closed.add(c);
		}
	}

	/**
	 * Paths are drawn in file order. A closed path is filled with bgColor before its outline, so
	 * it covers the paths drawn before it.
	 */
	private void draw(Graphics2D g, AffineTransform at, BasicStroke stroke) {
		for (int i = 0; i < paths.size(); i++) {
			Shape s = at.createTransformedShape(paths.get(i));
			if (closed.get(i)) {
				g.setColor(bgColor);
				g.fill(s);
			}
			g.setColor(fgColor);
			g.setStroke(stroke);
			g.draw(s);
		}
	}

	/**
	 * A vertex filling: the box from -50 to 50 is scaled to the vertex size.
	 */
	public void draw(Graphics2D g, int size, Point2D origin, int strokeSizeDefault) {
		AffineTransform at = AffineTransform.getTranslateInstance(origin.x, origin.y);
		at.scale(size / 50.0, size / 50.0);
		float w = strokeSize < 0 ? strokeSizeDefault / 10f : strokeSize;
		draw(g, at, new BasicStroke(w));
	}

	/**
	 * An image at the given scale; dashed outlines when dashed.
	 */
	public void draw(Graphics2D g, float scale, Point2D center, boolean dashed) {
		AffineTransform at = AffineTransform.getTranslateInstance(center.x, center.y);
		at.scale(scale, scale);
		float w = strokeSize < 0 ? 1 : strokeSize;
		// Dashes are 5 on and 5 off.
		draw(g, at, dashed ? new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 5 }, 0) : new BasicStroke(w));
	}
}
