/*
 * Models one edge of a Feynman diagram as a straight segment or a circular arc between two
 * endpoints. A signed height bends the segment, and calculateArch derives from it the radius,
 * center and swept angles that drawing, intersection and label placement all read. draw paints the
 * label (HTML through a JLabel, anything else as LaTeX), then either cuts the line at its sorted
 * blanks by clipping and calling itself once per visible piece, or strokes it in the style of its
 * line type, adding an arrowhead and, for double lines, a white inner copy. intersects reports
 * where another line crosses this one and how long a gap there should be, both as fractions of
 * this line. Static fields hold label and momentum defaults shared by all lines, either global or
 * per line type; the constructors copy them in and setDefault writes them back. The arc fields are
 * refreshed only by calculateArch, which draw, pointAt and intersects call first, and by setHeight
 * while center is still null.
 */
package game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

import ui.Frame;
import ui.Pane;

// Datentyp, der einen Feynman-Linien Bogen speichert
public class FeynLine implements Serializable {
	/**
	 * Font size handed to createTeXIcon for LaTeX labels.
	 */
	public static int latexSize = 20;
	public static boolean autoBlanks = false;
	/**
	 * When true, getDefaultDesc takes label defaults from the per-type fields below instead of the
	 * global ones; setDefault switches it on for every line constructed afterwards.
	 */
	public static Boolean LINE_TYPE_DEP_DEF = false;
	/**
	 * Global label defaults: visibility, distance across the line in pixels, position as a
	 * fraction of the path, rotation in radians and scale.
	 */
	public static Boolean showDescDef = false;
	public static int descDisDef = 10;
	public static double partPlaceDescDef = 0.5;
	public static double rotDescDef = 0;
	public static double descScaleDef = 1;
	/**
	 * Per-type label defaults, read only while LINE_TYPE_DEP_DEF is true and written by
	 * setDefault; the GLUON set also serves SSPIRAL lines and the PHOT set serves SWAVE lines.
	 */
	public static Boolean showDescDefFERM = false;
	public static int descDisDefFERM = 10;
	public static double partPlaceDescDefFERM = 0.5;
	public static double rotDescDefFERM = 0;
	public static double descScaleDefFERM = 1;
	public static Boolean showDescDefGLUON = false;
	public static int descDisDefGLUON = 10;
	public static double partPlaceDescDefGLUON = 0.5;
	public static double rotDescDefGLUON = 0;
	public static double descScaleDefGLUON = 1;
	public static Boolean showDescDefPHOT = false;
	public static int descDisDefPHOT = 10;
	public static double partPlaceDescDefPHOT = 0.5;
	public static double rotDescDefPHOT = 0;
	public static double descScaleDefPHOT = 1;
	/**
	 * The values 1, 0 and -1 make draw widen the stroke; the default 2 leaves it as configured.
	 */
	public int draggedMode = 2;
	/**
	 * Arc geometry from calculateArch: angles in radians, archStart and archEnd normalised to [0,
	 * 2π], angle the direction of the chord from start to end, and radius signed like height.
	 */
	public double archEnd, archStart, angle, radius;
	/**
	 * Stays null until calculateArch runs with a nonzero height; setHeight uses the null test to
	 * compute the arc on its first call.
	 */
	public Point2D center;
	public Point origin;
	public LineConfig lineConfig;
	/**
	 * Multiplies the photon wiggle amplitude, so a negative value mirrors the wave to the other
	 * side of the line.
	 */
	public int phase = 1;
	/**
	 * Signed bulge of the arc at the chord midpoint. An absolute value below 0.1 is drawn and
	 * measured as straight, and the sign chooses both the side and the sense of the sweep.
	 */
	public double height;
	/**
	 * Signed sweep from archStart to archEnd after clipAngle: in [-2π, 0) for positive height and
	 * in (0, 2π] for negative height.
	 */
	public double deltaArch;
	/**
	 * This line's label settings, filled by getDefaultDesc and read by draw and getLabelPosition.
	 */
	public Boolean showDesc;
	public int descDis;
	public double partPlaceDesc;
	public double rotDesc;
	public double descScale;
	/**
	 * Read only by isFixed and by the copy constructor.
	 */
	public boolean fixStart = false, fixEnd = false;
	/**
	 * Rotation about the start point used for loops, where start equals end. Drawing, arrows,
	 * blank wedges, labels and pointAt all turn by it.
	 */
	public double circAngle;

	/* saves the line */
	private Line line;
	/**
	 * Shape most recently built by drawFermion, drawPhoton or drawGluon, replaced on every draw.
	 */
	private Shape path;
	static final long serialVersionUID = 43;
	
	/**
	 * Null until showMom first runs. Hiding keeps the object and only clears its drawMomentum
	 * flag.
	 */
	public Momentum momArrow;
	/**
	 * blanksUnsorted holds the raw gaps; sortBlanks rebuilds blanks from copies of them, merged
	 * and ordered, and draw reads only blanks.
	 */
	public ArrayList<Blank> blanksUnsorted = new ArrayList<>(),	blanks = new ArrayList<>();
	/**
	 * Cleared while draw paints the pieces between blanks, so the nested draw calls stroke the
	 * line instead of splitting it again.
	 */
	public boolean drawBlanks = true;
	/**
	 * When true, photon and gluon arrows snap to wiggle boundaries instead of sitting exactly at
	 * arrowPlace.
	 */
	private static boolean ARROW_CLIP = false;
	
	/**
	 * 0 => non directed line, 1 => positive, -1 => negative
	 */
	public int direction = 0;
	
	/**
	 * Copies the blanks rather than moving them, so blanksUnsorted keeps its entries. When combine
	 * reports a merge, the pair is replaced by the merged blank at the end of the list and the
	 * scan restarts from the front. Removing index i first shifts j down by one, hence j - 1. With
	 * fewer than two blanks the loop ends at once. The final sort orders the list by startsBefore,
	 * which draw needs to cut the pieces in path order.
	 */
	public void sortBlanks() {
		blanks.clear();
		for (Blank b : blanksUnsorted)
			blanks.add(new Blank(b));
		// merge overlapping blanks until nothing changes
		boolean gotInfo = false;
		while (!gotInfo) {
			gotInfo = true;
			for (int i = 0; i < blanks.size() - 1; i++) {
				boolean ready = false;
				for (int j = i + 1; j < blanks.size(); j++)
					if (j - i < blanks.size()) {
						Map.Entry<Boolean, Blank> c = blanks.get(i).combine(blanks.get(j));
						ready = c.getKey();
						// gotInfo ends true only after a full pass finds no merge, because a merge
						// breaks out right after setting it false.
						gotInfo = !c.getKey();
						if (ready) {
							blanks.remove(i);
							blanks.remove(j - 1);
							blanks.add(c.getValue());
							break;
						}
					}
				if (ready)
					break;
			}				
		}
		quicksort(blanks, 0, blanks.size() - 1);
	}
	
	/**
	 * Returns the label anchor with the same placement as draw, but without centring on the
	 * label's box. An empty directional label counts as no label here, and Pane.drawLabel is not
	 * consulted. When nothing is shown the result is (0, 0).
	 */
	public Point2D getLabelPosition() {
		// length of edge
		double edgeLength = Math.sqrt((getStartX() - getEndX()) * (getStartX() - getEndX()) + (getStartY() - getEndY()) * (getStartY() - getEndY()));
		// label string
		String label = lineConfig.description;
		if (direction == -1)
			label = lineConfig.negDescription;
		if (direction == 1)
			label = lineConfig.posDescription;
		Point2D lbdPos = new Point2D(0, 0);
		// if no label is shown return the origin
		if (!((edgeLength > 0.1 || Math.abs(height) > 0.1) && showDesc && (label != null) && !label.equals("") && descScale != 0))
			return lbdPos;
		// if the line is straight
		if (Math.abs(height) < 0.1) {
			// unit direction vector
			double nVecX = (getStartX() - getEndX()) / edgeLength;
			double nVecY = (getStartY() - getEndY()) / edgeLength;
			// The unit vector points from end to start, so subtracting edgeLength·partPlaceDesc of
			// it walks toward the end, and (nVecY, -nVecX) shifts the point across the line by
			// descDis. Example: start (0,0), end (100,0), partPlaceDesc 0.5 and descDis 10 give
			// nVec (-1, 0) and the point (50, 10).
			lbdPos = new Point2D(getStartX() - edgeLength * partPlaceDesc * nVecX + descDis * nVecY, getStartY() - edgeLength * partPlaceDesc * nVecY - descDis * nVecX);
		} else {
			double positionArch = deltaArch * partPlaceDesc;
			double angleArch = archStart + positionArch;
			// On arcs the label sits at fraction partPlaceDesc of the sweep, on a circle descDis
			// outside the arc radius, around the same center that draw uses.
			double rArch = radius + descDis;
			double posY, posX;
			if (height > 0) {
				posX = center.x + rArch * Math.cos(angleArch);
				posY = center.y + rArch * Math.sin(angleArch);
			} else {
				// A negative height also makes radius negative, so this subtraction puts the label
				// on the same ray as the arc point, at distance |radius| − descDis from the
				// center.
				posX = center.x - rArch * Math.cos(angleArch);
				posY = center.y - rArch * Math.sin(angleArch);
			}
			lbdPos = new Point2D(posX, posY);
		}
		// Loops are drawn turned by circAngle about the start, so the anchor is turned to follow
		// the loop.
		if (getStart().equals(getEnd()) && Math.abs(height) > 0.1)
			lbdPos.rotate(-circAngle, getStart().x, getStart().y);
		return lbdPos;
	}
	
	/**
	 * Recursive in-place quicksort over the inclusive range low..high, ordering by startsBefore.
	 */
	private static void quicksort(ArrayList<Blank> blanks, int low, int high) {
		if (low < high) {
			int i = partition(blanks, low, high);
			quicksort(blanks, low, i - 1);
			quicksort(blanks, i + 1, high);
		}
	}

	/**
	 * Partition with the last element as pivot: elements that start before it are swapped to the
	 * front, then the pivot is swapped into slot i, which is returned as its final index.
	 */
	private static int partition(ArrayList<Blank> blanks, int low, int high) {
		Blank pivot = blanks.get(high);
		int i = low;
		for (int j = low; j <= high; j++) {
			if (blanks.get(j).startsBefore(pivot)) {
				Blank temp = blanks.get(i);
				blanks.set(i, blanks.get(j));
				blanks.set(j, temp);
				i++;
			}
		}
		Blank temp = blanks.get(i);
		blanks.set(i, blanks.get(high));
		blanks.set(high, temp);
		return i;
	}

	/**
	 * The first call creates a Momentum tied to this line; later calls only set its drawMomentum
	 * flag again.
	 */
	public void showMom() {
		if (momArrow == null)
			momArrow = new Momentum(this);
		else
			momArrow.drawMomentum = true;
	}
	
	public void hideMom() {
		if (momArrow != null)
			momArrow.drawMomentum = false;
	}
	
	public boolean isMom() {
		if (momArrow == null)
			return false;
		return momArrow.drawMomentum;
	}
	
	public void toggleMom() {
		if (isMom())
			hideMom();
		else
			showMom();
	}
	
	/**
	 * With a momentum arrow present, its own defaults are reset. Otherwise the static per-type
	 * flag is cleared, so new lines of this type start without an arrow. Any type other than
	 * fermion, gluon and spiral falls to the photon flag, scalar lines included.
	 */
	public void setDefMom() {
		if (momArrow != null)
			momArrow.setDefault();
		else {
			if (lineConfig.lineType == LineType.FERMION)
				Momentum.drawMomentumFERM = false;
			else {
				if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL)
					Momentum.drawMomentumGLUON = false;
				else
					Momentum.drawMomentumPHOT = false;
			}
		}
	}
	
	/**
	 * Shows the momentum when the static flag for this line's type is set; scalar lines match no
	 * branch and never get one here.
	 */
	private void initDefMom() {
		if (lineConfig.lineType == LineType.FERMION && Momentum.drawMomentumFERM)
			this.showMom();
		else if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL) {
			if (Momentum.drawMomentumGLUON)
				this.showMom();
		} else if ((lineConfig.lineType == LineType.PHOTON || lineConfig.lineType == LineType.SWAVE) && Momentum.drawMomentumPHOT)
			this.showMom();
	}
	
	/**
	 * Main constructor. It wraps conf in a new LineConfig and sets the height, which computes the
	 * arc because center is still null. It then loads the label defaults and the momentum state.
	 * checkMom runs only when Frame.gameMode is not 0, and then it overrides what initDefMom
	 * chose.
	 */
	public FeynLine(Line l, LineConfig conf, double h) {
		this.line = l;
		this.lineConfig = new LineConfig(conf);
		setHeight(h);
		getDefaultDesc();
		initDefMom();
		if (Frame.gameMode != 0)
			checkMom();
	}

	/**
	 * Chains to the main constructor and then runs the default, momentum and game-mode steps a
	 * second time with the same inputs.
	 */
	public FeynLine(Point2D start, Point2D e, LineConfig conf, double h) {
		this(new Line(start.x, start.y, e.x, e.y), conf, h);
		getDefaultDesc();
		initDefMom();
		if (Frame.gameMode != 0)
			checkMom();
	}

	public FeynLine(Line l, LineConfig conf) {
		this(l, conf, 0);
		getDefaultDesc();
		initDefMom();
		if (Frame.gameMode != 0)
			checkMom();
	}
	
	/**
	 * Copies the arc geometry, flags and endpoints, but shares the center and path objects with
	 * the source. Label settings are reloaded from the defaults rather than copied, and blanks,
	 * momentum, direction and draggedMode start fresh; getCopy fills in the label settings and
	 * blanks afterwards.
	 */
	public FeynLine(FeynLine feynLine) {
		this.archEnd = feynLine.archEnd;
		this.archStart = feynLine.archStart;
		this.angle = feynLine.angle;
		this.radius = feynLine.radius;
		this.center = feynLine.center;
		this.lineConfig = new LineConfig(feynLine.lineConfig);
		this.line = new Line(feynLine.line);
		this.path = feynLine.path;
		this.height = feynLine.height;
		this.deltaArch = feynLine.deltaArch;
		this.phase = feynLine.phase;
		this.circAngle = feynLine.circAngle;
		this.fixStart = feynLine.fixStart;
		this.fixEnd = feynLine.fixEnd;
		getDefaultDesc();
		initDefMom();
		if (Frame.gameMode != 0)
			checkMom();
	}

	/**
	 * Builds on the copy constructor, then carries over the label settings, copies of the sorted
	 * blanks and a copy of the momentum arrow. The copied arrow replaces whatever the
	 * constructor's momentum defaults created. blanksUnsorted is not carried over, so a later
	 * sortBlanks on the copy leaves its blanks empty.
	 */
	public FeynLine getCopy() {		
		FeynLine line = new FeynLine(this);
		line.showDesc = showDesc;
		line.descDis = descDis;
		line.rotDesc = rotDesc;
		line.descScale = descScale;
		line.partPlaceDesc = partPlaceDesc;
		if (blanks != null)
			for (Blank b : blanks)
				line.blanks.add(new Blank(b));
		if (momArrow == null)
			line.momArrow = null;
		else
			line.momArrow = momArrow.getCopy(line);
		return line;
	}

	/**
	 * Default line: a new Line and LineConfig with height 0, so no arc geometry exists until
	 * calculateArch runs with a nonzero height.
	 */
	public FeynLine() {
		this.line = new Line();
		lineConfig = new LineConfig();
		getDefaultDesc();
		initDefMom();
		if (Frame.gameMode != 0)
			checkMom();
	}
	
	/**
	 * Shows the momentum arrow unless the identifier is anticommuting according to the rule
	 * templates, its key equals its value, or the line already shows a direction arrow.
	 */
	private void checkMom() {
		if (!(LineConfig.feynmanRuleTemplates.isAnticommuting(lineConfig.identifier) || lineConfig.identifier.getValue().equals(lineConfig.identifier.getKey()) || lineConfig.showArrow)) {
			showMom();
		} else
			hideMom();
	}

	// clips the given angle to proper interval corresponding the given sign
	private static double clipAngle(double angle, double height) {
		// Shifts by whole turns: a negative height maps into (0, 2π], anything else into [-2π, 0).
		// Example: π/2 with positive height becomes -3π/2, and 0 with positive height becomes -2π,
		// which turns a loop into a full circle.
		double temp = angle;
		if (Math.signum(height) < 0) {
			while (temp > 2 * Math.PI)
				temp -= 2 * Math.PI;
			while (temp <= 0)
				temp += 2 * Math.PI;
		} else {
			while (temp >= 0)
				temp -= 2 * Math.PI;
			while (temp < -2 * Math.PI)
				temp += 2 * Math.PI;
		}
		return temp;
	}

	// calculates proper height from the radius and coordinates of a connected
	// arc
	public static double getHeight(double radius, Point2D start, Point2D end, Point2D center) {
		// Inverse of calculateArch: from a signed radius and the arc's points it recovers the
		// sagitta. The half-circle test uses exact equality, so only exactly mirrored points take
		// that shortcut and return the radius itself.
		boolean debug = false;
		double h;
		
		// if the line is a half-circle
		if ((start.x - center.x == center.x - end.x) && (start.y - center.y == center.y - end.y)
				&& (start.distance(new Point2D(center.x, center.y)) == Math.abs(radius))) {
			if (debug)
				System.out.println("Half circle with radius: " + radius);
			return radius;
		}
		
		double l = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));

		double radiusAbs = Math.abs(radius);

		// Both atan2 values get +π, which cancels in the difference. Multiplying by
		// -signum(radius) makes the angle count in the sense the arc sweeps, and the loops bring
		// it into [0, 2π).
		double angleEnd = Math.atan2(end.y - center.y, end.x - center.x) + Math.PI;
		double angleStart = Math.atan2(start.y - center.y, start.x - center.x) + Math.PI;
		double angle = (-angleStart + angleEnd) * -Math.signum(radius);
		
		while (angle >= 2 * Math.PI) {
			angle -= 2 * Math.PI;
		}
		while (angle < 0) {
			angle += 2 * Math.PI;
		}
		
		// A chord l in a circle of radius r has two sagittas: r − √(r² − l²/4) for the minor arc
		// and r + √(r² − l²/4) for the major arc. A sweep over π picks the major one. Example: r 5
		// and l 8 give 2 and 8, and calculateArch maps both heights back to radius 5.
		double helpSqrt = radiusAbs * radiusAbs - l * l / 4;
		
		double h1 = radiusAbs - Math.sqrt(helpSqrt);
		double h2 = radiusAbs + Math.sqrt(helpSqrt);
		
		if (angle > Math.PI)
			h = h2;
		else
			h = h1;
		
		// NaN arises when the chord is longer than the diameter; the radius is returned instead.
		if (Double.isNaN(h)) {
			if (debug) {
				System.err.println("Height could not be calculated, returning radius: " + radius);
			}

			return radius;
		}

		// The radius's sign is given back to the height, matching calculateArch, where both share
		// a sign.
		if (Math.signum(radius) == 1) {
			if (debug) {
				System.out.println("New height: " + h);
			}

			return h;
		} else {
			if (debug) {
				System.out.println("New height: " + (-h));
			}

			return -h;
		}
	}

	/**
	 * Takes the label defaults, per type once setDefault has run (scalar lines, which have no
	 * per-type defaults, always global), otherwise global. With global
	 * defaults, wavy types push the label out by part of the wiggle height. Example: a photon with
	 * wiggleHeight 10 and descDis 10 gets 10 + 10·19/25 = 17 in integer arithmetic.
	 */
	private void getDefaultDesc() {
		if (LINE_TYPE_DEP_DEF && lineConfig.lineType != LineType.SCALAR) {
			if (lineConfig.lineType == LineType.FERMION) {
				showDesc = showDescDefFERM;
				descDis = descDisDefFERM;
				rotDesc = rotDescDefFERM;
				descScale = descScaleDefFERM;
				partPlaceDesc = partPlaceDescDefFERM;
			} else if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL) {
				showDesc = showDescDefGLUON;
				descDis = descDisDefGLUON;
				rotDesc = rotDescDefGLUON;
				descScale = descScaleDefGLUON;
				partPlaceDesc = partPlaceDescDefGLUON;
			} else if (lineConfig.lineType == LineType.PHOTON || lineConfig.lineType == LineType.SWAVE) {
				showDesc = showDescDefPHOT;
				descDis = descDisDefPHOT;
				rotDesc = rotDescDefPHOT;
				descScale = descScaleDefPHOT;
				partPlaceDesc = partPlaceDescDefPHOT;
			} 
		} else {
			showDesc = showDescDef;
			descDis = descDisDef;
			rotDesc = rotDescDef;
			descScale = descScaleDef;
			partPlaceDesc = partPlaceDescDef;
			
			int compensation = 0;
			
			if (lineConfig.lineType == LineType.PHOTON || lineConfig.lineType == LineType.SWAVE) {
				compensation = (int) Math.signum(descDisDef) * Math.round(lineConfig.wiggleHeight) * 19 / 25;
			} else if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL) {
				// Gluon compensation depends on the sign of the global distance. With wiggleHeight
				// 10, descDisDef 10 gives 10·2/5 = 4 and a result of 14, while descDisDef −10
				// gives −1·10·3/4 = −7 (truncated toward zero) and a result of −17. descDisDef 0
				// gives no compensation because its signum is 0.
				if (descDisDef > 0) {
					compensation = (int) Math.signum(descDisDef) * Math.round(lineConfig.wiggleHeight) * 2 / 5;
				} else {
					compensation = (int) Math.signum(descDisDef) * Math.round(lineConfig.wiggleHeight) * 3 / 4;
				}
			}
			
			descDis += compensation;
		}
	}

	/**
	 * Stores this line's label settings as the static defaults for its type and switches later
	 * constructors to per-type defaults. A scalar line still flips the switch but stores nothing,
	 * and lines that already exist are not updated.
	 */
	public void setDefault() {
		LINE_TYPE_DEP_DEF = true;

		if (lineConfig.lineType == LineType.FERMION) {
			showDescDefFERM = showDesc;
			descDisDefFERM = descDis;
			rotDescDefFERM = rotDesc;
			descScaleDefFERM = descScale;
			partPlaceDescDefFERM = partPlaceDesc;
		} else if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL) {
			showDescDefGLUON = showDesc;
			descDisDefGLUON = descDis;
			rotDescDefGLUON = rotDesc;
			descScaleDefGLUON = descScale;
			partPlaceDescDefGLUON = partPlaceDesc;
		} else if (lineConfig.lineType == LineType.PHOTON || lineConfig.lineType == LineType.SWAVE) {
			showDescDefPHOT = showDesc;
			descDisDefPHOT = descDis;
			rotDescDefPHOT = rotDesc;
			descScaleDefPHOT = descScale;
			partPlaceDescDefPHOT = partPlaceDesc;
		}
	}

	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(double height) {
		// A comparison with itself is false only for NaN, so a NaN height is ignored.
		if (height != height) {
			return;
		}
		
		this.height = height;
		// The arc is computed only while center is still null. Later height changes leave radius
		// and center stale until calculateArch runs again.
		if (center == null) {
			calculateArch(getStart(), getEnd());
		}
	}

	/**
	 * @param height
	 *            the height to add
	 */
	public void addHeight(double height) {
		setHeight(this.height + height);
	}

	/**
	 * @return the x1
	 */
	public double getStartX() {
		return line.getStartX();
	}

	/**
	 * @param x1
	 *            the x1 to set
	 */
	public void setStartX(double x1) {
		line.setStartX(x1);
	}

	/**
	 * @return the y1
	 */
	public double getStartY() {
		return line.getStartY();
	}

	/**
	 * @param y1
	 *            the y1 to set
	 */
	public void setStartY(double y1) {
		line.setStartY(y1);
	}

	/**
	 * @return the x2
	 */
	public double getEndX() {
		return line.getEndX();
	}

	/**
	 * @param x2
	 *            the x2 to set
	 */
	public void setEndX(double x2) {
		line.setEndX(x2);
	}

	/**
	 * @return the y2
	 */
	public double getEndY() {
		return line.getEndY();
	}

	/**
	 * @param y2
	 *            the y2 to set
	 */
	public void setEndY(double y2) {
		line.setEndY(y2);
	}

	/**
	 * @return the line
	 */
	public Line getLine() {
		return line;
	}

	/**
	 * @return the start
	 */
	public Point2D getStart() {
		// Returns a new Point2D on each call, with coordinates narrowed through float; loop
		// detection compares these narrowed values with equals.
		return new Point2D((float) line.getStartX(), (float) line.getStartY());
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(Point2D start) {
		setStartX(start.x);
		setStartY(start.y);
	}

	/**
	 * @return the end
	 */
	public Point2D getEnd() {
		return new Point2D((float) line.getEndX(), (float) line.getEndY());
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(Point2D end) {
		setEndX(end.x);
		setEndY(end.y);
	}

	// with highlighting
	public void draw(Graphics2D g, boolean highlight) {
		draw(g, highlight, false);
	}

	/**
	 * Builds an arrowhead centred on the origin and pointing along +x. The tip sits half the size
	 * ahead; the back corners sit half the size behind and half the arrow height to each side; the
	 * notch sits arrowDent forward from the back. The head is then turned to the chord angle and
	 * moved to place, and filling closes the outline.
	 */
	public void drawArrow(Graphics2D g, Point2D place) {
		Path2D.Double arrow = new Path2D.Double();

		Point2D up = new Point2D(-lineConfig.arrowSize / 2.0, lineConfig.arrowHeight / 2.0);
		Point2D down = new Point2D(-lineConfig.arrowSize / 2.0, -lineConfig.arrowHeight / 2.0);
		Point2D front = new Point2D(lineConfig.arrowSize / 2.0, 0);
		Point2D dent = new Point2D(-lineConfig.arrowSize / 2.0 + lineConfig.arrowDent, 0);

		up.rotate(-angle, 0, 0);
		down.rotate(-angle, 0, 0);
		front.rotate(-angle, 0, 0);
		dent.rotate(-angle, 0, 0);

		arrow.moveTo(up.x, up.y);
		arrow.lineTo(dent.x, dent.y);
		arrow.lineTo(down.x, down.y);
		arrow.lineTo(front.x, front.y);

		if (Math.abs(height) < 0.1) {
			AffineTransform aft = new AffineTransform();
			aft.translate(place.x, place.y);
			arrow.transform(aft);
			g.fill(arrow);
		} else {
			AffineTransform aft = new AffineTransform();
			aft.translate(place.x, place.y);
			// On arcs the tangent at fraction arrowPlace differs from the chord direction by
			// deltaArch·(arrowPlace − 0.5), which is zero at the midpoint, so the head is turned
			// by that amount. For this reason, callers that snap the arrow set arrowPlace before
			// the call.
			aft.rotate(deltaArch * (lineConfig.arrowPlace - 0.5));
			arrow.transform(aft);			
			if (getStart().equals(getEnd()) && Math.abs(height) > 0.1) {
				// A loop's arrow position is computed in unturned coordinates, so the graphics is
				// turned by circAngle for the fill and turned back afterwards.
				g.rotate(circAngle, getStart().x, getStart().y);
				g.fill(arrow);
				g.rotate(-circAngle, getStart().x, getStart().y);
			} else
				g.fill(arrow);
		}
	}

	/**
	 * Recomputes the arc first, so the geometry reflects the current endpoints and height. The
	 * label is painted next, then either blank splitting, which draws through nested calls and
	 * returns, or stroking by type. Stroke and color are restored and each transform is reversed
	 * after use.
	 */
	public void draw(Graphics2D g, boolean highlight, boolean forceLineInLine) {
		calculateArch();
		//draw the description
		double edgeLength = Math.sqrt((getStartX() - getEndX()) * (getStartX() - getEndX()) + (getStartY() - getEndY()) * (getStartY() - getEndY()));
		String label = lineConfig.description;
		if (direction == -1)
			label = lineConfig.negDescription;
		if (direction == 1)
			label = lineConfig.posDescription;
		// An empty directional label falls back to the plain description; switching Pane.drawLabel
		// off suppresses labels on all lines.
		if ("".equals(label))
			label = lineConfig.description;
		if (!Pane.drawLabel)
			label = "";
		// A zero descScale is excluded because the painting below undoes its scaling with
		// 1/descScale.
		if ((edgeLength > 0.1 || Math.abs(height) > 0.1) && showDesc && label != null && !label.equals("") && descScale != 0) {
			// HTML text is painted as a JLabel, and anything else is rendered as a LaTeX formula.
			if (label.contains("<html>")) {
				JLabel jl = new JLabel(label, SwingConstants.CENTER);
				jl.setForeground(Color.BLACK);
				jl.setSize(jl.getPreferredSize());
				
				// The label's box is projected onto the rotated axes and scaled, giving the
				// offsets that centre it on the anchor. This local height shadows the field, which
				// is why the arc tests below use this.height.
				double width = jl.getPreferredSize().width * Math.cos(rotDesc) + jl.getPreferredSize().height * Math.sin(rotDesc);
				double height = (-jl.getPreferredSize().width * Math.sin(rotDesc) + jl.getPreferredSize().height * Math.cos(rotDesc));
				
				height *= descScale;
				width *= descScale;
				
				Point2D labelPos;
				
				if (Math.abs(this.height) < 0.1) {
					double nVecX = (getStartX() - getEndX()) / edgeLength;
					double nVecY = (getStartY() - getEndY()) / edgeLength;
					// Same anchor as getLabelPosition, shifted back by half the box so the label
					// is centred on it.
					labelPos = new Point2D(getStartX() - width/2 - edgeLength * partPlaceDesc * nVecX + descDis * nVecY, getStartY() - height/2 - edgeLength * partPlaceDesc * nVecY - descDis * nVecX);
				} else {
					double positionArch = deltaArch * partPlaceDesc;
					double angleArch = archStart + positionArch;
					double rArch = radius + descDis;
					double posY, posX;
					if (this.height > 0) {
						posX = center.x + rArch * Math.cos(angleArch);
						posY = center.y + rArch * Math.sin(angleArch);
					} else {
						posX = center.x - rArch * Math.cos(angleArch);
						posY = center.y - rArch * Math.sin(angleArch);
					}
					labelPos = new Point2D(posX - width/2, posY - height/2);
				}
				
				// For loops the box centre, not its corner, is turned about the start, and then
				// the half-box shift is reapplied.
				if (getStart().equals(getEnd()) && Math.abs(this.height) > 0.1) {
					labelPos.x += width/2;
					labelPos.y += height/2;
					labelPos.rotate(-circAngle, getStart().x, getStart().y);
					labelPos.x -= width/2;
					labelPos.y -= height/2;
					// Translate, scale and rotate are undone in reverse order after painting, so g
					// returns to its previous transform.
					g.translate(labelPos.x, labelPos.y);
					g.scale(descScale, descScale);
					g.rotate(-rotDesc);
					jl.paint(g);
					g.rotate(rotDesc);
					g.scale(1/descScale, 1/descScale);
					g.translate(-labelPos.x, -labelPos.y);
				} else {
					g.translate(labelPos.x, labelPos.y);
					g.scale(descScale, descScale);
					g.rotate(-rotDesc);
					jl.paint(g);
					g.rotate(rotDesc);
					g.scale(1/descScale, 1/descScale);
					g.translate(-labelPos.x, -labelPos.y);
				}
			} else {
				// jlatexmath parses the label as a LaTeX formula and renders it in display style
				// at latexSize.
				TeXFormula formula = new TeXFormula(label);
				TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_DISPLAY, latexSize);
				icon.setForeground(Color.BLACK);
				
				double width = icon.getIconWidth() * Math.cos(rotDesc) + icon.getIconHeight() * Math.sin(rotDesc);
				double height = (-icon.getIconWidth() * Math.sin(rotDesc) + icon.getIconHeight() * Math.cos(rotDesc));
				
				height *= descScale;
				width *= descScale;
				
				Point2D labelPos;
				
				if (Math.abs(this.height) < 0.1) {
					double nVecX = (getStartX() - getEndX()) / edgeLength;
					double nVecY = (getStartY() - getEndY()) / edgeLength;
					labelPos = new Point2D(getStartX() - width/2 - edgeLength * partPlaceDesc * nVecX + descDis * nVecY, getStartY() - height/2 - edgeLength * partPlaceDesc * nVecY - descDis * nVecX);
				} else {
					double positionArch = deltaArch * partPlaceDesc;
					double angleArch = archStart + positionArch;
					double rArch = radius + descDis;
					double posY, posX;
					if (this.height > 0) {
						posX = center.x + rArch * Math.cos(angleArch);
						posY = center.y + rArch * Math.sin(angleArch);
					} else {
						posX = center.x - rArch * Math.cos(angleArch);
						posY = center.y - rArch * Math.sin(angleArch);
					}
					labelPos = new Point2D(posX - width/2, posY - height/2);
				}
				
				if (getStart().equals(getEnd()) && Math.abs(this.height) > 0.1) {
					labelPos.x += width/2;
					labelPos.y += height/2;
					labelPos.rotate(-circAngle, getStart().x, getStart().y);
					labelPos.x -= width/2;
					labelPos.y -= height/2;
					g.translate(labelPos.x, labelPos.y);
					g.scale(descScale, descScale);
					g.rotate(-rotDesc);
					icon.paintIcon(new JPanel(), g, 0, 0);
					g.rotate(rotDesc);
					g.scale(1/descScale, 1/descScale);
					g.translate(-labelPos.x, -labelPos.y);
				} else {
					g.translate(labelPos.x, labelPos.y);
					g.scale(descScale, descScale);
					g.rotate(-rotDesc);
					icon.paintIcon(new JPanel(), g, 0, 0);
					g.rotate(rotDesc);
					g.scale(1/descScale, 1/descScale);
					g.translate(-labelPos.x, -labelPos.y);
				}
			}
		}
		
		//draw the blanks
		if (!(blanks.size() == 0) && drawBlanks) {
			drawBlanks = false;
			
			// Half-width of the clip band: the largest of the stroke, the arrowhead when shown,
			// and the wiggle height for non-fermion types, so the band covers the wave and the
			// arrow.
			double max = lineConfig.stroke;
			
			if (lineConfig.showArrow) {
				max = Math.max(max, lineConfig.arrowSize);
			}
			
			if (!lineConfig.lineType.equals(LineType.FERMION)) {
				max = Math.max(max, lineConfig.wiggleHeight);
			}
			
			if (Math.abs(height) < 0.1) {
				Point2D upStart = new Point2D(), downStart = new Point2D(), upEnd = new Point2D(), downEnd = new Point2D();

				//calculate rectangle for start (just for a start ;))
				double unitVectorX = (getStartX() - getEndX()) / edgeLength;
				double unitVectorY = (getStartY() - getEndY()) / edgeLength;

				upEnd.x = getStartX() + (unitVectorY) * max;
				upEnd.y = getStartY() - (unitVectorX) * max;

				downEnd.x = getStartX() - (unitVectorY) * max;
				downEnd.y = getStartY() + (unitVectorX) * max;

				for (Blank b : blanks) {
					// Blank edges in pixels from the start: partOfPath is the blank's centre and
					// length its width, both as fractions. Example: edgeLength 200, partOfPath 0.5
					// and length 0.1 cut at 90 and 110, so the pieces run 0–90 and 110–200.
					double cutStart = (b.getPartOfPath() - b.getLength() / 2) * edgeLength;
					double cutEnd = (b.getPartOfPath() + b.getLength() / 2) * edgeLength;

					upStart.x = getStartX() + (unitVectorY) * max - cutStart * (unitVectorX);
					upStart.y = getStartY() - (unitVectorX) * max - cutStart * (unitVectorY);

					downStart.x = getStartX() - (unitVectorY) * max - cutStart * (unitVectorX);
					downStart.y = getStartY() + (unitVectorX) * max - cutStart * (unitVectorY);

					Path2D.Double clip = new Path2D.Double();
					clip.moveTo(upEnd.x, upEnd.y);
					clip.lineTo(downEnd.x, downEnd.y);
					clip.lineTo(downStart.x, downStart.y);
					clip.lineTo(upStart.x, upStart.y);
					clip.lineTo(upEnd.x, upEnd.y);

					Shape oldClip = g.getClipBounds();
					// The clip becomes the band piece intersected with the previous clip bounds;
					// restoring it afterwards lets the next piece start from the same bounds.
					g.setClip(clip);
					g.clipRect(oldClip.getBounds().x, oldClip.getBounds().y, oldClip.getBounds().width, oldClip.getBounds().height);
					draw(g, highlight, forceLineInLine);
					g.setClip(oldClip);

					// The next piece begins at this blank's far edge.
					upEnd.x = getStartX() + (unitVectorY) * max - cutEnd * (unitVectorX);
					upEnd.y = getStartY() - (unitVectorX) * max - cutEnd * (unitVectorY);

					downEnd.x = getStartX() - (unitVectorY) * max - cutEnd * (unitVectorX);
					downEnd.y = getStartY() + (unitVectorX) * max - cutEnd * (unitVectorY);
				}

				// The last piece runs from the final blank's far edge to the end point.
				upStart.x = getEndX() + (unitVectorY) * max;
				upStart.y = getEndY() - (unitVectorX) * max;

				downStart.x = getEndX() - (unitVectorY) * max;
				downStart.y = getEndY() + (unitVectorX) * max;

				Path2D.Double clip = new Path2D.Double();
				clip.moveTo(upEnd.x, upEnd.y);
				clip.lineTo(downEnd.x, downEnd.y);
				clip.lineTo(downStart.x, downStart.y);
				clip.lineTo(upStart.x, upStart.y);
				clip.lineTo(upEnd.x, upEnd.y);

				Shape oldClip = g.getClipBounds();
				g.setClip(clip);
				g.clipRect(oldClip.getBounds().x, oldClip.getBounds().y, oldClip.getBounds().width, oldClip.getBounds().height);
				draw(g, highlight, forceLineInLine);
				g.setClip(oldClip);

			} else {
				// On arcs the blanks are cut out as pie wedges around the center, with a radius
				// enlarged by max. Angles are converted to degrees and negated for Arc2D, whose
				// angles turn counterclockwise on screen, so blanks sit where intersects put them.
				double angleStart = archStart;
				// angleStart marks the start of the current visible wedge. Each wedge ends where
				// the next blank begins, and the next wedge starts where that blank ends. Example:
				// archStart 1.0, deltaArch −0.8 and one blank at 0.5 with width 0.1 give wedges
				// from 1.0 to 0.64 and from 0.56 to 0.2.
				for (Blank b : blanks) {
					double cutStart = (b.getPartOfPath() - b.getLength() / 2);
					double cutEnd = (b.getPartOfPath() + b.getLength() / 2);
					double angleEnd = archStart + deltaArch * cutStart;
					Shape cuttingPie = new Arc2D.Double();
					((Arc2D.Double) cuttingPie).setArcType(Arc2D.PIE);
					((Arc2D.Double) cuttingPie).width = (Math.abs(radius) + Math.abs(max)) * 2;
					((Arc2D.Double) cuttingPie).height = (Math.abs(radius) + Math.abs(max)) * 2;
					((Arc2D.Double) cuttingPie).x = center.x - Math.abs(radius) - Math.abs(max);
					((Arc2D.Double) cuttingPie).y = center.y - Math.abs(radius) - Math.abs(max);
					((Arc2D.Double) cuttingPie).start = -angleStart * 180 / Math.PI;
					((Arc2D.Double) cuttingPie).extent = -(angleEnd - angleStart) * 180 / Math.PI;

					// For loops the wedge is turned by circAngle about the start, matching the
					// drawn loop.
					if (getStart().equals(getEnd())) {
						AffineTransform transform = AffineTransform.getRotateInstance(circAngle, getStartX(), getStartY());
						cuttingPie = transform.createTransformedShape(cuttingPie);
					}
					Rectangle oldClip = g.getClipBounds();
					g.setClip(cuttingPie);
					g.clipRect(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
					draw(g, highlight, forceLineInLine);
					g.setClip(oldClip);
					angleStart = archStart + deltaArch * cutEnd;
				}

				double angleEnd = archStart + deltaArch;
				Shape cuttingPie = new Arc2D.Double();
				((Arc2D.Double) cuttingPie).setArcType(Arc2D.PIE);
				((Arc2D.Double) cuttingPie).width = (Math.abs(radius) + Math.abs(max)) * 2;
				((Arc2D.Double) cuttingPie).height = (Math.abs(radius) + Math.abs(max)) * 2;
				((Arc2D.Double) cuttingPie).x = center.x - Math.abs(radius) - Math.abs(max);
				((Arc2D.Double) cuttingPie).y = center.y - Math.abs(radius) - Math.abs(max);
				((Arc2D.Double) cuttingPie).start = -angleStart * 180 / Math.PI;
				((Arc2D.Double) cuttingPie).extent = -(angleEnd - angleStart) * 180 / Math.PI;

				if (getStart().equals(getEnd())) {
					AffineTransform transform = AffineTransform.getRotateInstance(circAngle, getStartX(), getStartY());
					cuttingPie = transform.createTransformedShape(cuttingPie);
				}
				Rectangle oldClip = g.getClipBounds();
				g.setClip(cuttingPie);
				g.clipRect(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
				draw(g, highlight, forceLineInLine);
				g.setClip(oldClip);
			}

			drawBlanks = true;
			return;
		} else {
			// Lines selected for multi-edit are drawn like highlighted ones.
			highlight = highlight || lineConfig.multiEdit;
		}

		if (!lineConfig.doubleLine) {
			Stroke backup = g.getStroke();
			Color colorbackup = g.getColor();
			BasicStroke s;
			float orgStroke = lineConfig.stroke;
			// A dragged state thickens the stroke: by half again under 20, otherwise by 5.
			// Example: 4 becomes 6 and 24 becomes 29.
			if (draggedMode == 1 || draggedMode == 0 || draggedMode == -1) {
				if (orgStroke < 20)
					orgStroke *= 1.5f;
				else
					orgStroke += 5;
			}

			// A single-entry dash array gives dashes and gaps of the same length, dashLength.
			if (lineConfig.dashed)
				s = new BasicStroke(orgStroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { (float) lineConfig.dashLength }, 0);
			else
				s = new BasicStroke(orgStroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
			g.setStroke(s);
			
			g.setColor(lineConfig.color);
			// Highlighting swaps in a dashed stroke starting at dashOffset: 30 on and 5 off, or
			// the line's own dash length when it is already dashed.
			if (highlight) {
				float[] dash1 = { 30f, 5f };
				if (lineConfig.dashed) {
					dash1 = new float[] { (float) lineConfig.dashLength };
				}
				s = new BasicStroke(orgStroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, dash1, lineConfig.dashOffset);
				g.setStroke(s);
			}
			if (lineConfig.lineType == LineType.PHOTON)
				drawPhoton(g);
			else if (lineConfig.lineType == LineType.FERMION || lineConfig.lineType == LineType.SCALAR)
				drawFermion(g);
			else if (lineConfig.lineType == LineType.GLUON)
				drawGluon(g, forceLineInLine);
			else if (lineConfig.lineType == LineType.SWAVE) {
				// The wavy and spiral variants draw the wave plus the plain line or arc from
				// drawFermion, which also adds the arrow when one is shown.
				drawPhoton(g);
				drawFermion(g);
			} else if (lineConfig.lineType == LineType.SSPIRAL) {
				drawGluon(g, forceLineInLine);
				drawFermion(g);
			}
			g.setStroke(backup);
			g.setColor(colorbackup);
		} else {
			// A double line is drawn as the full line, then a white copy with a third of the
			// stroke on top, without arrow or label. The flag is cleared during the nested call so
			// that call takes the plain path, and it is set again afterwards.
			lineConfig.doubleLine = false;
			draw(g, highlight || lineConfig.multiEdit, forceLineInLine);
			// The copy constructor gives the inner line no blanks, but a clip set by an outer draw
			// still limits it.
			FeynLine innerLine = new FeynLine(this);
			innerLine.lineConfig.stroke = lineConfig.stroke / 3;
			innerLine.lineConfig.color = Color.WHITE;
			innerLine.lineConfig.doubleLine = false;
			innerLine.circAngle = circAngle;
			innerLine.lineConfig.showArrow = false;
			innerLine.showDesc = false;
			try {
				innerLine.lineConfig.arrowSize = 0;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			innerLine.draw(g, highlight || lineConfig.multiEdit, forceLineInLine);
			lineConfig.doubleLine = true;
		}
	}

	/**
	 * Strokes the plain form: a Line2D when straight, otherwise an Arc2D on the circle of radius
	 * |radius| around center, whose extent is the sweep in degrees.
	 */
	private void drawFermion(Graphics2D g) {
		Point2D start = new Point2D((float) line.getStartX(), (float) line.getStartY());
		Point2D end = new Point2D((float) line.getEndX(), (float) line.getEndY());
		if (Math.abs(height) < 0.1) {
			path = new Line2D.Double(start.x, start.y, end.x, end.y);
			if (getStart().equals(getEnd()) && Math.abs(height) > 0.1) {
				g.rotate(circAngle, getStart().x, getStart().y);
				g.draw(path);
				g.rotate(-circAngle, getStart().x, getStart().y);
			} else
				g.draw(path);
			if (lineConfig.showArrow) {
				Point2D place = new Point2D(start.x + (end.x - start.x) * lineConfig.arrowPlace, start.y + (end.y - start.y) * lineConfig.arrowPlace);
				drawArrow(g, place);
			}
		} else {
			path = new Arc2D.Double();
			double r = Math.abs(radius);
			((Arc2D.Double) path).width = Math.abs(radius) * 2;
			((Arc2D.Double) path).height = Math.abs(radius) * 2;
			((Arc2D.Double) path).x = center.x - r;
			((Arc2D.Double) path).y = center.y - r;
			((Arc2D.Double) path).start = (archStart * 180 / Math.PI - 180 - angle / Math.PI * 360);
			((Arc2D.Double) path).extent = (deltaArch * 180 / Math.PI);
			if (getStart().equals(getEnd()) && Math.abs(height) > 0.1) {
				g.rotate(circAngle, getStart().x, getStart().y);
				g.draw(path);
				g.rotate(-circAngle, getStart().x, getStart().y);
			} else
				g.draw(path);

			if (lineConfig.showArrow) {
				// phiArrow and eta reduce to the arc point at angle a = archStart +
				// deltaArch·arrowPlace: signum(height)·radius is |radius|, sin(eta) equals cos(a)
				// and −cos(eta) equals sin(a). This is the point pointAt gives before the loop
				// turn; for example, arrowPlace 0 puts the head on the start point.
				double phiArrow = -deltaArch * lineConfig.arrowPlace;
				double eta = -1 * (phiArrow - archStart) + Math.PI / 2;
				double x = center.x - (Math.signum(height)) * radius * Math.sin(-eta);
				double y = center.y - (Math.signum(height)) * radius * Math.cos(-eta);
				Point2D place = new Point2D(x, y);
				drawArrow(g, place);
			}
		}
	}

	/**
	 * Builds the wave from cubic Béziers, one per half-wave, each spanning an equal share of the
	 * chord or the sweep, with control points pushed alternately to either side.
	 */
	private void drawPhoton(Graphics2D g) {
		Point2D start = new Point2D((float) line.getStartX(), (float) line.getStartY());
		Point2D end = new Point2D((float) line.getEndX(), (float) line.getEndY());

		path = new Path2D.Double();
		((Path2D.Double) path).moveTo(start.x, start.y);
		
		double length;
		
		int wiggles = 0;
		
		if (Math.abs(height) > 0.1) {
			length = Math.abs(radius) * Math.abs(deltaArch);
			// Two half-waves per wiggleLength of path, at least two. Example: length 100 and
			// wiggleLength 20 give 10.
			wiggles = (int) Math.round(2 * (length / lineConfig.wiggleLength));
			wiggles = Math.max(wiggles, 2);
		} else {
			length = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));
			wiggles = (int) Math.round(2 * (length / lineConfig.wiggleLength));
			wiggles = Math.max(wiggles, 2);
		}

		if (Math.abs(height) < 0.1) {
			double underDir = 0;
			
			double normX = (end.x - start.x) / Math.sqrt((start.x - end.x) * (start.x - end.x) + (start.y - end.y) * (start.y - end.y));
			double normY = (end.y - start.y) / Math.sqrt((start.x - end.x) * (start.x - end.x) + (start.y - end.y) * (start.y - end.y));
			// (deltaNormX, normX) is the unit normal (−normY, normX); deltaNormY equals normY and
			// serves as the along-line component.
			double deltaNormX = -normY;
			double deltaNormY = -deltaNormX;
			double waveOffset = lineConfig.wiggleOffset;
			
			for (int i = 0; i < wiggles; i++) {
				Point2D wiggleStart = new Point2D(start.x + ((end.x - start.x) * (1.0 / wiggles) * i), start.y + ((end.y - start.y) * (1.0 / wiggles) * i));
				Point2D wiggleEnd = new Point2D(start.x + ((end.x - start.x) * (1.0 / wiggles) * (i + 1)), start.y + ((end.y - start.y) * (1.0 / wiggles) * (i + 1)));
				
				Point2D wiggleStart2 = new Point2D();
				Point2D wiggleEnd2 = new Point2D();
				
				// For phase ±1 the second multiplication squares the sign away, so phase mirrors
				// only even counts.
				double alpha = phase * lineConfig.wiggleHeight;
				if (wiggles % 2 != 0)
					alpha = phase * alpha;
				
				if (underDir != 0) {
					// Control points sit alpha across the line and waveOffset inward along it from
					// each end of the half-wave. The side alternates through underDir, starting
					// with the subtracted side.
					wiggleStart2.x = wiggleStart.x + deltaNormX * alpha + normX * waveOffset;
					wiggleStart2.y = wiggleStart.y + normX * alpha + deltaNormY * waveOffset;
					wiggleEnd2.x = wiggleEnd.x + deltaNormX * alpha - normX * waveOffset;
					wiggleEnd2.y = wiggleEnd.y + normX * alpha - normY * waveOffset;
				} else {
					wiggleStart2.x = wiggleStart.x - deltaNormX * alpha + normX * waveOffset;
					wiggleStart2.y = wiggleStart.y - normX * alpha + deltaNormY * waveOffset;
					wiggleEnd2.x = wiggleEnd.x - deltaNormX * alpha - normX * waveOffset;
					wiggleEnd2.y = wiggleEnd.y - normX * alpha - normY * waveOffset;
				}
				
				((Path2D.Double) path).curveTo(wiggleStart2.x, wiggleStart2.y, wiggleEnd2.x, wiggleEnd2.y,wiggleEnd.x, wiggleEnd.y);
				
				underDir = (underDir == 0) ? 1 : 0;
			}

			if (lineConfig.showArrow) {
				double arrowPlace;
				
				if (ARROW_CLIP) {
					// Snapping rounds to the nearest half-wave boundary. Example: 10 half-waves
					// and arrowPlace 0.47 give 0.5.
					arrowPlace = (double) Math.round(wiggles * lineConfig.arrowPlace) / wiggles;
				} else {
					arrowPlace = lineConfig.arrowPlace;
				}
				
				Point2D place = new Point2D(start.x + (end.x - start.x) * arrowPlace, start.y + (end.y - start.y) * arrowPlace);
				
				// drawArrow reads arrowPlace, so the snapped value is lent to the config for the
				// call and restored afterwards.
				double savedArrowPlace = lineConfig.arrowPlace;
				lineConfig.arrowPlace = arrowPlace;
				drawArrow(g, place);
				lineConfig.arrowPlace = savedArrowPlace;
			}
		} else {
			double underDir = 1;
			
			for (int i = 0; i < wiggles; i++) {
				double partStart = (archStart + (deltaArch / wiggles) * i);
				double partEnd = (archStart + (deltaArch / wiggles) * (i + 1));
				double r = Math.abs(radius);
				Point2D wiggleStart = new Point2D(center.x + r * Math.cos(partStart), center.y + r * Math.sin(partStart));
				Point2D wiggleEnd = new Point2D(center.x + r * Math.cos(partEnd), center.y + r * Math.sin(partEnd));
				
				// a is the radial amplitude, and b is chosen so that a·b equals wiggleOffset, the
				// tangential shift. Because b is taken before the last flip, a·b is wiggleOffset
				// for positive height and −wiggleOffset for negative height at any parity. The
				// radial sign ends negated only for negative height with an even count.
				double a = phase * lineConfig.wiggleHeight;
				if (height < 0.0 && wiggles % 2 != 0) {
					a = -a;
				}
				double b = (lineConfig.wiggleOffset / a);
				
				if (height < 0.0)
					a = -a;
				
				// (center − p)/r is the inward unit vector, so the first form pulls the control
				// points toward the center by a and the second pushes them out; wiggleStart +
				// (wiggleEnd − wiggleStart) is just wiggleEnd.
				if (underDir != 0)
					((Path2D.Double) path).curveTo(wiggleStart.x + (center.x - wiggleStart.x) * a / r - (center.y - wiggleStart.y) * a * b / r,wiggleStart.y + (center.y - wiggleStart.y) * a / r + (center.x - wiggleStart.x) * a * b / r,wiggleStart.x + (wiggleEnd.x - wiggleStart.x) + (center.x - (wiggleStart.x + (wiggleEnd.x - wiggleStart.x))) * a / r + (center.y - (wiggleStart.y + (wiggleEnd.y - wiggleStart.y))) * a * b / r,wiggleStart.y + (wiggleEnd.y - wiggleStart.y) + (center.y - (wiggleStart.y + (wiggleEnd.y - wiggleStart.y))) * a / r - (center.x - (wiggleStart.x + (wiggleEnd.x - wiggleStart.x))) * a * b / r,wiggleStart.x + (wiggleEnd.x - wiggleStart.x),wiggleStart.y + (wiggleEnd.y - wiggleStart.y));
				else
					((Path2D.Double) path).curveTo(wiggleStart.x - (center.x - wiggleStart.x) * a / r - (center.y - wiggleStart.y) * a * b / r,wiggleStart.y - (center.y - wiggleStart.y) * a / r + (center.x - wiggleStart.x) * a * b / r,wiggleEnd.x - (center.x - wiggleEnd.x) * a / r + (center.y - wiggleEnd.y) * a * b / r,wiggleEnd.y - (center.y - wiggleEnd.y) * a / r - (center.x - wiggleEnd.x) * a * b / r,wiggleEnd.x,wiggleEnd.y);
				
				underDir = (underDir == 0)?1:0;
			}

			if (lineConfig.showArrow) {
				double arrowPlace;
				
				if (ARROW_CLIP) {
					arrowPlace = (double) Math.round(wiggles * lineConfig.arrowPlace) / wiggles;
				} else {
					arrowPlace = lineConfig.arrowPlace;
				}
				
				double phiArrow = -deltaArch * arrowPlace;
				double eta = -1 * (phiArrow - archStart) + Math.PI / 2;
				double x = center.x - (Math.signum(height)) * radius * Math.sin(-eta);
				double y = center.y - (Math.signum(height)) * radius * Math.cos(-eta);
				Point2D place = new Point2D(x, y);
				double savedArrowPlace = lineConfig.arrowPlace;
				lineConfig.arrowPlace = arrowPlace;
				drawArrow(g, place);
				lineConfig.arrowPlace = savedArrowPlace;
			}
		}

		// Loops are built in unturned coordinates and drawn with g turned by circAngle about the
		// start.
		if (getStart().equals(getEnd()) && Math.abs(height) > 0.1) {
			g.rotate(circAngle, getStart().x, getStart().y);
			g.draw(path);
			g.rotate(-circAngle, getStart().x, getStart().y);
		} else
			g.draw(path);
	}

	/**
	 * Draws the spiral as a chain of loops. Each step is a wide curve out to one side that
	 * overshoots by waveOffset, then, except after the last step, a tighter curve on the other
	 * side back to the step point.
	 */
	private void drawGluon(Graphics2D g, boolean forceLineInLine) {
		Point2D start = new Point2D((float) line.getStartX(), (float) line.getStartY());
		Point2D end = new Point2D((float) line.getEndX(), (float) line.getEndY());
		double waveOffset = lineConfig.wiggleOffset;
		
		path = new Path2D.Double();
		((Path2D.Double) path).moveTo(start.x, start.y);
		
		double length;
		int segments = 0;
		if ((Math.abs(height) < 0.1 && !forceLineInLine) || Math.abs(height) < 0.1) {
			length = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));
			// One loop per wiggleLength, less one, with at least one; the loop count is segments +
			// 1. Example: length 100 and wiggleLength 20 give 4 segments and 5 loops. On arcs
			// there is also at least one segment per quarter π of sweep.
			segments = (int) Math.round(length / lineConfig.wiggleLength) - 1;
			segments = Math.max(segments, 1);
		} else {
			length = Math.abs(radius) * Math.abs(deltaArch);
			segments = (int) Math.round((length / lineConfig.wiggleLength)) - 1;
			segments = Math.max(segments, (int) Math.round(Math.abs(deltaArch / (0.25 * Math.PI))));
		}

		if (Math.abs(height) < 0.1) {
			double gap_x = (end.x - start.x);
			double gap_y = (end.y - start.y);
			double arch_length = Math.sqrt(gap_x * gap_x + gap_y * gap_y);
			double unitNormalX = gap_x / arch_length;
			double unitNormalY = gap_y / arch_length;
			// The steps cover the chord minus waveOffset, so the last overshoot pkt2 lands exactly
			// on end: at i = segments, pkt is end minus waveOffset along the line.
			double step_x = (gap_x - waveOffset * unitNormalX) / (segments + 1);
			double step_y = (gap_y - waveOffset * unitNormalY) / (segments + 1);
			
			for (int i = 0; i < segments + 1; i++) {
				Point2D pkt = new Point2D(start.x + step_x * (i + 1), start.y + step_y * (i + 1));
				Point2D pkt2 = new Point2D(pkt.x + waveOffset * unitNormalX, pkt.y + waveOffset * unitNormalY);
				// pkt3 and pkt4 lie half the wiggle height to one side, while pkt5, pkt6 and pkt7
				// lie a full wiggle height to the other; the outer and return curves together
				// trace one loop.
				Point2D pkt3 = new Point2D(start.x + step_x * (i + 1) - unitNormalY * (lineConfig.wiggleHeight / 2), start.y + step_y * (i + 1) + unitNormalX * (lineConfig.wiggleHeight / 2));
				Point2D pkt4 = new Point2D(pkt3.x + waveOffset * unitNormalX, pkt3.y + waveOffset * unitNormalY);
				Point2D pkt5 = new Point2D(start.x + step_x * i + unitNormalY * lineConfig.wiggleHeight, start.y + step_y * i - unitNormalX * lineConfig.wiggleHeight);
				Point2D pkt6 = new Point2D(start.x + step_x * (i + 1) + unitNormalY * lineConfig.wiggleHeight, start.y + step_y * (i + 1) - unitNormalX * lineConfig.wiggleHeight);
				Point2D pkt7 = new Point2D(pkt6.x + waveOffset * unitNormalX, pkt6.y + waveOffset * unitNormalY);
				((Path2D.Double) path).curveTo(pkt5.x, pkt5.y, pkt7.x, pkt7.y, pkt2.x, pkt2.y);
				if (i != segments)
					((Path2D.Double) path).curveTo(pkt4.x, pkt4.y, pkt3.x, pkt3.y, pkt.x, pkt.y);
			}

			if (lineConfig.showArrow) {
				double arrowPlace;
				if (ARROW_CLIP) {
					// Maps arrowPlace into the span between half-overshoots at each end, rounds it
					// there to a multiple of 1/(segments+1) and maps it back. The ends clamp to 0
					// or 1; otherwise the result moves half an overshoot toward the original.
					// Example: waveOffset 0, 5 loops and arrowPlace 0.47 give 0.4.
					arrowPlace = (double) Math.round((lineConfig.arrowPlace - waveOffset / arch_length / 2) / (1 - waveOffset / arch_length) * (segments + 1)) / (segments + 1) * (1 - waveOffset / arch_length) + waveOffset / arch_length / 2;
					if (arrowPlace <= (waveOffset / arch_length / 2))
						arrowPlace = 0;
					else if (arrowPlace >= (1 - waveOffset / arch_length / 2))
						arrowPlace = 1;
					else if (arrowPlace >= lineConfig.arrowPlace)
						arrowPlace = arrowPlace - Math.abs(waveOffset) / arch_length / 2;
					else
						arrowPlace = arrowPlace + Math.abs(waveOffset) / arch_length / 2;
				} else {
					arrowPlace = lineConfig.arrowPlace;
				}
				
				Point2D place = new Point2D(start.x + (end.x - start.x) * arrowPlace, start.y + (end.y - start.y) * arrowPlace);
				double savedArrowPlace = lineConfig.arrowPlace;
				lineConfig.arrowPlace = arrowPlace;
				drawArrow(g, place);
				lineConfig.arrowPlace = savedArrowPlace;
			}
		} else {
			int firstDir = 1;
			// With positive height the sweep is negative, so waveOffset and the side are flipped
			// to keep the overshoot angle waveOffset/r turning the same way as deltaArch.
			if (height > 0.0) {
				waveOffset = -waveOffset;
				firstDir = -firstDir;
			}

			for (int i = 0; i < segments + 1; i++) {
				double r = Math.abs(radius);
				// The sweep less one overshoot angle is split into segments + 1 parts, and phi
				// adds the overshoot back. For the last part phi equals archStart + deltaArch, so
				// the path ends on the end point.
				double partStart = (archStart + ((deltaArch - (waveOffset / r)) / (segments + 1)) * i);
				double partEnd = (archStart + ((deltaArch - (waveOffset / r)) / (segments + 1)) * (i + 1));
				double phi = partEnd + (waveOffset / r);
				
				Point2D segmentStart = new Point2D(center.x + r * Math.cos(partEnd), center.y + r * Math.sin(partEnd));
				Point2D segmentCurveEnd = new Point2D(center.x + r * Math.cos(phi), center.y + r * Math.sin(phi));
				
				double insideR = r - firstDir * (lineConfig.wiggleHeight / 2);
				
				Point2D midPointStart = new Point2D(center.x + insideR * Math.cos(partEnd), center.y + insideR * Math.sin(partEnd));		
				Point2D midPointEnd = new Point2D(center.x + insideR * Math.cos(phi), center.y + insideR * Math.sin(phi));
				
				// outsideR works out to r + firstDir·wiggleHeight, while insideR is r −
				// firstDir·wiggleHeight/2: as on the straight line, a full height to one side and
				// half a height to the other.
				double outsideR = insideR + 1.5 * firstDir * (lineConfig.wiggleHeight);
				
				Point2D outsideStart = new Point2D(center.x + outsideR * Math.cos(partStart), center.y + outsideR * Math.sin(partStart));
				Point2D outsideEnd = new Point2D(center.x + outsideR * Math.cos(phi), center.y + outsideR * Math.sin(phi));

				((Path2D.Double) path).curveTo(outsideStart.x, outsideStart.y, outsideEnd.x, outsideEnd.y,	segmentCurveEnd.x, segmentCurveEnd.y);

				if (i != segments) {
					((Path2D.Double) path).curveTo(midPointEnd.x, midPointEnd.y, midPointStart.x, midPointStart.y,	segmentStart.x, segmentStart.y);
				}
			}

			if (lineConfig.showArrow) {
				// Signed arc length, used to express waveOffset as a fraction of the path for
				// snapping.
				double unitArch = Math.abs(radius) * deltaArch;
				double arrowPlace;
				
				if (ARROW_CLIP) {
					arrowPlace = (double) Math.round((lineConfig.arrowPlace - waveOffset / unitArch / 2) / (1 - waveOffset / unitArch) * (segments + 1)) / (segments + 1) * (1 - waveOffset / unitArch) + waveOffset / unitArch / 2;
					if (arrowPlace <= (waveOffset / unitArch / 2)) {
						arrowPlace = 0;
					} else if (arrowPlace >= (1 - waveOffset / unitArch / 2))
						arrowPlace = 1;
					else if (arrowPlace >= lineConfig.arrowPlace) {
						if (height > 0.0)
							arrowPlace = arrowPlace + Math.abs(waveOffset) / unitArch / 2;
						else
							arrowPlace = arrowPlace - Math.abs(waveOffset) / unitArch / 2;
					} else {
						if (height > 0.0)
							arrowPlace = arrowPlace - Math.abs(waveOffset) / unitArch / 2;
						else
							arrowPlace = arrowPlace + Math.abs(waveOffset) / unitArch / 2;
					}
				} else {
					arrowPlace = lineConfig.arrowPlace;
				}
				
				// Same reduction as in drawFermion: the head goes on the circle at archStart +
				// deltaArch·arrowPlace.
				double eta = -1 * (-deltaArch * arrowPlace - archStart) + Math.PI / 2;
				Point2D place = new Point2D(center.x - (Math.signum(height)) * radius * Math.sin(-eta), center.y - (Math.signum(height)) * radius * Math.cos(-eta));
				double savedArrowPlace = lineConfig.arrowPlace;
				lineConfig.arrowPlace = arrowPlace;
				drawArrow(g, place);
				lineConfig.arrowPlace = savedArrowPlace;
			}
		}

		if (getStart().equals(getEnd()) && Math.abs(height) > 0.1) {
			g.rotate(circAngle, getStart().x, getStart().y);
			g.draw(path);
			g.rotate(-circAngle, getStart().x, getStart().y);
		} else {
			g.draw(path);
		}
	}

	public void calculateArch() {
		calculateArch(getStart(), getEnd());
	}

	// calculates everything connected to the arc
	public void calculateArch(Point2D start, Point2D end) {
		// When height is exactly 0 only angle is updated; radius, center and the arch angles keep
		// their old values.
		angle = Math.atan2(end.y - start.y, end.x - start.x);

		if (Math.abs(height) > 0) {
			double l = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));

			// A circle through a chord l with sagitta h has r = l²/(8h) + h/2, signed like h, and
			// its center lies r − h from the chord midpoint along (sin angle, −cos angle).
			// Example: (0,0) to (100,0) with h 10 gives r 130 and center (50, −120), so the arc
			// passes through (50, 10).
			radius = l * l / (8 * height) + height / 2;
			center = new Point2D(start.x + (end.x - start.x) / 2 + (radius - height) * Math.sin(angle), start.y + (end.y - start.y) / 2 - (radius - height) * Math.cos(angle));

			archStart = Math.atan2(start.y - center.y, start.x - center.x);
			archEnd = Math.atan2(end.y - center.y, end.x - center.x);

			while (archStart < 0)
				archStart += 2 * Math.PI;
			while (archStart > 2 * Math.PI)
				archStart -= 2 * Math.PI;
			while (archEnd < 0)
				archEnd += 2 * Math.PI;
			while (archEnd > 2 * Math.PI)
				archEnd -= 2 * Math.PI;

			deltaArch = -archStart + archEnd;

			// Turns the raw difference into the sweep for the height's sign. With start equal to
			// end, l is 0, r is h/2 and both angles agree, so the difference 0 becomes −2π or 2π:
			// a full circle of diameter |h| through the start.
			deltaArch = clipAngle(deltaArch, height);
		}
	}

	/**
	 * The point at fraction t of the drawn path, from start to end; loops are turned by circAngle
	 * as draw turns them.
	 */
	public Point2D pointAt(double t) {
		calculateArch();
		if (Math.abs(height) < 0.1)
			return new Point2D(getStartX() + (getEndX() - getStartX()) * t, getStartY() + (getEndY() - getStartY()) * t);
		// Uses |radius| because archStart is measured from center. With the example in
		// calculateArch, t = 0.5 gives a near 1.571 and the point (50, 10).
		double a = archStart + deltaArch * t;
		Point2D p = new Point2D(center.x + Math.abs(radius) * Math.cos(a), center.y + Math.abs(radius) * Math.sin(a));
		if (getStart().equals(getEnd()))
			p.rotate(-circAngle, getStartX(), getStartY());
		return p;
	}

	// converts the point into coordinates of an arc using the center of the
	// arc
	public Point2D toPolar(Point2D point) {
		// Packs polar coordinates into a Point2D: x is the distance from center and y the atan2
		// angle in (−π, π]. This needs center, so an arc must have been computed.
		double newX = -center.x + point.x;
		double newY = -center.y + point.y;
		return new Point2D(Math.sqrt(newX * newX + newY * newY), Math.atan2(point.y - center.y, point.x - center.x));
	}

	// converts the point into linear coordinates using the center of the
	// arc
	public Point2D toCart(Point2D point) {
		// Inverse of toPolar: x is read as the radius and y as the angle around center.
		return new Point2D((point.x * Math.cos(point.y)) + center.x, (point.x * Math.sin(point.y)) + center.y);
	}

	// returns the length of the arc
	public double length() {
		// Uses the stored radius and deltaArch without recomputing them; the 2π factors cancel to
		// |radius·deltaArch|. Example: radius 130 and sweep −0.79 give about 102.7.
		if (Math.abs(height) < 0.1)
			return Math.sqrt((line.getEndX() - line.getStartX()) * (line.getEndX() - line.getStartX()) + (line.getEndY() - line.getStartY()) * (line.getEndY() - line.getStartY()));
		else
			return Math.abs(2 * Math.PI * radius * deltaArch / (2 * Math.PI));
	}

	// changes the color of the line randomly
	public void nextColor() {
		// Each channel is a random float in [0, 1).
		lineConfig.color = new Color((float) Math.random(), (float) Math.random(), (float) Math.random());
	}

	@Override
	public String toString() {
		return getStart() + " to " + getEnd() + " as " + this.lineConfig.lineType;
	}

	public Boolean isFixed() {
		return fixEnd || fixStart;
	}

	/**
	 * May recompute the arc fields of this line or of link. Blank lengths add 20 to the widths of
	 * both lines as they meet, relative to this line's length.
	 */
	public ArrayList<Map.Entry<Double, Double>> intersects(FeynLine link) {
		ArrayList<Map.Entry<Double, Double>> intersections = new ArrayList<>();		
		// Lines that share an endpoint are never reported as crossing. Each result holds the
		// position along the first straight line, or along this arc, and a blank length as a
		// fraction of this line's length.
		if (!getStart().equals(link.getStart()) && !getEnd().equals(link.getStart()) && !getEnd().equals(link.getEnd()) && !getStart().equals(link.getEnd())) {
			if (Math.abs(height) < 0.1 && Math.abs(link.height) < 0.1) {
				// Cramer's rule: t is the crossing's parameter on this line and u its parameter on
				// link, both valid in [0, 1]. Parallel lines give a zero determinant and NaN
				// parameters, so every comparison fails and no entry is added.
				double t = Point2D.det(new Point2D(getStartX() - link.getStartX(), getStartY() - link.getStartY()), new Point2D(link.getStartX() - link.getEndX(), link.getStartY() - link.getEndY())) / Point2D.det(new Point2D(getStartX() - getEndX(), getStartY() - getEndY()), new Point2D(link.getStartX() - link.getEndX(), link.getStartY() - link.getEndY()));
				double u = Point2D.det(new Point2D(link.getStartX() - getStartX(), link.getStartY() - getStartY()), new Point2D(getStartX() - getEndX(), getStartY() - getEndY())) / Point2D.det(new Point2D(link.getStartX() - link.getEndX(), link.getStartY() - link.getEndY()), new Point2D(getStartX() - getEndX(), getStartY() - getEndY()));
				if (u <= 1 && t <= 1 && u >= 0 && t >= 0) {
					double lineLength = this.getStart().distance(this.getEnd());
					double maxWidth = link.lineConfig.getWidth();

					double m1 = (this.getStartY() - this.getEndY())/(this.getStartX() - this.getEndX());
					double m2 = (link.getStartY() - link.getEndY())/(link.getStartX() - link.getEndX());
					
					// sin(atan(|tan Δ|)) equals |sin Δ| of the crossing angle, so each width is
					// stretched the shallower the crossing is; vertical lines still work because
					// atan of an infinite slope is π/2. Example: a perpendicular crossing with
					// widths 4 and 2 on a line of length 200 gives (20 + 4 + 2)/200 = 0.13.
					double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
					double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
					
					intersections.add(new AbstractMap.SimpleEntry<Double, Double>(t, (20 + maxWidth / Math.sin(Math.atan(angleDiff1)) + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
				}
			} else if (Math.abs(height) < 0.1 && Math.abs(link.height) >= 0.1) {
				link.calculateArch();
				
				Point2D centerPoint = new Point2D(link.center.x, link.center.y);
				if (link.getStart().equals(link.getEnd())) {
					centerPoint.rotate(-link.circAngle, link.getStartX(), link.getStartY());
				}

				// Substituting P(s) = start + s·(end − start) into |P − center|² = r² gives a
				// quadratic in s. These coefficients are that equation's with the sign reversed,
				// which leaves the roots unchanged.
				double a = -(this.getStartX() - this.getEndX())*(this.getStartX() - this.getEndX()) - (this.getStartY() - this.getEndY())*(this.getStartY() - this.getEndY());
				double b = 2 * this.getStartX()*this.getStartX() - 2 * this.getStartX()*this.getEndX() - 2 * this.getStartX()*centerPoint.x + 2 * this.getEndX()*centerPoint.x + 2 * this.getStartY()*this.getStartY() - 2 * this.getStartY()*this.getEndY() - 2 * this.getStartY()*centerPoint.y + 2 * this.getEndY()*centerPoint.y;
				double c = -this.getStartX()*this.getStartX() + 2 * this.getStartX()*centerPoint.x - centerPoint.x*centerPoint.x + link.radius * link.radius - this.getStartY()*this.getStartY() + 2 * this.getStartY()*centerPoint.y - centerPoint.y*centerPoint.y;
				
				// A negative discriminant means the line misses the circle; zero means it touches
				// the circle at a single parameter.
				double disc = b*b - 4*a*c;
				double results[] = new double[2];
				if (disc < 0) {
					return intersections;
				}
				if (disc == 0) {
					results[1] = results[0] = -b / 2 / a;
					if (results[1] < 0 || results[1] > 1)
						return intersections;
					Point2D point = new Point2D(this.getStartX() + results[1]*(this.getEndX() - this.getStartX()), this.getStartY() + results[1]*(this.getEndY() - this.getStartY()));
					if (link.getStart().equals(link.getEnd())) {
						point.rotate(-link.circAngle, link.getStartX(), link.getStartY());
					}
					double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
					while (arch < 0)
						arch += 2 * Math.PI;
					while (arch > 2 * Math.PI)
						arch -= 2 * Math.PI;
					System.out.println("arch: " + arch);
					System.out.println("archStart: " + link.archStart);
					System.out.println("archEnd: " + link.archEnd);
					if (link.height < 0) {
						// An arc with negative height sweeps toward larger angles from archStart,
						// so the point counts when it lies between archStart and archEnd going up,
						// wrapping past 2π when archStart is the larger. Loops cover the whole
						// circle and always count. The positive-height test below is the mirror
						// image.
						if (link.getEnd().equals(link.getStart()) || (link.archStart < arch && arch < link.archEnd && link.archStart < link.archEnd) || ((link.archStart < arch || arch < link.archEnd) && link.archStart > link.archEnd)) {
							double intWidth = this.lineConfig.getWidth() + link.lineConfig.getWidth();
							// √(2·r·w − w²) is half the chord that a circle of radius r cuts at
							// depth w, so the blank spans the touching region plus 20.
							double a2 = Math.sqrt(2 * link.radius * intWidth - intWidth*intWidth);
							double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
							intersections.add(new AbstractMap.SimpleEntry<Double, Double>(results[0], (20 + 2*a2) / lineLength));
						}
					} else {
						if (link.getEnd().equals(link.getStart()) || (link.archStart > arch && arch > link.archEnd && link.archStart > link.archEnd) || ((link.archStart > arch || arch > link.archEnd) && link.archStart < link.archEnd)) {
							double intWidth = this.lineConfig.getWidth() + link.lineConfig.getWidth();
							double a2 = Math.sqrt(2 * link.radius * intWidth - intWidth*intWidth);
							double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
							intersections.add(new AbstractMap.SimpleEntry<Double, Double>(results[0], (20 + 2*a2) / lineLength));
						}
					}
				} else {
					double result;
					// Each root is tested separately and only strictly inside (0, 1), so a
					// crossing exactly at an endpoint is dropped.
					result = (-b / 2 / a + Math.sqrt(disc) / 2 / a);
					if (result > 0 && result < 1) {
						Point2D point = new Point2D(this.getStartX() + result*(this.getEndX() - this.getStartX()), this.getStartY() + result*(this.getEndY() - this.getStartY()));
						if (link.getStart().equals(link.getEnd())) {
							point.rotate(link.circAngle, link.getStartX(), link.getStartY());
						}

						double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
						while (arch < 0)
							arch += 2 * Math.PI;
						while (arch > 2 * Math.PI)
							arch -= 2 * Math.PI;
						System.out.println("arch: " + arch);
						System.out.println("archStart: " + link.archStart);
						System.out.println("archEnd: " + link.archEnd);
						if (link.height < 0) {
							if (link.getEnd().equals(link.getStart()) || (link.archStart < arch && arch < link.archEnd && link.archStart < link.archEnd) || ((link.archStart < arch || arch < link.archEnd) && link.archStart > link.archEnd)) {
								double m1 = (this.getStartY() - this.getEndY())/(this.getStartX() - this.getEndX());
								
								if (link.getStart().equals(link.getEnd())) {
									point.rotate(-link.circAngle, link.getStartX(), link.getStartY());
								}
								
								// Slope of the circle's tangent at the point, perpendicular to the
								// radius from center.
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));

								double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(result, (20 + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						} else {
							if (link.getEnd().equals(link.getStart()) || (link.archStart > arch && arch > link.archEnd && link.archStart > link.archEnd) || ((link.archStart > arch || arch > link.archEnd) && link.archStart < link.archEnd)) {
								double m1 = (this.getStartY() - this.getEndY())/(this.getStartX() - this.getEndX());
								
								if (link.getStart().equals(link.getEnd())) {
									point.rotate(-link.circAngle, link.getStartX(), link.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(result, (20 + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						}
					}
					result = (-b / 2 / a - Math.sqrt(disc) / 2 / a);
					if (result > 0 && result < 1) {
						Point2D point = new Point2D(this.getStartX() + result*(this.getEndX() - this.getStartX()), this.getStartY() + result*(this.getEndY() - this.getStartY()));
						if (link.getStart().equals(link.getEnd())) {
							point.rotate(link.circAngle, link.getStartX(), link.getStartY());
						}

						double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
						while (arch < 0)
							arch += 2 * Math.PI;
						while (arch > 2 * Math.PI)
							arch -= 2 * Math.PI;
						System.out.println("arch: " + arch);
						System.out.println("archStart: " + link.archStart);
						System.out.println("archEnd: " + link.archEnd);
						if (link.height < 0) {
							if (link.getEnd().equals(link.getStart()) || (link.archStart < arch && arch < link.archEnd && link.archStart < link.archEnd) || ((link.archStart < arch || arch < link.archEnd) && link.archStart > link.archEnd)) {
								double m1 = (this.getStartY() - this.getEndY())/(this.getStartX() - this.getEndX());
								
								if (link.getStart().equals(link.getEnd())) {
									point.rotate(-link.circAngle, link.getStartX(), link.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(result, (20 + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						} else {
							if (link.getEnd().equals(link.getStart()) || (link.archStart > arch && arch > link.archEnd && link.archStart > link.archEnd) || ((link.archStart > arch || arch > link.archEnd) && link.archStart < link.archEnd)) {
								double m1 = (this.getStartY() - this.getEndY())/(this.getStartX() - this.getEndX());
								
								if (link.getStart().equals(link.getEnd())) {
									point.rotate(-link.circAngle, link.getStartX(), link.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = Math.sqrt((this.getEndX() - this.getStartX())*(this.getEndX() - this.getStartX()) + (this.getEndY() - this.getStartY())*(this.getEndY() - this.getStartY()));
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(result, (20 + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						}
					}
				}
			} else if (Math.abs(height) >= 0.1 && Math.abs(link.height) < 0.1) {
				this.calculateArch();

				Point2D centerPoint = new Point2D(this.center.x, this.center.y);
				if (this.getStart().equals(this.getEnd())) {
					centerPoint.rotate(-this.circAngle, this.getStartX(), this.getStartY());
				}
								
				double a = -(link.getStartX() - link.getEndX())*(link.getStartX() - link.getEndX()) - (link.getStartY() - link.getEndY())*(link.getStartY() - link.getEndY());
				double b = 2 * link.getStartX()*link.getStartX() - 2 * link.getStartX()*link.getEndX() - 2 * link.getStartX()*centerPoint.x + 2 * link.getEndX()*centerPoint.x + 2 * link.getStartY()*link.getStartY() - 2 * link.getStartY()*link.getEndY() - 2 * link.getStartY()*centerPoint.y + 2 * link.getEndY()*centerPoint.y;
				double c = -link.getStartX()*link.getStartX() + 2 * link.getStartX()*centerPoint.x - centerPoint.x*centerPoint.x + this.radius * this.radius - link.getStartY()*link.getStartY() + 2 * link.getStartY()*centerPoint.y - centerPoint.y*centerPoint.y;
				
				double disc = b*b - 4*a*c;
				double results[] = new double[2];
				if (disc < 0) {
					return intersections;
				}
				if (disc == 0) {
					results[1] = results[0] = -b / 2 / a;
					if (results[1] < 0 || results[1] > 1)
						return intersections;
					Point2D point = new Point2D(link.getStartX() + results[1]*(link.getEndX() - link.getStartX()), link.getStartY() + results[1]*(link.getEndY() - link.getStartY()));
					if (this.getStart().equals(this.getEnd())) {
						point.rotate(-this.circAngle, this.getStartX(), this.getStartY());
					}
					double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
					while (arch < 0)
						arch += 2 * Math.PI;
					while (arch > 2 * Math.PI)
						arch -= 2 * Math.PI;
					if (this.height < 0) {
						if (this.getEnd().equals(this.getStart()) || (this.archStart < arch && arch < this.archEnd && this.archStart < this.archEnd) || ((this.archStart < arch || arch < this.archEnd) && this.archStart > this.archEnd)) {
							double intWidth = link.lineConfig.getWidth() + this.lineConfig.getWidth();
							double a2 = Math.sqrt(2 * this.radius * intWidth - intWidth*intWidth);
							
							double position;
							
							// Converts the angle into a fraction of this arc's sweep, measured
							// from archStart, or back from archEnd when the angle lies below
							// archStart.
							if (this.archStart < arch)
								position = Math.abs((arch - this.archStart)/this.deltaArch);
							else
								position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
							
							// Here the blank length is relative to the arc length, not the chord.
							double lineLength = this.length();
							intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + 2*a2) / lineLength));
						}
					} else {
						if (this.getEnd().equals(this.getStart()) || (this.archStart > arch && arch > this.archEnd && this.archStart > this.archEnd) || ((this.archStart > arch || arch > this.archEnd) && this.archStart < this.archEnd)) {
							double intWidth = link.lineConfig.getWidth() + this.lineConfig.getWidth();
							double a2 = Math.sqrt(2 * this.radius * intWidth - intWidth*intWidth);
							
							double position;
							
							if (this.archStart < arch)
								position = Math.abs((arch - this.archStart)/this.deltaArch);
							else
								position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
							
							double lineLength = this.length();
							intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + 2*a2) / lineLength));
						}
					}
				} else {
					double result;
					result = (-b / 2 / a + Math.sqrt(disc) / 2 / a);
					if (result > 0 && result < 1) {
						Point2D point = new Point2D(link.getStartX() + result*(link.getEndX() - link.getStartX()), link.getStartY() + result*(link.getEndY() - link.getStartY()));
						if (this.getStart().equals(this.getEnd())) {
							point.rotate(this.circAngle, this.getStartX(), this.getStartY());
						}

						double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
						while (arch < 0)
							arch += 2 * Math.PI;
						while (arch > 2 * Math.PI)
							arch -= 2 * Math.PI;
						if (this.height < 0) {
							if (this.getEnd().equals(this.getStart()) || (this.archStart < arch && arch < this.archEnd && this.archStart < this.archEnd) || ((this.archStart < arch || arch < this.archEnd) && this.archStart > this.archEnd)) {
								double m1 = (link.getStartY() - link.getEndY())/(link.getStartX() - link.getEndX());
								
								if (this.getStart().equals(this.getEnd())) {
									point.rotate(-this.circAngle, this.getStartX(), this.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));

								double lineLength = this.length();
								
								double position;
								
								if (this.archStart < arch)
									position = Math.abs((arch - this.archStart)/this.deltaArch);
								else
									position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
								
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						} else {
							if (this.getEnd().equals(this.getStart()) || (this.archStart > arch && arch > this.archEnd && this.archStart > this.archEnd) || ((this.archStart > arch || arch > this.archEnd) && this.archStart < this.archEnd)) {
								double m1 = (link.getStartY() - link.getEndY())/(link.getStartX() - link.getEndX());
								
								if (this.getStart().equals(this.getEnd())) {
									point.rotate(-this.circAngle, this.getStartX(), this.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = this.length();
								
								double position;
								
								if (this.archStart < arch)
									position = Math.abs((arch - this.archStart)/this.deltaArch);
								else
									position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
								
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						}
					}
					result = (-b / 2 / a - Math.sqrt(disc) / 2 / a);
					if (result > 0 && result < 1) {
						Point2D point = new Point2D(link.getStartX() + result*(link.getEndX() - link.getStartX()), link.getStartY() + result*(link.getEndY() - link.getStartY()));
						if (this.getStart().equals(this.getEnd())) {
							point.rotate(this.circAngle, this.getStartX(), this.getStartY());
						}

						double arch = Math.atan2(point.y - centerPoint.y, point.x - centerPoint.x);
						while (arch < 0)
							arch += 2 * Math.PI;
						while (arch > 2 * Math.PI)
							arch -= 2 * Math.PI;
						if (this.height < 0) {
							if (this.getEnd().equals(this.getStart()) || (this.archStart < arch && arch < this.archEnd && this.archStart < this.archEnd) || ((this.archStart < arch || arch < this.archEnd) && this.archStart > this.archEnd)) {
								double m1 = (link.getStartY() - link.getEndY())/(link.getStartX() - link.getEndX());
								
								if (this.getStart().equals(this.getEnd())) {
									point.rotate(-this.circAngle, this.getStartX(), this.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = this.length();
								
								double position;
								
								if (this.archStart < arch)
									position = Math.abs((arch - this.archStart)/this.deltaArch);
								else
									position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
								
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						} else {
							if (this.getEnd().equals(this.getStart()) || (this.archStart > arch && arch > this.archEnd && this.archStart > this.archEnd) || ((this.archStart > arch || arch > this.archEnd) && this.archStart < this.archEnd)) {
								double m1 = (link.getStartY() - link.getEndY())/(link.getStartX() - link.getEndX());
								
								if (this.getStart().equals(this.getEnd())) {
									point.rotate(-this.circAngle, this.getStartX(), this.getStartY());
								}
								
								double m2 = (centerPoint.x - point.x) / (point.y - centerPoint.y);
								
								double angleDiff1 = Math.abs(Math.tan(Math.atan(m2) - Math.atan(m1)));
								double angleDiff2 = Math.abs(Math.tan(Math.atan(m1) - Math.atan(m2)));
								
								double lineLength = this.length();
								
								double position;
								
								if (this.archStart < arch)
									position = Math.abs((arch - this.archStart)/this.deltaArch);
								else
									position = 1 - Math.abs((arch - this.archEnd)/this.deltaArch);
								
								intersections.add(new AbstractMap.SimpleEntry<Double, Double>(position, (20 + this.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff1)) + link.lineConfig.getWidth() / Math.sin(Math.atan(angleDiff2))) / lineLength));
							}
						}
					}
				}
			} else {
				// For two arcs only the geometry is refreshed, and no crossing is reported.
				this.calculateArch();
				link.calculateArch();
			}
		}
		return intersections;
	}

	/**
	 * Compares distance, scale, placement and rotation, but not visibility, with the per-type
	 * defaults, using exact equality. Types without per-type defaults, scalar among them, always
	 * count as default.
	 */
	private boolean descIsDef() {
		if (lineConfig.lineType == LineType.GLUON || lineConfig.lineType == LineType.SSPIRAL) {
			if (descDis != descDisDefGLUON)
				return false;
			if (descScale != descScaleDefGLUON)
				return false;
			if (partPlaceDesc != partPlaceDescDefGLUON)
				return false;
			if (rotDesc != rotDescDefGLUON)
				return false;
		} else if (lineConfig.lineType == LineType.FERMION) {
			if (descDis != descDisDefFERM)
				return false;
			if (descScale != descScaleDefFERM)
				return false;
			if (partPlaceDesc != partPlaceDescDefFERM)
				return false;
			if (rotDesc != rotDescDefFERM)
				return false;
		} else if (lineConfig.lineType == LineType.PHOTON || lineConfig.lineType == LineType.SWAVE) {
			if (descDis != descDisDefPHOT)
				return false;
			if (descScale != descScaleDefPHOT)
				return false;
			if (partPlaceDesc != partPlaceDescDefPHOT)
				return false;
			if (rotDesc != rotDescDefPHOT)
				return false;
		}
		return true;
	}

	/**
	 * A scalar target matches no branch and leaves the settings as they are.
	 */
	private void descToDef(LineConfig target) {
		if (target.lineType == LineType.GLUON || target.lineType == LineType.SSPIRAL) {
			descDis = descDisDefGLUON;
			descScale = descScaleDefGLUON;
			partPlaceDesc = partPlaceDescDefGLUON;
			rotDesc = rotDescDefGLUON;
		} else if (target.lineType == LineType.PHOTON || target.lineType == LineType.SWAVE) {
			descDis = descDisDefPHOT;
			descScale = descScaleDefPHOT;
			partPlaceDesc = partPlaceDescDefPHOT;
			rotDesc = rotDescDefPHOT;
		} else if (target.lineType == LineType.FERMION) {
			descDis = descDisDefFERM;
			descScale = descScaleDefFERM;
			partPlaceDesc = partPlaceDescDefFERM;
			rotDesc = rotDescDefFERM;
		}
	}

	/**
	 * On a type change, label settings left at the old type's defaults move to the new type's
	 * defaults, while customised ones are kept. The check runs before lineConfig is replaced
	 * because descIsDef reads the current type.
	 */
	public void changeConfigTo(LineConfig target) {
		if (target.lineType != lineConfig.lineType) {
			if (descIsDef())
				descToDef(target);
		}
		lineConfig = new LineConfig(target);
	}

}
