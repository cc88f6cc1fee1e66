/*
 * Keeps a diagram as a list of lines and a list of floating vertices and images, edits it with the
 * mouse and keys, and paints it. A press picks a drag mode from the selection and what lies under
 * the pointer. Drag applies that mode once the pointer has moved more than 3 pixels. Release ends
 * it by adding a line, snapping a dragged point or placing the tool's object. Points are joined
 * only by equal coordinates, which snap, snapOther and movePoint rely on, and edits end in
 * repaintAll, which rebuilds the crossing blanks before repainting.
 */
package ui;

import game.Blank;
import game.FeynLine;
import game.FloatingImage;
import game.FloatingObject;
import game.LineConfig;
import game.Point2D;
import game.Vertex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The canvas: draws the lines and floating objects and edits them with the mouse and keys.
 */
public class Pane extends JPanel {
	static final long serialVersionUID = 8L;
	public static boolean drawLabel = true;
	/**
	 * Asks for a text (title, current value); null when cancelled.
	 */
	public static BinaryOperator<String> input = (title, value) -> (String) JOptionPane.showInputDialog(Frame.frame, title, title,
			JOptionPane.PLAIN_MESSAGE, null, null, value);
	static final int SNAP = 10;

	/**
	 * The manual box: when mBB is on it is drawn dashed on screen, and export cuts it out instead
	 * of using the painted bounds.
	 */
	public boolean mBB = false;
	public double xMBB, yMBB, wMBB, hMBB;
	public ArrayList<FeynLine> lines = new ArrayList<>();
	public ArrayList<FloatingObject> fObjects = new ArrayList<>();
	public FeynLine selLine;
	public FloatingObject selObject;
	/**
	 * What a click or drag makes: a LineConfig, a Vertex or a FloatingImage preset.
	 */
	public Object tool;
	/**
	 * When true the canvas takes no input (the InFin time is up).
	 */
	public boolean locked = false;

	/**
	 * pressed is non-null only between press and release. last is the point being dragged, or
	 * where the last ELEMENT step left off. newLineStart is the snapped start of a line being
	 * drawn.
	 */
	private Point2D pressed, last, newLineStart;
	private int dragMode;
	private static final int NONE = 0, LABEL = 1, POINT = 2, ELEMENT = 3, NEWLINE = 4;
	/**
	 * moved turns true past 3 pixels and stays so until the next press; place marks a click that
	 * should add the tool's object.
	 */
	private boolean moved, place;

	public Pane() {
		setBackground(Color.WHITE);
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!locked)
					press(new Point2D(e.getX(), e.getY()));
			}

			public void mouseDragged(MouseEvent e) {
				if (!locked)
					drag(new Point2D(e.getX(), e.getY()));
			}

			public void mouseReleased(MouseEvent e) {
				if (!locked)
					release(new Point2D(e.getX(), e.getY()));
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				if (!locked)
					wheel(e.getWheelRotation(), e.isShiftDown());
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
		addMouseWheelListener(m);
	}

	/**
	 * The nearest line end or vertex within SNAP pixels of p, else p itself.
	 */
	Point2D snap(Point2D p) {
		// Each point within SNAP that is no farther than the best so far replaces it, so of points
		// 4 and 7 pixels away the one at 4 wins.
		Point2D best = p;
		double d = SNAP;
		for (Point2D q : points()) {
			if (q.distance(p) <= d) {
				d = q.distance(p);
				best = q;
			}
		}
		return new Point2D(best);
	}

	private List<Point2D> points() {
		List<Point2D> l = new ArrayList<>();
		for (FeynLine f : lines) {
			l.add(f.getStart());
			l.add(f.getEnd());
		}
		for (FloatingObject o : fObjects)
			if (o.v)
				l.add(new Point2D(o.getCenter()));
		return l;
	}

	/**
	 * The topmost vertex, image or line under p: objects first, then lines, last drawn first.
	 */
	Object hit(Point2D p) {
		for (int i = fObjects.size() - 1; i >= 0; i--) {
			FloatingObject o = fObjects.get(i);
			// A vertex is hit within max(size, 6) + 3 pixels, so size 4 gives 9; an image is hit
			// within 20 times its scale, at least 10.
			double r = o.v ? Math.max(o.vertex.size, 6) + 3 : 20 * Math.max(o.floatingImage.scale, 0.5);
			if (o.getCenter().distance(p) <= r)
				return o;
		}
		for (int i = lines.size() - 1; i >= 0; i--)
			if (onLine(lines.get(i), p))
				return lines.get(i);
		return null;
	}

	static boolean onLine(FeynLine l, Point2D p) {
		// Tests p against 100 chords taken along pointAt; tol is at least 6, and width 10 gives 9.
		double tol = Math.max(6, l.lineConfig.getWidth() / 2 + 4);
		Point2D a = l.pointAt(0);
		for (int i = 1; i <= 100; i++) {
			Point2D b = l.pointAt(i / 100.0);
			if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= tol)
				return true;
			a = b;
		}
		return false;
	}

	private Point2D labelPosition() {
		if (selLine != null) {
			selLine.calculateArch();
			// A hidden or empty label gives null, so press never enters LABEL mode for it.
			return selLine.showDesc && !label(selLine).isEmpty() ? selLine.getLabelPosition() : null;
		}
		if (selObject != null && selObject.v && selObject.vertex.showDesc && selObject.vertex.description != null)
			return selObject.vertex.getLabelPosition();
		if (selObject != null && !selObject.v && selObject.floatingImage.showDesc && selObject.floatingImage.description != null)
			return selObject.floatingImage.getLabelPosition();
		return null;
	}

	private static String label(FeynLine l) {
		// direction 1 picks the positive text and -1 the negative one; anything else picks the
		// plain description, and null reads as empty.
		String s = l.direction == 1 ? l.lineConfig.posDescription : l.direction == -1 ? l.lineConfig.negDescription : l.lineConfig.description;
		return s == null ? "" : s;
	}

	void press(Point2D p) {
		place = false;
		pressed = p;
		last = p;
		moved = false;
		// Checked in this order: the label handle within 15 pixels, an unfixed end of the selected
		// line, the selection itself, the line tool, then a new selection.
		Point2D lp = labelPosition();
		Object h = hit(p);
		if (lp != null && lp.distance(p) <= 15)
			dragMode = LABEL;
		else if (selLine != null && (endNear(selLine.getStart(), p, selLine.fixStart) || endNear(selLine.getEnd(), p, selLine.fixEnd))) {
			dragMode = POINT;
			last = selLine.getStart().distance(p) <= SNAP ? selLine.getStart() : selLine.getEnd();
		} else if (h != null && (h == selLine || h == selObject))
			dragMode = selObject != null && selObject.v ? POINT : ELEMENT;
		else if (tool instanceof LineConfig) {
			dragMode = NEWLINE;
			newLineStart = snap(p);
		} else {
			dragMode = NONE;
			// a click with a vertex tile places it on empty canvas or a line end, an image on empty
			// canvas; a click on a line's middle selects the line
			place = h == null ? tool instanceof Vertex || tool instanceof FloatingImage
					: tool instanceof Vertex && h instanceof FeynLine && points().contains(snap(p));
			select(h);
			if (h != null)
				dragMode = selObject != null && selObject.v ? POINT : ELEMENT;
		}
		// A vertex drag starts from the vertex center, so movePoint finds the line ends lying on
		// it.
		if (dragMode == POINT && selObject != null && selObject.v)
			last = new Point2D(selObject.getCenter());
		repaintAll();
	}

	private static boolean endNear(Point2D end, Point2D p, boolean fixed) {
		return !fixed && end.distance(p) <= SNAP;
	}

	void select(Object o) {
		selLine = o instanceof FeynLine ? (FeynLine) o : null;
		selObject = o instanceof FloatingObject ? (FloatingObject) o : null;
	}

	void drag(Point2D p) {
		if (pressed == null)
			return;
		// Movement of 3 pixels or less is ignored, so a shaky click still counts as a click in
		// release.
		if (p.distance(pressed) > 3)
			moved = true;
		if (!moved)
			return;
		switch (dragMode) {
		case LABEL -> moveLabel(p);
		case POINT -> {
			// Rounded to whole pixels; every point equal to last moves there, so joined lines
			// follow.
			Point2D to = new Point2D(Math.round(p.x), Math.round(p.y));
			movePoint(last, to);
			last = to;
		}
		case ELEMENT -> {
			// The rounded offset is applied and last advances by it, so the steps add up; a fixed
			// line does not move.
			Point2D d = new Point2D(Math.round(p.x - last.x), Math.round(p.y - last.y));
			if (selLine != null && !selLine.isFixed()) {
				selLine.setStart(new Point2D(selLine.getStartX() + d.x, selLine.getStartY() + d.y));
				selLine.setEnd(new Point2D(selLine.getEndX() + d.x, selLine.getEndY() + d.y));
			} else if (selObject != null && !selObject.v)
				selObject.floatingImage.translate(d);
			last = new Point2D(last.x + d.x, last.y + d.y);
		}
		default -> {
		}
		}
		repaintAll();
	}

	/**
	 * Moves every line end and vertex on from to to, fixed ends excepted.
	 */
	void movePoint(Point2D from, Point2D to) {
		// A point shared by several lines and a vertex moves as one; a fixed end on it stays put
		// and is then no longer joined.
		for (FeynLine l : lines) {
			if (!l.fixStart && l.getStart().equals(from))
				l.setStart(to);
			if (!l.fixEnd && l.getEnd().equals(from))
				l.setEnd(to);
		}
		for (FloatingObject o : fObjects)
			if (o.v && o.getCenter().equals(from)) {
				o.getCenter().x = to.x;
				o.getCenter().y = to.y;
			}
	}

	private void moveLabel(Point2D p) {
		if (selLine != null) {
			// Tries t from 0 to 1 in steps of 0.01. The positions at distances 0 and 1 give a step
			// vector, the pointer is projected onto it and rounded to a whole distance, and the t
			// with the smallest leftover error wins.
			double bestErr = Double.MAX_VALUE, bestT = selLine.partPlaceDesc;
			int bestDis = selLine.descDis;
			for (int i = 0; i <= 100; i++) {
				// The fields are set before each getLabelPosition call, and the best pair is
				// restored after the loop.
				selLine.partPlaceDesc = i / 100.0;
				selLine.descDis = 0;
				Point2D p0 = selLine.getLabelPosition();
				selLine.descDis = 1;
				Point2D p1 = selLine.getLabelPosition();
				double vx = p1.x - p0.x, vy = p1.y - p0.y;
				int dis = (int) Math.round(((p.x - p0.x) * vx + (p.y - p0.y) * vy) / (vx * vx + vy * vy));
				double err = Math.hypot(p0.x + dis * vx - p.x, p0.y + dis * vy - p.y);
				if (err < bestErr) {
					bestErr = err;
					bestT = selLine.partPlaceDesc;
					bestDis = dis;
				}
			}
			selLine.partPlaceDesc = bestT;
			selLine.descDis = bestDis;
		} else if (selObject.v) {
			selObject.vertex.descPosX = (int) Math.round(p.x - selObject.getCenter().x);
			selObject.vertex.descPosY = p.y - selObject.getCenter().y;
		} else {
			selObject.floatingImage.descPosX = (int) Math.round(p.x - selObject.getCenter().x);
			selObject.floatingImage.descPosY = p.y - selObject.getCenter().y;
		}
	}

	void release(Point2D p) {
		if (pressed == null)
			return;
		if (dragMode == NEWLINE) {
			Point2D end = snap(p);
			// A drag to a different point makes a line. A click, or a drag back to the start, on
			// an existing point makes a line with both ends there. Otherwise the release only
			// selects what lies under it, or nothing.
			if (moved && !end.equals(newLineStart)) {
				lines.add(new FeynLine(newLineStart, end, (LineConfig) tool, 0));
				select(null);
			} else if (points().contains(newLineStart)) {
				lines.add(new FeynLine(newLineStart, newLineStart, (LineConfig) tool, 40));
				select(null);
			} else
				select(hit(p));
		} else if (dragMode == POINT && moved) {
			// An end dropped at (103, 100) next to one at (100, 100) moves there, and from then on
			// it moves with that point.
			Point2D to = snapOther(last);
			if (!to.equals(last))
				movePoint(last, to);
		} else if (place && !moved) {
			// A vertex goes to the snapped point, so it can sit on a line end; an image stays
			// where it was clicked.
			if (tool instanceof Vertex)
				fObjects.add(new FloatingObject((Vertex) tool, snap(p)));
			else
				fObjects.add(new FloatingObject((FloatingImage) tool, new Point2D(p)));
			select(null);
		}
		pressed = null;
		dragMode = NONE;
		repaintAll();
	}

	/**
	 * Where a dragged point snaps to: another line end or vertex within SNAP pixels.
	 */
	private Point2D snapOther(Point2D p) {
		// Unlike snap, this takes the first point within SNAP in points() order rather than the
		// nearest, and skips points equal to p.
		for (Point2D q : points())
			if (!q.equals(p) && q.distance(p) <= SNAP)
				return new Point2D(q);
		return p;
	}

	/**
	 * Changes the selection wherever the mouse is, since a bending line moves away from it.
	 */
	void wheel(int rotation, boolean shift) {
		if (selLine != null) {
			// With shift, a line whose ends coincide turns by 0.1 per notch; otherwise addHeight
			// gets 5 per notch.
			if (shift && selLine.getStart().equals(selLine.getEnd()))
				selLine.circAngle += rotation * 0.1;
			else
				selLine.addHeight(rotation * 5);
		} else if (selObject == null)
			return;
		else if (selObject.v)
			selObject.vertex.size = Math.max(1, selObject.vertex.size - rotation);
		else
			selObject.floatingImage.scale = (float) Math.max(0.1, selObject.floatingImage.scale * (rotation < 0 ? 1.1 : 1 / 1.1));
		repaintAll();
	}

	/**
	 * The keys on the selection; true when the key was used.
	 */
	public boolean key(int code) {
		if (locked || (selLine == null && selObject == null))
			return false;
		Vertex v = selObject != null && selObject.v ? selObject.vertex : null;
		FloatingImage im = selObject != null && !selObject.v ? selObject.floatingImage : null;
		switch (code) {
		case KeyEvent.VK_DELETE, KeyEvent.VK_BACK_SPACE -> {
			if (selLine != null && selLine.isFixed())
				return false;
			lines.remove(selLine);
			fObjects.remove(selObject);
			select(null);
		}
		case KeyEvent.VK_M -> {
			if (selLine == null)
				return false;
			selLine.toggleMom();
		}
		case KeyEvent.VK_I -> {
			if (selLine == null || selLine.momArrow == null)
				return false;
			selLine.momArrow.invert = !selLine.momArrow.invert;
		}
		case KeyEvent.VK_K -> {
			if (selLine == null)
				return false;
			// showMom is called before momArrow is read; a cancelled prompt keeps the label, and a
			// blank one hides it.
			selLine.showMom();
			String s = input.apply("Momentum label", selLine.momArrow.description);
			if (s != null) {
				selLine.momArrow.description = s;
				selLine.momArrow.showDesc = !s.isBlank();
			}
		}
		case KeyEvent.VK_L -> {
			if (selLine != null)
				selLine.showDesc = !selLine.showDesc;
			else if (v != null)
				v.showDesc = !v.showDesc;
			else
				im.showDesc = !im.showDesc;
		}
		case KeyEvent.VK_E -> {
			String old = selLine != null ? selLine.lineConfig.description : v != null ? v.description : im.description;
			// A line's text goes into its LineConfig; cancelling returns true without a repaint.
			String s = input.apply("Label", old == null ? "" : old);
			if (s == null)
				return true;
			if (selLine != null) {
				selLine.lineConfig.description = s;
				selLine.showDesc = true;
			} else if (v != null) {
				v.description = s;
				v.showDesc = true;
			} else {
				im.description = s;
				im.showDesc = true;
			}
		}
		case KeyEvent.VK_A -> {
			if (selLine == null)
				return false;
			selLine.direction = selLine.direction == 0 ? 1 : selLine.direction == 1 ? -1 : 0;
		}
		case KeyEvent.VK_C -> {
			if (selLine != null)
				selLine.nextColor();
			else if (v != null)
				v.nextColorBorder();
			else
				return false;
		}
		case KeyEvent.VK_F -> {
			if (v == null)
				return false;
			v.nextColorFilling();
		}
		case KeyEvent.VK_D -> {
			if (selLine != null) {
				selLine.setDefault();
				selLine.setDefMom();
			} else if (v != null)
				v.setDefault();
			else
				im.setDefault();
		}
		default -> {
			return false;
		}
		}
		repaintAll();
		return true;
	}

	private void repaintAll() {
		updateBlanks();
		repaint();
	}

	/**
	 * With automatic blanks each line gets a blank where a later line crosses it; without, none.
	 */
	public void updateBlanks() {
		// Blanks are rebuilt from scratch on each repaintAll, checking every pair of lines.
		for (FeynLine l : lines) {
			l.blanksUnsorted.clear();
			l.blanks.clear();
		}
		if (!FeynLine.autoBlanks)
			return;
		for (int i = 0; i < lines.size(); i++) {
			FeynLine l = lines.get(i);
			for (int j = i + 1; j < lines.size(); j++)
				for (Map.Entry<Double, Double> e : l.intersects(lines.get(j)))
					l.blanksUnsorted.add(new Blank(e.getValue(), e.getKey()));
			l.sortBlanks();
		}
	}

	/**
	 * The vertices that the vertex rules draw: one at each junction of two or more line ends with
	 * no vertex placed on it whose names match a rule.
	 */
	public List<Vertex> ruleVertices() {
		Map<Point2D, List<String>> names = LineConfig.junctionNames(lines);
		for (FloatingObject o : fObjects)
			if (o.v)
				names.remove(o.getCenter());
		List<Vertex> l = new ArrayList<>();
		for (Map.Entry<Point2D, List<String>> e : names.entrySet()) {
			if (e.getValue().size() < 2)
				continue;
			String preset = LineConfig.ruleFor(e.getValue());
			// A rule with a null or empty preset, such as one left by deleting its preset, draws
			// nothing.
			if (preset != null && !preset.isEmpty())
				l.add(new Vertex(e.getKey(), preset));
		}
		return l;
	}

	/**
	 * Paints the diagram; with highlight the selection is marked.
	 */
	void paintDiagram(Graphics2D g, boolean highlight) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Lines are drawn first, then rule vertices and floating objects, and momentum arrows
		// last, on top.
		for (FeynLine l : lines)
			l.draw(g, highlight && l == selLine);
		for (Vertex v : ruleVertices())
			v.draw(g, false);
		for (FloatingObject o : fObjects) {
			o.draw(g, highlight && o == selObject);
			if (highlight && o == selObject && !o.v) {
				g.setColor(Color.GRAY);
				g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 5 }, 0));
				g.draw(new Ellipse2D.Double(o.getCenter().x - 20, o.getCenter().y - 20, 40, 40));
			}
		}
		for (FeynLine l : lines)
			if (l.isMom())
				l.momArrow.draw(g);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		Graphics2D g = (Graphics2D) g0.create();
		// getBoundsPainted and export also set a clip before paintDiagram; here the panel area is
		// used when none is set.
		if (g.getClipBounds() == null)
			g.setClip(0, 0, getWidth(), getHeight());
		paintDiagram(g, true);
		if (mBB) {
			g.setColor(Color.GRAY);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 6 }, 0));
			g.draw(new Rectangle2D.Double(xMBB, yMBB, wMBB, hMBB));
		}
		g.dispose();
	}

	/**
	 * The smallest rectangle holding everything painted, labels included; empty when nothing is.
	 */
	public Rectangle getBoundsPainted() {
		// The image covers at least the panel and reaches 400 pixels past each point or object
		// center. A panel of 800 by 600 with a point at (900, 100) gives 1300 by 600.
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		for (Point2D p : points()) {
			w = Math.max(w, (int) p.x + 400);
			h = Math.max(h, (int) p.y + 400);
		}
		for (FloatingObject o : fObjects) {
			w = Math.max(w, (int) o.getCenter().x + 400);
			h = Math.max(h, (int) o.getCenter().y + 400);
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, w, h);
		paintDiagram(g, false);
		g.dispose();
		// Every pixel is scanned, and any pixel with nonzero alpha counts as painted; anything at
		// negative coordinates falls outside the image and is not counted.
		int minX = w, minY = h, maxX = -1, maxY = -1;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((img.getRGB(x, y) >>> 24) != 0) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
		if (maxX < 0)
			return new Rectangle();
		return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	/**
	 * The diagram inside the manual box when it is on, else inside getBoundsPainted(), on white.
	 */
	public BufferedImage export() {
		// The manual box is rounded to whole pixels; an empty bounds result gives a 1 by 1 white
		// image.
		Rectangle r = mBB ? new Rectangle((int) Math.round(xMBB), (int) Math.round(yMBB), (int) Math.round(wMBB), (int) Math.round(hMBB)) : getBoundsPainted();
		BufferedImage img = new BufferedImage(Math.max(r.width, 1), Math.max(r.height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		// Diagram point (r.x, r.y) lands on pixel (0, 0), so the clip is given in diagram
		// coordinates.
		g.translate(-r.x, -r.y);
		g.setClip(r.x, r.y, img.getWidth(), img.getHeight());
		paintDiagram(g, false);
		g.dispose();
		return img;
	}
}
