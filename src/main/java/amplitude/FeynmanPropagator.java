/*
 * Builds a propagator's index slots and renders it in LaTeX from a template chosen by its line's
 * identifier. The constructor reads an index-count list and the propagator template from the
 * shared LineConfig.feynmanRuleTemplates. Group i of the start list and of the end list then holds
 * that many Index objects of type i. defaultRepresentation prints all groups as a D symbol with
 * label and momentum. toLaTeX fills each angle-bracket placeholder of the template with a momentum
 * form, an index, a mass or that default form.
 */
package amplitude;

import game.FeynLine;
import game.LineConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.scilab.forge.jlatexmath.ParseException;

public class FeynmanPropagator extends FeynmanParticle {
	/**
	 * The outer position is the index type, and each inner list holds that type's indices for one
	 * end of the propagator.
	 */
	private final List<List<Index>> indicesStart;
	private final List<List<Index>> indicesEnd;
	
	/**
	 * May be null when no template is registered for the identifier, in which case toLaTeX returns
	 * an empty string.
	 */
	private final String propagatorTemplate;

	public FeynmanPropagator(FeynLine fL) {
		super(fL);
		// An unknown identifier yields an empty list, which leaves the propagator with no index
		// groups.
		List<Integer> indexRepresentation = LineConfig.feynmanRuleTemplates
				.getIndexRepresentation(fL.lineConfig.identifier);
		indicesStart = new ArrayList<List<Index>>(indexRepresentation.size());
		indicesEnd = new ArrayList<List<Index>>(indexRepresentation.size());

		// create start- and end-indices,
		// type is equal to position in indexRepresentation
		for (int i = 0; i < indexRepresentation.size(); i++) {
			indicesStart.add(new ArrayList<Index>(indexRepresentation.get(i)));
			indicesEnd.add(new ArrayList<Index>(indexRepresentation.get(i)));
			// For counts [1,0,2], group 0 gets one Index(0), group 1 stays empty, and group 2 gets
			// two Index(2) on each end. Start and end objects are distinct.
			for (int j = 1; j <= indexRepresentation.get(i); j++) {
				indicesStart.get(i).add(new Index(i));
				indicesEnd.get(i).add(new Index(i));
			}
		}
		
		propagatorTemplate = LineConfig.feynmanRuleTemplates.getPropagatorTemplate(fL.lineConfig.identifier);
	}

	@Override
	public List<List<Index>> getStartIndices() {
		// Returns the live list, so a caller that changes it changes this propagator.
		return indicesStart;
	}

	@Override
	public List<List<Index>> getEndIndices() {
		return indicesEnd;
	}
	
	@Override
	public String defaultRepresentation() {
		StringBuilder reprBuilder = new StringBuilder();
		Iterator<List<Index>> itStart = getStartIndices().iterator();
		Iterator<List<Index>> itEnd = getEndIndices().iterator();
		while (itStart.hasNext() && itEnd.hasNext()) {
			StringBuilder idxS = new StringBuilder();
			StringBuilder idxE = new StringBuilder();
			Iterator<Index> iS = itStart.next().iterator();
			Iterator<Index> iE = itEnd.next().iterator();
			// A group's start indices are written together, followed by its end indices, so two
			// indices per end read s1 s2 e1 e2.
			while (iS.hasNext() && iE.hasNext()) {
				idxS.append(iS.next().toLaTeX());
				idxE.append(iE.next().toLaTeX());
			}
			// A separator stands only between groups whose start and end parts are non-empty. For
			// [1,0,1] that is between groups 0 and 2.
			if (reprBuilder.length() > 0 && !idxS.toString().isEmpty() && !idxE.toString().isEmpty())
				reprBuilder.append(" , ");
			reprBuilder.append(idxS);
			reprBuilder.append(idxE);
		}
		return "D_{" + reprBuilder + "}^{(" + getLabel() + ")}(" + getMomentum().toLaTeX() + ")";
	}

	@Override
	public String toLaTeX() throws ParseException {
		if (propagatorTemplate == null || propagatorTemplate.chars().allMatch(Character::isWhitespace)) {
			return "";
		}
		// The matcher scans the unchanged template while re is edited. Matches come left to right
		// and each replaceFirst removes the leftmost placeholder left in re, so the k-th match
		// fills the k-th placeholder, provided no substitution itself contains an angle-bracket
		// pair.
		Matcher matcher = substitutePattern.matcher(propagatorTemplate);
		String re = propagatorTemplate;
		while (matcher.find()) {
			String pattern = matcher.group(1);
			String[] patternParts = pattern.split("\\.");
			String substitution = "";
			try {
				if (pattern.matches("^default$")) {
					substitution = defaultRepresentation();
				} else if (pattern.matches("^p$"))
					substitution = getMomentum().toLaTeX();
				else if (pattern.matches("^p\\.slash$"))
					substitution = getMomentum().toLaTeX(true);
				else if (pattern.matches("^p\\.vector$"))
					substitution = getMomentum().toLaTeX(1, false, true);
				else if (pattern.matches("^-p$"))
					substitution = getMomentum().toLaTeX(-1);
				else if (pattern.matches("^-p\\.slash$"))
					substitution = getMomentum().toLaTeX(-1, true);
				else if (pattern.matches("^-p\\.vector$"))
					substitution = getMomentum().toLaTeX(-1, false, true);
				else if (pattern.matches("^idxS\\.[a-z]+$")) {
					// A lowercase name maps to a group through Index.getIndexType, and without a
					// number the first index of that group is used.
					int type = Index.getIndexType(patternParts[1]);
					substitution = getStartIndices().get(type).get(0).toLaTeX();
				} else if (pattern.matches("^idxE\\.[a-z]+$")) {
					int type = Index.getIndexType(patternParts[1]);
					substitution = getEndIndices().get(type).get(0).toLaTeX();
				} else if (pattern.matches("^idxS\\.[a-z]+\\.\\d+$")) {
					int type = Index.getIndexType(patternParts[1]);
					// The number is 1-based: <idxS.t.2> takes the second start index of type t,
					// while 0 becomes -1 and fails as out of bounds.
					int count = Integer.parseInt(patternParts[2]) - 1;
					substitution = getStartIndices().get(type).get(count).toLaTeX();
				} else if (pattern.matches("^idxE\\.[a-z]+\\.\\d+$")) {
					int type = Index.getIndexType(patternParts[1]);
					int count = Integer.parseInt(patternParts[2]) - 1;
					substitution = getEndIndices().get(type).get(count).toLaTeX();
				} else if (pattern.matches("^idxS\\.\\d+$")) {
					// A bare number k addresses group k+3, so <idxS.0> is the first start index of
					// group 3.
					int type = Integer.parseInt(patternParts[1]) + 3;
					substitution = getStartIndices().get(type).get(0).toLaTeX();
				} else if (pattern.matches("^idxE\\.\\d+$")) {
					int type = Integer.parseInt(patternParts[1]) + 3;
					substitution = getEndIndices().get(type).get(0).toLaTeX();
				} else if (pattern.matches("^idxS\\.\\d+\\.\\d+$")) {
					int type = Integer.parseInt(patternParts[1]) + 3;
					int count = Integer.parseInt(patternParts[2]) - 1;
					substitution = getStartIndices().get(type).get(count).toLaTeX();
				} else if (pattern.matches("^idxE\\.\\d+\\.\\d+$")) {
					// For example, <idxE.1.2> resolves to group 4 and its second end index.
					int type = Integer.parseInt(patternParts[1]) + 3;
					int count = Integer.parseInt(patternParts[2]) - 1;
					substitution = getEndIndices().get(type).get(count).toLaTeX();
				} else if (pattern.matches("^m"))
					substitution = "m_{" + getLabel() + "}";
				else
					throw new ParseException("invalid pattern: " + pattern);
			} catch (IndexOutOfBoundsException iE) {
				// A missing group, or too few indices of a type, surfaces as a ParseException
				// naming the placeholder.
				throw new ParseException("cannot substitute: " + pattern);
			} catch (NumberFormatException nFE) {
				// A digit run too large for int lands here; after the message on stderr the
				// substitution stays empty, so the placeholder is removed from the result.
				System.err.println("this should not happen");
				
			}
			// quoteReplacement stops backslashes and dollar signs in the LaTeX from being read as
			// escapes or group references.
			re = re.replaceFirst("<([^>]+)>", Matcher.quoteReplacement(substitution));
		}
		return re;
	}

}
