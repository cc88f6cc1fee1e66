package amplitude;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Rendering templates per model key. Vertex entries are lists searched in insertion order, so the
 * first matching entry wins.
 */
public class FeynmanRuleTemplates {
	/**
	 * SimpleEntry keys compare by key and value, so any Map.Entry holding the same pair finds
	 * them.
	 */
	private final Map<Entry<String, String>, List<Integer>> indexRepresentations;
	private final Map<Entry<String, String>, String> propagatorTemplates;
	private final Map<Entry<String, String>, String[]> externalParticleTemplates;
	private final Map<Entry<String, String>, Boolean> anticommuting;
	private final List<Entry<Map<String, Integer>, String>> vertexTemplates;
	private final List<Entry<Map<String, Integer>, String>> vertexFactors;

	public FeynmanRuleTemplates() {
		indexRepresentations = new HashMap<Entry<String, String>, List<Integer>>();
		propagatorTemplates = new HashMap<Entry<String, String>, String>();
		externalParticleTemplates = new HashMap<Entry<String, String>, String[]>();
		anticommuting = new HashMap<Entry<String, String>, Boolean>();
		vertexTemplates = new ArrayList<Entry<Map<String, Integer>, String>>();
		vertexFactors = new ArrayList<Entry<Map<String, Integer>, String>>();
	}

	/**
	 * Edits to the copy leave fRT untouched: keys, index lists, arrays and vertex key maps are new
	 * objects, while Strings are shared.
	 */
	public FeynmanRuleTemplates(FeynmanRuleTemplates fRT) {
		indexRepresentations = new HashMap<Entry<String, String>, List<Integer>>();
		for (Entry<Entry<String, String>, List<Integer>> t1 : fRT.indexRepresentations.entrySet()) {
			Entry<String, String> t1Key = t1.getKey();
			List<Integer> t1Value = t1.getValue();
			indexRepresentations.put(new AbstractMap.SimpleEntry<String, String>(t1Key.getKey(), t1Key.getValue()),
					new ArrayList<Integer>(t1Value));
		}
		propagatorTemplates = new HashMap<Entry<String, String>, String>();
		for (Entry<Entry<String, String>, String> p1 : fRT.propagatorTemplates.entrySet()) {
			Entry<String, String> p1Key = p1.getKey();
			String p1Value = p1.getValue();
			propagatorTemplates.put(new AbstractMap.SimpleEntry<String, String>(p1Key.getKey(), p1Key.getValue()),
					p1Value);
		}
		externalParticleTemplates = new HashMap<Entry<String, String>, String[]>();
		for (Entry<Entry<String, String>, String[]> e1 : fRT.externalParticleTemplates.entrySet()) {
			Entry<String, String> e1Key = e1.getKey();
			String[] e1Value = e1.getValue();
			externalParticleTemplates.put(new AbstractMap.SimpleEntry<String, String>(e1Key.getKey(), e1Key.getValue()),
					e1Value.clone());
		}
		anticommuting = new HashMap<Entry<String, String>, Boolean>();
		for (Entry<Entry<String, String>, Boolean> b1 : fRT.anticommuting.entrySet()) {
			Entry<String, String> b1Key = b1.getKey();
			boolean b1Value = b1.getValue();
			anticommuting.put(new AbstractMap.SimpleEntry<String, String>(b1Key.getKey(), b1Key.getValue()), b1Value);
		}
		vertexTemplates = new ArrayList<Entry<Map<String, Integer>, String>>();
		for (Entry<Map<String, Integer>, String> v1 : fRT.vertexTemplates) {
			Map<String, Integer> v1Key = new HashMap<String, Integer>();
			for (Entry<String, Integer> v1KeyE : v1.getKey().entrySet())
				v1Key.put(v1KeyE.getKey(), v1KeyE.getValue());
			String v1Value = v1.getValue();
			vertexTemplates.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(v1Key, v1Value));
		}
		vertexFactors = new ArrayList<Entry<Map<String, Integer>, String>>();
		for (Entry<Map<String, Integer>, String> v1 : fRT.vertexFactors) {
			Map<String, Integer> v1Key = new HashMap<String, Integer>();
			for (Entry<String, Integer> v1KeyE : v1.getKey().entrySet())
				v1Key.put(v1KeyE.getKey(), v1KeyE.getValue());
			String v1Value = v1.getValue();
			vertexFactors.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(v1Key, v1Value));
		}
	}

	/**
	 * Empties in place; copies made earlier keep their own contents.
	 */
	public void clear() {
		indexRepresentations.clear();
		propagatorTemplates.clear();
		externalParticleTemplates.clear();
		anticommuting.clear();
		vertexTemplates.clear();
		vertexFactors.clear();
	}

	public void addIndexRepresentation(Entry<String, String> model, List<Integer> indexRepresentation) {
		// Stores the caller's list itself, so later changes to it show through.
		indexRepresentations.put(model, indexRepresentation);
	}

	public List<Integer> getIndexRepresentation(Entry<String, String> model) {
		// Unknown models get a fresh empty list that is not stored, so a propagator for them has
		// no indices.
		return indexRepresentations.getOrDefault(model, new ArrayList<Integer>());
	}

	public void addPropagatorTemplate(Entry<String, String> model, String propagatorTemplate) {
		propagatorTemplates.put(model, propagatorTemplate);
	}

	public String getPropagatorTemplate(Entry<String, String> model) {
		// Null for unknown models, which FeynmanPropagator renders as nothing.
		return propagatorTemplates.get(model);
	}

	public void addExternalParticleTemplate(Entry<String, String> model, String[] externalParticleTemplate) {
		externalParticleTemplates.put(model, externalParticleTemplate);
	}

	public String[] getExternalParticleTemplate(Entry<String, String> model) {
		// Unknown models get four null slots, so callers can index 0 to 3 either way.
		return externalParticleTemplates.getOrDefault(model,
				new String[] { null, null, null, null });
	}

	/**
	 * The argument is stored as the anticommuting flag; unset models read false.
	 */
	public void setAnticommuting(Entry<String, String> model, boolean commuting) {
		anticommuting.put(model, commuting);
	}

	public boolean isAnticommuting(Entry<String, String> model) {
		return anticommuting.getOrDefault(model, false);
	}

	public void addVertexTemplate(Map<String, Integer> models, String vertexTemplate) {
		// Appends even if models is already present; lookups return the earlier entry, so this one
		// is shadowed.
		vertexTemplates.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(models, vertexTemplate));
	}

	public String getVertexTemplate(Map<String, Integer> models) {
		for (Entry<Map<String, Integer>, String> v : vertexTemplates) {
			// Map equality ignores key order. A null or blank value on the first match gives null
			// without trying later entries.
			if (v.getKey().equals(models))
				if (v.getValue() == null
						|| v.getValue().chars().allMatch(Character::isWhitespace))
					return null;
				else
					return v.getValue();
		}
		return null;
	}

	public void addVertexFactor(Map<String, Integer> models, String vertexFactor) {
		vertexFactors.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(models, vertexFactor));
	}

	/**
	 * Same first-match rule as getVertexTemplate.
	 */
	public String getVertexFactor(Map<String, Integer> models) {
		for (Entry<Map<String, Integer>, String> v : vertexFactors) {
			if (v.getKey().equals(models))
				if (v.getValue() == null
				|| v.getValue().chars().allMatch(Character::isWhitespace))
					return null;
				else
					return v.getValue();
		}
		return null;
	}
}
