package game;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The key of a vertex rule: a regular expression over the sorted names at a junction.
 */
public class Regex implements Serializable {
	static final long serialVersionUID = 51L;
	/**
	 * The source text is kept because Pattern has no value equality, so equals and hashCode use
	 * the text.
	 */
	public final String regex;
	private final Pattern pattern;

	public Regex(String regex) {
		this.regex = regex;
		// Invalid text throws PatternSyntaxException; in initRules that stops reading the file.
		this.pattern = Pattern.compile(regex);
	}

	public boolean matches(String junction) {
		// The whole junction string has to match, not just part of it.
		return pattern.matcher(junction).matches();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Regex && ((Regex) o).regex.equals(regex);
	}

	@Override
	public int hashCode() {
		return regex.hashCode();
	}

	@Override
	public String toString() {
		return regex;
	}
}
