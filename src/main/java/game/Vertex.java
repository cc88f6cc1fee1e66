/*
 * Describes how one graph vertex is drawn and stores it in a text form, and keeps a shared list of
 * named style presets. The style is a shape, a size, a border, a filling, a rotation and an
 * optional label with its own offset, scale and angle. initPresets(String) reads bracketed lines
 * from a file, and toConf turns each line into a styled Vertex paired with a name. toFile writes
 * the same key=value form back out. draw rotates the shape about origin, fills it inside a clip,
 * strokes the border and then paints the label without that rotation. The static label defaults
 * are copied into each new vertex by the constructors and are replaced through setDefault.
 */
package game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;

import javafx.JavaFXToJavaVectorGraphic;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

import ui.Pane;

public class Vertex implements Serializable {
	public static int latexSize = 20;
	/**
	 * These names are capitalised, but draw lowercases shape before comparing, so any case works;
	 * a name other than square or triangle draws a circle.
	 */
	public static final List<String> shapes = Arrays.asList("Circle", "Square", "Triangle");

	/**
	 * Half the side of a square or the radius of a circle, in pixels; for a triangle it is the
	 * distance from origin to each corner.
	 */
	public int size;
	public Border border;
	public Filling filling;
	// "circle", "square" or "triangle"
	public String shape;
	/**
	 * Adds 5 to the border stroke in draw, and then multiplies it by 1.5 while the result is below
	 * 20.
	 */
	public boolean hover;
	public float rotation;

	/**
	 * Gives the label's centre point, origin plus (descPosX, descPosY), before any centring for
	 * rotation.
	 */
	public Point2D getLabelPosition() {
		return new Point2D(this.origin.x + descPosX, this.origin.y + descPosY);
	}

	public String description;

	public boolean showDesc;
	public int descPosX;
	/**
	 * rotDesc is used in radians (Math.cos(rotDesc)), unlike rotation, which is in degrees; a
	 * descScale of 0 stops the label from being drawn.
	 */
	public double descPosY = 20, rotDesc, descScale;
	// when false, the border stroke pulses with the dash offset
	public boolean autoremove = true;

	static final long serialVersionUID = 50L;

	/**
	 * When true, draw highlights the border as if the vertex were selected.
	 */
	public boolean multiEdit = false;
	public Point2D origin;

	/**
	 * Starts from a copy of a default vertex, so the style is the plain default and only the
	 * position is given.
	 */
	public Vertex(Point2D p) {
		this(new Vertex());
		this.origin = p;
		showDesc = showDescDef;
		descPosX = descPosXDef;
		rotDesc = rotDescDef;
		descScale = descScaleDef;
		descPosY = descPosYDef;
	}

	/**
	 * Takes size, shape, border, filling, rotation and hover from the first preset whose name
	 * matches; with no match the default style is kept. The description is not taken from the
	 * preset.
	 */
	public Vertex(Point2D p, String vertexPreset) {
		this(new Vertex());
		for (Entry<Vertex, String> entry : vertexPresets) {
			if (vertexPreset.equals(entry.getValue())) {
				this.turnTo(entry.getKey());
				break;
			}
		}
		this.origin = p;
		showDesc = showDescDef;
		descPosX = descPosXDef;
		rotDesc = rotDescDef;
		descScale = descScaleDef;
		descPosY = descPosYDef;
	}

	public Vertex() {
		filling = new Filling();
		border = new Border();
		size = 5;
		shape = "circle";
		hover = false;
		rotation = 0;
		showDesc = showDescDef;
		descPosX = descPosXDef;
		rotDesc = rotDescDef;
		descScale = descScaleDef;
		descPosY = descPosYDef;
	}

	/**
	 * Makes a copy with its own Border and Filling objects, so later style edits do not reach v;
	 * hover is always reset to false.
	 */
	public Vertex(Vertex v) {
		try {
			// If copying the point throws NullPointerException, the same origin reference is kept
			// instead.
			origin = new Point2D(v.origin);
		} catch (NullPointerException e) {
			origin = v.origin;
		}
		size = v.size;
		border = new Border(v.border);
		filling = new Filling(v.filling);
		shape = v.shape;
		hover = false;
		rotation = v.rotation;
		description = v.description;
		showDesc = v.showDesc;
		descPosX = v.descPosX;
		rotDesc = v.rotDesc;
		descScale = v.descScale;
		descPosY = v.descPosY;
	}

	/**
	 * Uses p as given rather than copying it, so the caller's point and this vertex share one
	 * object.
	 */
	public Vertex(Vertex v, Point2D p) {
		origin = p;
		size = v.size;
		border = new Border(v.border);
		filling = new Filling(v.filling);
		shape = v.shape;
		hover = false;
		rotation = v.rotation;
		description = v.description;
		showDesc = v.showDesc;
		descPosX = v.descPosX;
		rotDesc = v.rotDesc;
		descScale = v.descScale;
		descPosY = v.descPosY;
	}

	/**
	 * Builds a vertex whose filling is made from a file name; origin stays null until a caller
	 * sets it.
	 */
	public Vertex(int size, Color color, boolean dash, float dashl,
			float strokeSize, String fileName, String shape) {
		filling = new Filling(fileName);
		border = new Border(color, dash, dashl, strokeSize);
		this.shape = shape;
		hover = false;
		this.size = size;
		showDesc = showDescDef;
		descPosX = descPosXDef;
		rotDesc = rotDescDef;
		descScale = descScaleDef;
		descPosY = descPosYDef;
	}

	public Vertex(int size, Color color, boolean dash, float dashl,
			float strokeSize, Color fillColor, String shape) {
		filling = new Filling(fillColor);
		border = new Border(color, dash, dashl, strokeSize);
		this.shape = shape;
		hover = false;
		this.size = size;
		showDesc = showDescDef;
		descPosX = descPosXDef;
		rotDesc = rotDescDef;
		descScale = descScaleDef;
		descPosY = descPosYDef;
	}

	/**
	 * Renames each preset called vname to "default" rather than removing the entry.
	 */
	public static void removeVName(String vname) {
		for (Entry<Vertex, String> vs : vertexPresets) {
			if (vs.getValue().equals(vname))
				vs.setValue("default");
		}
	}

	/**
	 * Replaces vertexPresets with the styles defined in fName, one per line written as "(...)"
	 * with items split by ';' or ','.
	 */
	public static void initPresets(String fName) {
		JavaFXToJavaVectorGraphic.initNames();

		ArrayList<String[]> vertexs = new ArrayList<String[]>();

		File readFile = new File(fName);
		// An unreadable file returns before the clear, so the current presets stay as they are.
		if (!readFile.canRead())
			return;

		// From here on, a file with no bracketed lines leaves the preset list empty.
		vertexPresets.clear();

		try (BufferedReader r = new BufferedReader(new FileReader(readFile))) {
			String line;
			while ((line = r.readLine()) != null) {
				// All whitespace is removed before the line is split, including spaces inside a
				// value such as a label.
				if (line.replaceAll("\\s", "").startsWith("(")
						&& line.replaceAll("\\s", "").endsWith(")")) {
					line = line.replaceAll("\\s", "");
					line = line.substring(line.indexOf("(") + 1,
							line.lastIndexOf(")"));
					vertexs.add(line.split("[;,]"));
				}
			}
			if (vertexs.size() == 0)
				return;

			System.out.println("Found " + vertexs.size() + " vertex style definitions");

			for (String[] s : vertexs)
				vertexPresets.add(toConf(s));

		} catch (Exception e) {
			// A parse failure can leave some presets already added; initPresets() adds "default"
			// only if the list is still empty.
			System.out.println("Exception in Vertex parsing: "+e.getMessage());
			// default values
			initPresets();
		}
	}

	/**
	 * The order matters: a token without a key name takes the key at its own position, so
	 * "(5;red)" sets size 5 and border colour red.
	 */
	private final static List<String> mapKeys = Arrays.asList("size", "bordercolor", "borderdashed", "borderdashlength", "borderstroke", "imagepath", "shape", "fillingcolor", "rotation", "fxpath", "label", "vname", "fillscale");

	/**
	 * Pairs each preset style with its name; more than one entry may share a name, and lookups
	 * take the first match.
	 */
	public static ArrayList<Entry<Vertex, String>> vertexPresets = new ArrayList<Entry<Vertex, String>>();
	/**
	 * Label settings that every constructor copies into a new vertex; setDefault overwrites them.
	 */
	public static Boolean showDescDef = false;
	public static int descPosXDef = 0;
	public static double descPosYDef = 20;
	public static double rotDescDef = 0, descScaleDef = 1;

	/**
	 * Makes sure at least one preset, a default vertex named "default", exists.
	 */
	public static void initPresets() {
		if (Vertex.vertexPresets.size() == 0) {
			Vertex node = new Vertex();
			Entry<Vertex, String> entry = new AbstractMap.SimpleEntry<Vertex, String>(
					node, "default");
			Vertex.vertexPresets.add(entry);
		}
		JavaFXToJavaVectorGraphic.initNames();
	}

	/**
	 * Parses one preset. A token holding "=" or "-" is looked up by key name (underscores dropped,
	 * case ignored), and one holding "=" is split at its first "=" so that its value keeps any "-";
	 * any other token takes the key at its own position in mapKeys. An unknown key
	 * name gives index -1, which matches no case, so the token is ignored.
	 */
	public static Entry<Vertex, String> toConf(String[] s) throws Exception {
		Vertex v = new Vertex();
		String useName = "default";

		// Tokens past the thirteenth key are never read, and in that case the "|name" on the last
		// token is not read either.
		for (int i = 0; i < Math.min(s.length, mapKeys.size()); i++) {
			int index = i;
			String val = s[i];
			// The last token may end in "|name", for example "shape=square|box", which makes the
			// preset name "box".
			if (i == s.length - 1) {
				String[] anno = s[i].split("\\|");
				s[i] = anno[0];
				if (anno.length > 1)
					useName = anno[1];
			}
			if (s[i].contains("=") || s[i].contains("-")) {
				String[] pair = s[i].contains("=") ? s[i].split("=", 2) : s[i].split("[=(\\-)]+");
				pair[0] = pair[0].replaceAll("_", "");
				index = mapKeys.indexOf(pair[0].toLowerCase());
				val = pair[1];
			}
			if (index >= mapKeys.size()) {
				throw new Exception("Unrecognized additional parameter: "
						+ s[i] + "\n"
						+ "Available params are " + mapKeys);
			}
			switch (index) {
			case 0:
				// size
				v.size = Integer.parseInt(val);
				break;
			// First tries a java.awt.Color constant by name, so "red" gives Color.RED, and then
			// tries hex; if nothing parses, the border colour is left unchanged.
			case 1:
				Color bc = null;
				try {
					bc = (Color) Color.class.getField(val.toUpperCase()).get(
							null);
				} catch (Exception e1) {
				}
				// Eight hex digits are read as AARRGGBB, the form toFileWOBracket writes. For
				// "ff336699", a is ff and the variables named b, g and r hold 33, 66 and 99, so
				// new Color(b, g, r, a) is red 0x33, green 0x66, blue 0x99 and opaque.
				if (bc == null && val.length() == 8)
					try {
						int r, g, b, a;
						r = Integer.parseInt(val.substring(6, 8), 16);
						g = Integer.parseInt(val.substring(4, 6), 16);
						b = Integer.parseInt(val.substring(2, 4), 16);
						a = Integer.parseInt(val.substring(0, 2), 16);
						bc = new Color(b, g, r, a);
					} catch (Exception e2) {
					}

				// Six hex digits are read as RRGGBB and give an opaque colour.
				if (bc == null && val.length() == 6)
					try {
						int r, g, b;
						r = Integer.parseInt(val.substring(0, 2), 16);
						g = Integer.parseInt(val.substring(2, 4), 16);
						b = Integer.parseInt(val.substring(4, 6), 16);
						bc = new Color(r, g, b);
					} catch (Exception e2) {
					}

				if (bc != null)
					v.border.color = bc;
				break;
			// Sets a dash length of 10 if none is set yet, so a dashed border never gets a zero
			// dash.
			case 2:
				v.border.dashed = val.toLowerCase().equals("true");
				if (v.border.dashLength <= 0)
					v.border.dashLength = 10;
				break;
			// Order matters: if borderDashed=true has not come earlier, the length is forced to 1,
			// so "borderDashLength=8" followed by "borderDashed=true" ends with a length of 1.
			case 3:
				v.border.dashLength = Float.parseFloat(val);
				if (!v.border.dashed) {
					v.border.dashLength = 1;
				}
				break;
			case 4:
				// Stroke Size
				v.border.stroke = Float.parseFloat(val);
				break;
			case 5:
				v.filling = new Filling(val);
				break;
			case 6:
				v.shape = val;
				break;
			case 7:
				Color fc = null;
				try {
					fc = (Color) Color.class.getField(val.toUpperCase()).get(
							null);
				} catch (Exception e2) {
				}
				if (fc == null && val.length() == 8)
					try {
						int r, g, b, a;
						r = Integer.parseInt(val.substring(6, 8), 16);
						g = Integer.parseInt(val.substring(4, 6), 16);
						b = Integer.parseInt(val.substring(2, 4), 16);
						a = Integer.parseInt(val.substring(0, 2), 16);
						fc = new Color(b, g, r, a);
					} catch (Exception e2) {
					}

				if (fc == null && val.length() == 6)
					try {
						int r, g, b;
						r = Integer.parseInt(val.substring(0, 2), 16);
						g = Integer.parseInt(val.substring(2, 4), 16);
						b = Integer.parseInt(val.substring(4, 6), 16);
						fc = new Color(r, g, b);
					} catch (Exception e2) {
					}

				if (fc != null)
					v.filling.color = fc;
				break;
			case 8:
				v.rotation = Float.parseFloat(val);
				break;
			// draw paints the pattern with the fill colour as background and the border colour as
			// foreground, so an all-black pair would hide it; the fill is then switched to white.
			case 9:
				v.filling.name = Filling.addPattern(val);
				if (v.filling.color.equals(v.border.color) && v.filling.color.equals(Color.BLACK))
					v.filling.color = Color.WHITE;
				break;
			// Reverses the "#" to "hashpound" substitution made by toFileWOBracket.
			case 10:
				v.description = val.replaceAll("hashpound", "#");
				break;
			case 11:
				useName = val;
				break;
			case 12:
				v.filling.scale = Double.parseDouble(val);
			}
		}
		return new AbstractMap.SimpleEntry<Vertex, String>(v, useName);
	}

	/**
	 * Removes the preset at index, and also clears the name in line rules that pointed to it,
	 * unless the name is empty or "default".
	 */
	public static void delete(int index) {
		String removedName = Vertex.vertexPresets.get(index).getValue();
		Vertex.vertexPresets.remove(index);
		if (removedName != null && !removedName.equals("") && !removedName.equals("default")) {
			// clears the vertex name in the rules that used the removed preset
			for (Entry<Regex, String> entry : LineConfig.rules) {
				if (removedName.equals(entry.getValue()))
					entry.setValue("");
			}
		}
	}

	/**
	 * Copies only the shape style; origin, description and label settings stay as they are.
	 */
	public void turnTo(Vertex v) {
		filling = new Filling(v.filling);
		border = new Border(v.border);
		this.size = v.size;
		this.shape = v.shape;
		hover = v.hover;
		rotation = v.rotation;
	}

	/**
	 * Draws the full vertex and not just the smaller label-only form.
	 */
	public void draw(Graphics2D g, boolean selected) {
		draw(g, selected, false);
	}

	/**
	 * Makes this vertex's label settings the ones that later constructed vertices start with.
	 */
	public void setDefault() {
		showDescDef = showDesc;
		descPosXDef = descPosX;
		rotDescDef = rotDesc;
		descScaleDef = descScale;
		descPosYDef = descPosY;
	}

	//default draw method
	public void draw(Graphics2D g, boolean selected, boolean labelOnly) {
		boolean highlighted = false;
		if (selected || multiEdit)
			highlighted = true;
		Stroke strokeBefore = g.getStroke();
		Color colorBefore = g.getColor();
		AffineTransform transformBefore = g.getTransform();
		// Rotates the whole graphics context by rotation degrees about origin, so the shape and
		// its fill turn together; 90 becomes π/2 radians.
		AffineTransform rotater = AffineTransform.getRotateInstance(rotation
				/ 180 * Math.PI, origin.x, origin.y);
		g.transform(rotater);
		// The default is a circle of radius size, and a square has the same 2*size by 2*size
		// bounding box.
		Shape shape = new Ellipse2D.Float((float) origin.x - size,
				(float) origin.y - size, 2 * size, 2 * size);
		if (this.shape.toLowerCase().equals("square"))
			shape = new Rectangle2D.Double((float) origin.x - size,
					(float) origin.y - size, 2 * size, 2 * size);
		else if (this.shape.toLowerCase().equals("triangle")) {
			// An equilateral triangle pointing up: for size 10 the corners are (x, y-10), (x-9,
			// y+5) and (x+9, y+5), since 10·√3/2 ≈ 8.66 rounds to 9.
			Polygon p = new Polygon();
			double s = size;
			p.addPoint((int) Math.round(origin.x), (int) Math.round(origin.y - s));
			p.addPoint((int) Math.round(origin.x - s * Math.sqrt(3) / 2),
					(int) Math.round(origin.y + s / 2));
			p.addPoint((int) Math.round(origin.x + s * Math.sqrt(3) / 2),
					(int) Math.round(origin.y + s / 2));
			shape = p;
		}
		// Narrows the clip to the shape inside the existing clip. getClipBounds returns null when
		// no clip is set, so g needs a clip before draw is called.
		Rectangle bounds = g.getClipBounds();
		g.setClip(shape);
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		// Scales below 1 are raised to 1 on the stored filling itself, so the fill always covers
		// the shape.
		if (filling.scale < 1)
			filling.scale = 1;
		// A named vector pattern is drawn using static colours that are shared by all vertices;
		// they are set just before drawing and reset to white and black after it.
		if (filling.name != null) {
			int strokeSizeDefault = size;
			if (labelOnly) {
				strokeSizeDefault = Math.min(10, size);
			}
			try {
				JavaVectorGraphic.bgColor = filling.color;
				JavaVectorGraphic.fgColor = border.color;
				Filling.getJavaVectorGraphic(filling.name).strokeSize = border.stroke;
				Filling.getJavaVectorGraphic(filling.name).draw(
						g,
						(int) Math.round(size * filling.scale),
						origin,
						strokeSizeDefault);
				JavaVectorGraphic.bgColor = Color.WHITE;
				JavaVectorGraphic.fgColor = Color.BLACK;
			} catch (NullPointerException e) {
				// The pattern is probably not loaded yet; it is registered under its name and
				// drawn once more, and a second failure leaves the vertex unfilled.
				filling.name = Filling.addPattern(filling.name);
				try {
					JavaVectorGraphic.bgColor = filling.color;
					JavaVectorGraphic.fgColor = border.color;
					Filling.getJavaVectorGraphic(filling.name).strokeSize = border.stroke;
					Filling.getJavaVectorGraphic(filling.name).draw(
							g,
							(int) Math.round(size * filling.scale),
							origin,
							strokeSizeDefault);
					JavaVectorGraphic.bgColor = Color.WHITE;
					JavaVectorGraphic.fgColor = Color.BLACK;
				} catch (NullPointerException e1) {
					// ignore;
				}
			}

			// Restores the saved transform and applies the rotation again, so the border is drawn
			// in the same rotated frame whatever the pattern drawing left on g.
			g.setTransform(transformBefore);
			g.transform(rotater);
		} else if (!filling.graphic) {
			g.setColor(filling.color);
			g.fill(shape);
		} else {
			// When labelOnly is true, the image is clipped to a circle of radius at most 10 rather
			// than to the full shape.
			int strokeSizeDefault = size;
			Shape shapeDefault = shape;
			if (labelOnly) {
				int s = Math.min(10, size);
				shapeDefault = new Ellipse2D.Float((float) origin.x - s,
						(float) origin.y - s, 2 * s, 2 * s);
			}
			g.setClip(shapeDefault);
			g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
			try {
				g.drawImage(
						Filling.imageNumberToImage.get(filling.imageNumber),
						(int) Math.round(origin.x - size * filling.scale),
						(int) Math.round(origin.y - size * filling.scale),
						(int) Math.round(2 * size * filling.scale),
						(int) Math.round(2 * size * filling.scale),
						null);
			} catch (NullPointerException e) {
				// ignore
			}

		}
		// The saved clip comes back before the border is stroked, so the stroke can reach past the
		// shape's edge.
		g.setClip(bounds);
		{
			g.setColor(border.color);
				float strokeWidth = border.stroke;
				// Makes the stroke width pulse with the border's dash offset. For stroke 4 the
				// swing is min(2, 5) = 2, so the width moves between 2 and 6.
				if (!autoremove) {
					{
						strokeWidth += Math.min(strokeWidth / 2, 5)
								* Math.sin(border.dashOffset);
						if (strokeWidth < 0)
							strokeWidth = 0;
					}
				}
	
				if (strokeWidth < 0) {
					strokeWidth = 0;
				}
				// For stroke 4 a hover makes it 9 and then 13.5; for stroke 16 it makes 21, which
				// is not multiplied because it is 20 or more.
				if (hover) {
					strokeWidth += 5;
				}
				if (hover && strokeWidth < 20) {
					strokeWidth *= 1.5f;
				}
				if (border.dashed) {
					float[] dash1 = { border.dashLength, };
					g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_ROUND, 10.0f, dash1, 0.0f));
				} else
					g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_ROUND));
				if (strokeWidth > 0) {
					// A selected vertex gets a 30/5 dash, or its own dash length, shifted by
					// dashOffset so that changing the offset moves the dashes.
					if (highlighted) {
						float[] dash1 = { 30.0f, 5.0f };
						if (border.dashed) {
							dash1 = new float[] { border.dashLength, };
						}
						g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
								BasicStroke.JOIN_ROUND, 10.0f, dash1,
								border.dashOffset));
					}
					g.draw(shape);
				}
		}
		// Undoes the rotation before the label is painted, so the label is placed by rotDesc and
		// not by the vertex rotation.
		g.setTransform(transformBefore);
		g.setStroke(strokeBefore);
		g.setColor(colorBefore);
		// labels
		if (Pane.drawLabel) {
			// Pane.drawLabel turns all labels on or off. Checking descScale against 0 also guards
			// the 1/descScale steps used to undo the scaling.
			if (showDesc && description != null && !description.equals("")) {
				if (descScale != 0) {
					if (description.contains("<html>")) {
						JLabel l = new JLabel(description);
						l.setHorizontalAlignment(SwingConstants.CENTER);
						l.setForeground(Color.BLACK);
						l.setSize(l.getPreferredSize());
						// Estimates the rotated label size and centres it on origin + (descPosX,
						// descPosY). With rotDesc 0, a 40×20 label, scale 1 and the offset (0,
						// 20), the top-left corner is (x-20, y+10). The translate, scale and
						// rotate steps are then undone in reverse order.
						double newWidth = l.getPreferredSize().width
								* Math.cos(rotDesc) + l.getPreferredSize().height
								* Math.sin(rotDesc);
						double newHeight = (-l.getPreferredSize().width
								* Math.sin(rotDesc) + l.getPreferredSize().height
								* Math.cos(rotDesc))
								* descScale;
						newWidth *= descScale;
						Point2D p = new Point2D(origin.x + descPosX - newWidth
								/ 2, origin.y + descPosY - newHeight / 2);
						g.translate(p.x, p.y);
						g.scale(descScale, descScale);
						g.rotate(-rotDesc);
						l.paint(g);
						g.rotate(rotDesc);
						g.scale(1 / descScale, 1 / descScale);
						g.translate(-p.x, -p.y);
					} else {
						// Any label without "<html>" is treated as a LaTeX formula and drawn at
						// the static latexSize.
						TeXIcon t = (new TeXFormula(description)).createTeXIcon(TeXConstants.STYLE_DISPLAY,
								latexSize);
						t.setForeground(Color.BLACK);
	
						double newWidth = t.getIconWidth() * Math.cos(rotDesc)
								+ t.getIconHeight() * Math.sin(rotDesc);
						double newHeight = (-t.getIconWidth() * Math.sin(rotDesc) + t
								.getIconHeight() * Math.cos(rotDesc)) * descScale;
						newWidth *= descScale;
						Point2D p = new Point2D(origin.x + descPosX - newWidth
								/ 2, origin.y + descPosY - newHeight / 2);
						g.translate(p.x, p.y);
						g.scale(descScale, descScale);
						g.rotate(-rotDesc);
						t.paintIcon(new JPanel(), g, 0, 0);
						g.rotate(rotDesc);
						g.scale(1 / descScale, 1 / descScale);
						g.translate(-p.x, -p.y);
					}
				}
			}
		}
	}

	/**
	 * Each channel is a random float in [0, 1), so the colour is fully opaque.
	 */
	public void nextColorBorder() {
		border.color = new Color((float) Math.random(), (float) Math.random(),
				(float) Math.random());
	}

	public void nextColorFilling() {
		filling.color = new Color((float) Math.random(),
				(float) Math.random(), (float) Math.random());
	}

	public String toFile() {
		return "(" + toFileWOBracket() + ")";
	}

	/**
	 * Writes named keys, so toConf reads them in any order. borderDashed comes before
	 * borderDashLength, which toConf needs, and the preset name is not included.
	 */
	public String toFileWOBracket() {
		String openMod = "shape=";
		openMod += (this.shape);

		openMod += ", size=" + String.format("%d", size);
		// getRGB is written as AARRGGBB hex, the eight-digit form toConf reads back.
		openMod += ", borderColor=" + Integer.toHexString(border.color.getRGB());
		openMod += ", borderDashed=" + border.dashed;
		// Dash length is written only for dashed borders; this value, stroke and rotation are cast
		// to int, so 2.5 is written as 2.
		if (border.dashed)
			openMod += ", borderDashLength=" + String.format("%d", (int) border.dashLength);
		openMod += ", borderStroke=" + String.format("%d", (int) border.stroke);
		openMod += ", rotation=" + String.format("%d", (int) rotation);

		// Finds the image path by searching the path-to-number map for this filling's number; if
		// no key matches, an empty path is written.
		if (filling.graphic && filling.name == null) {
			try {
				String path = "";
				for (String key : Filling.pathToImageNumber.keySet()) {
					if (filling.imageNumber == Filling.pathToImageNumber.get(key)) {
						path = key;
						break;
					}
				}
				openMod += ", imagePath=" + path;
			} catch (Exception e) {
				System.err.println("Path of Image could not be found");
			}
		} else if (filling.name == null)
			openMod += ", fillingColor = "
					+ Integer.toHexString(filling.color.getRGB());
		else {
			openMod += ", fxpath = " + filling.name;
		}
		// Scale is written only for image or pattern fills and only when it is not 1, since a
		// missing fillScale leaves the filling's own scale.
		if ((filling.graphic || (filling.name != null)) && filling.scale != 1) {
			openMod += ", fillScale = " + filling.scale;
		}
		// Each "#" becomes "hashpound" in the output.
		if (description != null && !description.trim().isEmpty())
			openMod += ", label = " + description.replaceAll("#", "hashpound");

		return openMod;
	}

	/**
	 * Compares only filling, shape (case-sensitive) and border, so two vertices that differ in
	 * size, rotation, position or label count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Vertex other = (Vertex) obj;
		if (!filling.equals(other.filling))
			return false;
		if (!shape.equals(other.shape))
			return false;
		if (!border.equals(other.border))
			return false;
		return true;
	}
}
