/*
 * Angle-bracket placeholder pattern for templates, and the two renderings every rule type
 * provides.
 */
package amplitude;

import java.util.regex.Pattern;

public interface FeynmanRule {
	public static final String substituteRegex = "<([^>]+)>";
	public static final Pattern substitutePattern = Pattern.compile(substituteRegex);

	public String toLaTeX();

	public String defaultRepresentation();
}
