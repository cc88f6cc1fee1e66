package game;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import amplitude.FeynmanRuleTemplates;

/**
 * The style of a line and, in its statics, the line presets and rules of the current model.
 */
public class LineConfig implements Serializable {
	static final long serialVersionUID = 40L;

	/**
	 * The statics are the current model's global state, and Presets.applyPresets replaces them
	 * when the model changes.
	 */
	public static FeynmanRuleTemplates feynmanRuleTemplates = new FeynmanRuleTemplates();
	/**
	 * Vertex rules in file order: a junction whose names match the Regex gets the named vertex
	 * preset.
	 */
	public static ArrayList<Entry<Regex, String>> rules = new ArrayList<>();
	public static ArrayList<LineConfig> linePresets = new ArrayList<>();

	public LineType lineType = LineType.FERMION;
	public Color color = Color.BLACK;
	public float stroke = 2;
	public boolean dashed = false;
	public float dashLength = 10;
	public float dashOffset = 0;
	public boolean doubleLine = false;
	public boolean showArrow = false;
	public double arrowSize = 10, arrowHeight = 8, arrowDent = 2, arrowPlace = 0.5;
	public float wiggleHeight = 8;
	public double wiggleLength = 16, wiggleOffset = 0;
	public String description = "", posDescription = "", negDescription = "";
	/**
	 * Particle name as key, antiparticle name as value.
	 */
	public Entry<String, String> identifier = new AbstractMap.SimpleEntry<>("", "");
	public boolean multiEdit = false;

	public LineConfig() {
	}

	/**
	 * Copies every field except multiEdit. The identifier gets a new entry so the copies do not
	 * share it; Color is immutable and is shared.
	 */
	public LineConfig(LineConfig c) {
		lineType = c.lineType;
		color = c.color;
		stroke = c.stroke;
		dashed = c.dashed;
		dashLength = c.dashLength;
		dashOffset = c.dashOffset;
		doubleLine = c.doubleLine;
		showArrow = c.showArrow;
		arrowSize = c.arrowSize;
		arrowHeight = c.arrowHeight;
		arrowDent = c.arrowDent;
		arrowPlace = c.arrowPlace;
		wiggleHeight = c.wiggleHeight;
		wiggleLength = c.wiggleLength;
		wiggleOffset = c.wiggleOffset;
		description = c.description;
		posDescription = c.posDescription;
		negDescription = c.negDescription;
		identifier = new AbstractMap.SimpleEntry<>(c.identifier.getKey(), c.identifier.getValue());
	}

	/**
	 * How far the drawn line reaches to each side of its path.
	 */
	public double getWidth() {
		// FERMION and SCALAR lines are straight; the other types add their wiggle. For example,
		// stroke 2 with wiggleHeight 8 gives 10.
		if (lineType == LineType.FERMION || lineType == LineType.SCALAR)
			return stroke;
		return stroke + wiggleHeight;
	}

	/**
	 * Reads the "[ ... ]" lines of a model file into the line presets; an unreadable file leaves
	 * them as they are.
	 */
	public static void initPresets(String path) {
		// An unreadable file returns before clearing. After the clear, an exception stops reading
		// and keeps the presets read so far.
		File file = new File(path);
		if (!file.canRead())
			return;
		linePresets.clear();
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = r.readLine()) != null) {
				// All whitespace is removed, including inside labels.
				line = line.replaceAll("\\s", "");
				if (line.startsWith("[") && line.endsWith("]"))
					linePresets.add(toConf(line.substring(1, line.length() - 1).split("[;,]")));
			}
		} catch (Exception e) {
			System.out.println("Exception in line style parsing: " + e.getMessage());
		}
	}

	/**
	 * Keys are read without case; unknown keys and keys without a value are skipped.
	 */
	public static LineConfig toConf(String[] pairs) {
		LineConfig c = new LineConfig();
		String particle = null, antiparticle = null;
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			// "hashpound" stands for '#' because toFile writes it that way.
			String val = pair.substring(eq + 1).replaceAll("hashpound", "#");
			switch (pair.substring(0, eq).toLowerCase()) {
			// The value must name a LineType constant; otherwise valueOf throws. A bad number
			// throws as well.
			case "type" -> c.lineType = LineType.valueOf(val.toUpperCase());
			case "particle" -> particle = val;
			case "antiparticle" -> antiparticle = val;
			case "label" -> c.description = val;
			case "poslabel" -> c.posDescription = val;
			case "neglabel" -> c.negDescription = val;
			case "color" -> c.color = parseColor(val, c.color);
			case "stroke" -> c.stroke = Float.parseFloat(val);
			case "dashed" -> c.dashed = Boolean.parseBoolean(val);
			case "dashlength" -> c.dashLength = Float.parseFloat(val);
			case "double" -> c.doubleLine = Boolean.parseBoolean(val);
			case "arrow" -> c.showArrow = Boolean.parseBoolean(val);
			case "arrowsize" -> c.arrowSize = Double.parseDouble(val);
			case "arrowheight" -> c.arrowHeight = Double.parseDouble(val);
			case "arrowdent" -> c.arrowDent = Double.parseDouble(val);
			case "arrowplace" -> c.arrowPlace = Double.parseDouble(val);
			case "wiggleheight" -> c.wiggleHeight = Float.parseFloat(val);
			case "wigglelength" -> c.wiggleLength = Double.parseDouble(val);
			case "wiggleoffset" -> c.wiggleOffset = Double.parseDouble(val);
			default -> {
			}
			}
		}
		// An antiparticle without a particle is ignored, and a particle without an antiparticle is
		// its own antiparticle.
		if (particle != null)
			c.identifier = new AbstractMap.SimpleEntry<>(particle, antiparticle == null ? particle : antiparticle);
		return c;
	}

	/**
	 * A colour as Vertex reads it: a Color constant's name, AARRGGBB or RRGGBB in hex.
	 */
	static Color parseColor(String val, Color fallback) {
		try {
			// Reads a static field of Color, so "red" gives Color.RED. Other names throw and fall
			// through to hex.
			return (Color) Color.class.getField(val.toUpperCase()).get(null);
		} catch (Exception e) {
		}
		try {
			// Eight digits are parsed as a long because values above 7fffffff overflow parseInt.
			// The int cast keeps the bits, so "ff0000ff" is opaque blue.
			if (val.length() == 8)
				return new Color((int) Long.parseLong(val, 16), true);
			if (val.length() == 6)
				return new Color(Integer.parseInt(val, 16));
		} catch (NumberFormatException e) {
		}
		return fallback;
	}

	/**
	 * The text initPresets reads back; equals and hashCode compare by it.
	 */
	public String toFile() {
		String s = "[type=" + lineType.name().toLowerCase();
		s += ", particle=" + identifier.getKey() + ", antiparticle=" + identifier.getValue();
		s += ", label=" + description.replaceAll("#", "hashpound");
		s += ", posLabel=" + posDescription.replaceAll("#", "hashpound");
		s += ", negLabel=" + negDescription.replaceAll("#", "hashpound");
		// getRGB includes the alpha byte, so opaque red is written as "ffff0000".
		s += ", color=" + Integer.toHexString(color.getRGB()) + ", stroke=" + stroke;
		s += ", dashed=" + dashed + ", dashLength=" + dashLength + ", double=" + doubleLine;
		s += ", arrow=" + showArrow + ", arrowSize=" + arrowSize + ", arrowHeight=" + arrowHeight;
		s += ", arrowDent=" + arrowDent + ", arrowPlace=" + arrowPlace;
		s += ", wiggleHeight=" + wiggleHeight + ", wiggleLength=" + wiggleLength;
		return s + ", wiggleOffset=" + wiggleOffset + "]";
	}

	/**
	 * Reads the rule lines of a model file: "KIND NAMES: TEXT". Vertex rules go to rules, the
	 * others to feynmanRuleTemplates.
	 */
	public static void initRules(String path) {
		// Lines without ':' are skipped. A two-word head starting with "rule" adds a vertex rule;
		// every other head goes to readRule. Rules are appended, so callers clear them first, and
		// an exception stops reading and keeps what was read.
		try (BufferedReader r = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = r.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				// Even an empty head splits to [""], so head[0] always exists.
				String[] head = line.substring(0, colon).trim().split("\\s+");
				String text = line.substring(colon + 1).trim();
				if (head[0].equals("rule") && head.length == 2)
					rules.add(new AbstractMap.SimpleEntry<>(new Regex(text), head[1]));
				else
					feynmanRuleTemplates.readRule(head, text);
			}
		} catch (Exception e) {
			System.out.println("Exception in rule parsing: " + e.getMessage());
		}
	}

	public static String rulesToFile() {
		StringBuilder s = new StringBuilder();
		for (Entry<Regex, String> rule : rules)
			s.append("rule ").append(rule.getValue()).append(": ").append(rule.getKey()).append("\n");
		return s.toString();
	}

	/**
	 * The vertex preset of the first rule matching the sorted names, joined by one space; null when
	 * none matches.
	 */
	public static String ruleFor(List<String> names) {
		// Names are sorted and joined, so mu, e and ebar give "e ebar mu". The first matching rule
		// in file order wins.
		String junction = String.join(" ", names.stream().sorted().toList());
		for (Entry<Regex, String> rule : rules)
			if (rule.getKey().matches(junction))
				return rule.getValue();
		return null;
	}

	/**
	 * The names at each line end, counted as FeynmanVertex counts them: a line that ends there by
	 * its antiparticle name, a line that starts there by its particle name.
	 */
	public static Map<Point2D, List<String>> junctionNames(List<FeynLine> lines) {
		Map<Point2D, List<String>> names = new HashMap<>();
		for (FeynLine l : lines) {
			// A line's start is tagged with its particle name and its end with its antiparticle
			// name. An e/ebar line from A to B puts "e" at A and "ebar" at B.
			names.computeIfAbsent(l.getStart(), k -> new ArrayList<>()).add(l.lineConfig.identifier.getKey());
			names.computeIfAbsent(l.getEnd(), k -> new ArrayList<>()).add(l.lineConfig.identifier.getValue());
		}
		return names;
	}

	@Override
	public boolean equals(Object o) {
		// Equality goes by toFile, so fields it does not write, such as multiEdit and dashOffset,
		// are ignored; Presets.merge relies on this through contains.
		return o instanceof LineConfig && ((LineConfig) o).toFile().equals(toFile());
	}

	@Override
	public int hashCode() {
		return toFile().hashCode();
	}
}
