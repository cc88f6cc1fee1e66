package game;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An InFin level: the incoming and outgoing particles and the model they are drawn with.
 */
public class InOutLevel {
	/**
	 * Both lists are final; the constructors fill them in place and never replace them.
	 */
	public final List<String> in = new ArrayList<>(), out = new ArrayList<>();
	/**
	 * The level's model file; null for the built-in QED model.
	 */
	public String modelPath;
	/**
	 * Why the level file could not be read; null when it was.
	 */
	public String message;

	/**
	 * The default level: e and ebar in, mu and mubar out, with the built-in model.
	 */
	public InOutLevel() {
		in.addAll(List.of("e", "ebar"));
		out.addAll(List.of("mu", "mubar"));
	}

	/**
	 * Reads "key=value" lines. Keys ignore case, lines without '=' and unknown keys are skipped,
	 * and repeated in or out lines append. Any failure, including a level with no in or no out
	 * particle, gives the default level and sets message.
	 */
	public InOutLevel(String path) {
		try (BufferedReader r = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = r.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq < 0)
					continue;
				String key = line.substring(0, eq).trim().toLowerCase(), val = line.substring(eq + 1).trim();
				if (key.equals("model"))
					modelPath = new File(new File(path).getAbsoluteFile().getParentFile(), val).getPath();
				else if (key.equals("in") || key.equals("out"))
					for (String n : val.split("[,;\\s]+"))
						if (!n.isEmpty())
							(key.equals("in") ? in : out).add(n);
			}
			if (in.isEmpty() || out.isEmpty())
				throw new Exception("it has no in or out particles");
		} catch (Exception e) {
			// The lists are cleared first because names read before the failure are already in
			// them.
			InOutLevel d = new InOutLevel();
			in.clear();
			in.addAll(d.in);
			out.clear();
			out.addAll(d.out);
			modelPath = null;
			message = "Level " + path + " could not be read (" + e.getMessage() + "), the default level is played.";
		}
	}

	/**
	 * The legs as fixed lines of the current line presets: incoming on the left, outgoing on the
	 * right; particle legs run left to right, antiparticle legs right to left.
	 */
	public List<FeynLine> legs() {
		List<FeynLine> legs = new ArrayList<>();
		for (int side = 0; side < 2; side++) {
			List<String> names = side == 0 ? in : out;
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				LineConfig conf = null;
				boolean particle = true;
				// A particle-name match wins and ends the search. An antiparticle match is kept
				// only while nothing matched earlier, so a later preset with that particle name
				// still takes over.
				for (LineConfig c : LineConfig.linePresets)
					if (c.identifier.getKey().equals(name)) {
						conf = c;
						break;
					} else if (conf == null && c.identifier.getValue().equals(name)) {
						conf = c;
						particle = false;
					}
				if (conf == null)
					throw new IllegalArgumentException("The model has no particle " + name);
				// The legs of one side are centred on y 250, 160 apart; two legs get 250 - 0.5 *
				// 160 = 170 and 330.
				double y = 250 + (i - (names.size() - 1) / 2.0) * 160;
				Point2D outer = new Point2D(side == 0 ? 60 : 640, y), inner = new Point2D(side == 0 ? 220 : 480, y);
				// An incoming particle or an outgoing antiparticle starts at the outer end. An
				// incoming particle runs from x 60 to 220, an incoming antiparticle from 220 to
				// 60.
				boolean startOuter = (side == 0) == particle;
				FeynLine l = new FeynLine(startOuter ? outer : inner, startOuter ? inner : outer, conf, 0);
				// Only the outer end is fixed; the inner end is left free for the player.
				l.fixStart = startOuter;
				l.fixEnd = !startOuter;
				l.direction = particle ? 1 : -1;
				l.showDesc = true;
				legs.add(l);
			}
		}
		return legs;
	}

	/**
	 * Null when the lines form one diagram whose loose ends are the legs' outer ends and whose other
	 * points are vertices of the model; otherwise what is wrong.
	 */
	public static String check(List<FeynLine> lines) {
		if (lines.isEmpty())
			return "Nothing is drawn.";
		// Union-find over the line ends. Ends with equal coordinates are one point, because
		// Point2D compares by value.
		Map<Point2D, List<String>> names = LineConfig.junctionNames(lines);
		Map<Point2D, Point2D> parent = new HashMap<>();
		List<Point2D> outerEnds = new ArrayList<>();
		for (FeynLine l : lines) {
			// When both ends already share a root, this stores a self-link, which root stops at.
			parent.put(root(parent, l.getStart()), root(parent, l.getEnd()));
			if (l.fixStart)
				outerEnds.add(l.getStart());
			if (l.fixEnd)
				outerEnds.add(l.getEnd());
		}
		// Every junction must share the root of the first line's start.
		Point2D first = root(parent, lines.get(0).getStart());
		for (Point2D p : names.keySet())
			if (!root(parent, p).equals(first))
				return "The diagram is not connected.";
		for (Map.Entry<Point2D, List<String>> e : names.entrySet()) {
			Point2D p = e.getKey();
			// A point with only one name is a loose end unless it is a leg's outer end.
			if (e.getValue().size() == 1 && !outerEnds.contains(p))
				return "Loose end at (" + Math.round(p.x) + ", " + Math.round(p.y) + ").";
		}
		for (Map.Entry<Point2D, List<String>> e : names.entrySet()) {
			if (e.getValue().size() == 1)
				continue;
			Map<String, Integer> count = new HashMap<>();
			for (String n : e.getValue())
				count.merge(n, 1, Integer::sum);
			// The vertex is looked up by how often each name occurs, not by their order.
			if (LineConfig.feynmanRuleTemplates.getVertexTemplate(count) == null)
				return "Unknown vertex: " + String.join(" ", e.getValue().stream().sorted().toList()) + ".";
		}
		return null;
	}

	/**
	 * Follows parent links until a point has no entry or points to itself.
	 */
	private static Point2D root(Map<Point2D, Point2D> parent, Point2D p) {
		while (parent.containsKey(p) && !parent.get(p).equals(p))
			p = parent.get(p);
		return p;
	}
}
