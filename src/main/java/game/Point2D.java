package game;

import java.io.Serializable;

/**
 * A point of the drawing plane; equal coordinates make equal points, so points serve as graph
 * vertices.
 */
public class Point2D implements Serializable {
	/**
	 * Fixed so serialized diagrams keep reading.
	 */
	static final long serialVersionUID = 41L;
	public double x, y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D p) {
		this(p.x, p.y);
	}

	/**
	 * Turns the point about (cx, cy); rotate(-a, cx, cy) puts it where Graphics2D.rotate(a, cx, cy)
	 * draws it.
	 */
	public void rotate(double a, double cx, double cy) {
		double dx = x - cx, dy = y - cy;
		// rotate(-π/2, 0, 0) moves (1, 0) to (0, 1), which is where Graphics2D.rotate(π/2) draws
		// it.
		x = cx + dx * Math.cos(a) + dy * Math.sin(a);
		y = cy - dx * Math.sin(a) + dy * Math.cos(a);
	}

	public double distance(Point2D p) {
		return Math.hypot(x - p.x, y - p.y);
	}

	public boolean isLeftOf(Point2D p) {
		return x < p.x;
	}

	/**
	 * The z part of the cross product; its sign tells the turn from a to b.
	 */
	public static double det(Point2D a, Point2D b) {
		return a.x * b.y - a.y * b.x;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point2D))
			return false;
		Point2D p = (Point2D) o;
		// Exact comparison: two ends join only if their coordinates are bit-equal, and hashCode
		// agrees with this.
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
