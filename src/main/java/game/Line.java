/*
 * Holds a drawn line's start and end coordinates as four doubles with plain getters and setters.
 * The copy constructor takes all four values from another line, and the class uses default Java
 * serialization.
 */
package game;

import java.io.Serializable;

/**
 * The two end points of a drawn line.
 */
public class Line implements Serializable {
	static final long serialVersionUID = 42L;
	/**
	 * The no-argument constructor leaves all four coordinates at 0.0.
	 */
	private double startX, startY, endX, endY;

	public Line() {
	}

	public Line(double x1, double y1, double x2, double y2) {
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
	}

	public Line(Line l) {
		this(l.startX, l.startY, l.endX, l.endY);
	}

	public double getStartX() {
		return startX;
	}

	public void setStartX(double x) {
		startX = x;
	}

	public double getStartY() {
		return startY;
	}

	public void setStartY(double y) {
		startY = y;
	}

	public double getEndX() {
		return endX;
	}

	public void setEndX(double x) {
		endX = x;
	}

	public double getEndY() {
		return endY;
	}

	public void setEndY(double y) {
		endY = y;
	}
}
