/*
 * Holds a model's LaTeX templates. For each particle pair it keeps an index-count list, a
 * propagator template, four external-particle templates and an anticommuting flag. For each vertex
 * it keeps templates and factors, keyed by how often each particle name occurs. Pair-keyed data
 * sits in hash maps, while vertex data sits in lists searched in order, so the first equal key
 * wins. readRule fills the tables from split rule lines, toFile writes them back in that line
 * form, and the copy constructor and merge combine sets without sharing keys, lists or arrays with
 * the source.
 */
package amplitude;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FeynmanRuleTemplates {
	/**
	 * Keys are name pairs built by model(); SimpleEntry compares both names, so (a,b) and (b,a)
	 * are different keys.
	 */
	private final Map<Entry<String, String>, List<Integer>> indexRepresentations;
	private final Map<Entry<String, String>, String> propagatorTemplates;
	private final Map<Entry<String, String>, String[]> externalParticleTemplates;
	private final Map<Entry<String, String>, Boolean> anticommuting;
	/**
	 * Keys are name-to-count maps from count(). Map equality ignores order, so 'a b a' and 'a a b'
	 * give the same key.
	 */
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
	 * Deep copy: keys, index lists, template arrays and vertex key maps are rebuilt, so later
	 * edits on either object do not reach the other. Strings are shared since they are immutable.
	 */
	public FeynmanRuleTemplates(FeynmanRuleTemplates fRT) {
		indexRepresentations = new HashMap<Entry<String, String>, List<Integer>>();
		for (Entry<Entry<String, String>, List<Integer>> e : fRT.indexRepresentations.entrySet())
			indexRepresentations.put(new AbstractMap.SimpleEntry<String, String>(e.getKey().getKey(), e.getKey().getValue()),
					new ArrayList<Integer>(e.getValue()));
		propagatorTemplates = new HashMap<Entry<String, String>, String>();
		for (Entry<Entry<String, String>, String> e : fRT.propagatorTemplates.entrySet())
			propagatorTemplates.put(new AbstractMap.SimpleEntry<String, String>(e.getKey().getKey(), e.getKey().getValue()),
					e.getValue());
		externalParticleTemplates = new HashMap<Entry<String, String>, String[]>();
		for (Entry<Entry<String, String>, String[]> e : fRT.externalParticleTemplates.entrySet())
			externalParticleTemplates.put(new AbstractMap.SimpleEntry<String, String>(e.getKey().getKey(), e.getKey().getValue()),
					e.getValue().clone());
		anticommuting = new HashMap<Entry<String, String>, Boolean>();
		for (Entry<Entry<String, String>, Boolean> e : fRT.anticommuting.entrySet())
			anticommuting.put(new AbstractMap.SimpleEntry<String, String>(e.getKey().getKey(), e.getKey().getValue()), e.getValue());
		vertexTemplates = new ArrayList<Entry<Map<String, Integer>, String>>();
		for (Entry<Map<String, Integer>, String> v : fRT.vertexTemplates) {
			Map<String, Integer> key = new HashMap<String, Integer>();
			for (Entry<String, Integer> e : v.getKey().entrySet())
				key.put(e.getKey(), e.getValue());
			vertexTemplates.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(key, v.getValue()));
		}
		vertexFactors = new ArrayList<Entry<Map<String, Integer>, String>>();
		for (Entry<Map<String, Integer>, String> v : fRT.vertexFactors) {
			Map<String, Integer> key = new HashMap<String, Integer>();
			for (Entry<String, Integer> e : v.getKey().entrySet())
				key.put(e.getKey(), e.getValue());
			vertexFactors.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(key, v.getValue()));
		}
	}

	public void clear() {
		indexRepresentations.clear();
		propagatorTemplates.clear();
		externalParticleTemplates.clear();
		anticommuting.clear();
		vertexTemplates.clear();
		vertexFactors.clear();
	}

	public void addIndexRepresentation(Entry<String, String> model, List<Integer> indexRepresentation) {
		// The list is stored as passed, not copied.
		indexRepresentations.put(model, indexRepresentation);
	}

	public List<Integer> getIndexRepresentation(Entry<String, String> model) {
		// A miss returns a fresh empty list that is not stored in the map.
		return indexRepresentations.getOrDefault(model, new ArrayList<Integer>());
	}

	public void addPropagatorTemplate(Entry<String, String> model, String propagatorTemplate) {
		propagatorTemplates.put(model, propagatorTemplate);
	}

	public String getPropagatorTemplate(Entry<String, String> model) {
		return propagatorTemplates.get(model);
	}

	public void addExternalParticleTemplate(Entry<String, String> model, String[] externalParticleTemplate) {
		externalParticleTemplates.put(model, externalParticleTemplate);
	}

	public String[] getExternalParticleTemplate(Entry<String, String> model) {
		// A miss gives four null slots, the same length readRule stores.
		return externalParticleTemplates.getOrDefault(model,
				new String[] { null, null, null, null });
	}

	public void setAnticommuting(Entry<String, String> model, boolean commuting) {
		// The flag is stored as given; readRule only ever passes true.
		anticommuting.put(model, commuting);
	}

	public boolean isAnticommuting(Entry<String, String> model) {
		// Pairs with no entry count as not anticommuting.
		return anticommuting.getOrDefault(model, false);
	}

	public void addVertexTemplate(Map<String, Integer> models, String vertexTemplate) {
		vertexTemplates.add(new AbstractMap.SimpleEntry<Map<String, Integer>, String>(models, vertexTemplate));
	}

	public String getVertexTemplate(Map<String, Integer> models) {
		// Only the first entry with an equal key is looked at; if its text is null or blank the
		// result is null even when a later entry has the same key.
		for (Entry<Map<String, Integer>, String> v : vertexTemplates) {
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

	private static Entry<String, String> model(String[] names) {
		// 'propagator e' gives (e,e) and 'propagator e f' gives (e,f); words past the third are
		// ignored.
		return new AbstractMap.SimpleEntry<String, String>(names[1], names.length > 2 ? names[2] : names[1]);
	}

	private static Map<String, Integer> count(String[] names) {
		Map<String, Integer> m = new HashMap<String, Integer>();
		// Index 0 is the rule kind, so 'vertex a b a' counts to {a=2, b=1}.
		for (int i = 1; i < names.length; i++)
			m.merge(names[i], 1, Integer::sum);
		return m;
	}

	/**
	 * Reads one rule line of a model file, split into its words before the colon and its text;
	 * other kinds are ignored.
	 */
	public void readRule(String[] head, String text) {
		// A rule needs its kind and at least one name.
		if (head.length < 2)
			return;
		switch (head[0]) {
		case "propagator" -> addPropagatorTemplate(model(head), text);
		case "external" -> {
			// The padding and limit -1 guarantee at least four slots. Text 'u' splits to 'u ', '
			// ', ' ', ' ' and trims to u plus three empty strings; slots past the fourth are
			// dropped.
			String[] slots = (text + " ; ; ; ").split(";", -1);
			String[] t = new String[4];
			for (int i = 0; i < 4; i++)
				t[i] = slots[i].trim();
			addExternalParticleTemplate(model(head), t);
		}
		case "indices" -> {
			List<Integer> l = new ArrayList<Integer>();
			// Leading whitespace yields an empty first token, which is skipped; a non-number
			// throws NumberFormatException to the caller.
			for (String n : text.split("\\s+"))
				if (!n.isEmpty())
					l.add(Integer.parseInt(n));
			addIndexRepresentation(model(head), l);
		}
		// The text after the colon is ignored.
		case "anticommuting" -> setAnticommuting(model(head), true);
		// Vertex and factor lines append, so a repeated key adds a second entry that lookups never
		// reach.
		case "vertex" -> addVertexTemplate(count(head), text);
		case "factor" -> addVertexFactor(count(head), text);
		default -> {
		}
		}
	}

	private static String names(Entry<String, String> model) {
		// Both names are written even when equal, so model() reads back the same pair.
		return model.getKey() + " " + model.getValue();
	}

	private static String names(Map<String, Integer> models) {
		List<String> l = new ArrayList<String>();
		for (Entry<String, Integer> e : models.entrySet())
			for (int i = 0; i < e.getValue(); i++)
				l.add(e.getKey());
		// Counts are expanded and sorted, so {b=1, a=2} writes 'a a b', which count() turns back
		// into the same map.
		Collections.sort(l);
		return String.join(" ", l);
	}

	/**
	 * The rule lines that readRule reads back to these templates.
	 */
	public String toFile() {
		StringBuilder s = new StringBuilder();
		// Map-backed sections come out in hash order, while vertex and factor lines keep list
		// order, so first-match lookups behave the same after reloading.
		for (Entry<Entry<String, String>, List<Integer>> e : indexRepresentations.entrySet()) {
			s.append("indices ").append(names(e.getKey())).append(":");
			for (Integer i : e.getValue())
				s.append(" ").append(i);
			s.append("\n");
		}
		for (Entry<Entry<String, String>, String> e : propagatorTemplates.entrySet())
			s.append("propagator ").append(names(e.getKey())).append(": ").append(e.getValue()).append("\n");
		for (Entry<Entry<String, String>, String[]> e : externalParticleTemplates.entrySet()) {
			List<String> slots = new ArrayList<String>();
			// Null slots are written empty, so after a reload through readRule they are empty
			// strings rather than null.
			for (String t : e.getValue())
				slots.add(t == null ? "" : t);
			s.append("external ").append(names(e.getKey())).append(": ").append(String.join(" ; ", slots)).append("\n");
		}
		// False flags are skipped, since a missing entry already reads as false.
		for (Entry<Entry<String, String>, Boolean> e : anticommuting.entrySet())
			if (e.getValue())
				s.append("anticommuting ").append(names(e.getKey())).append(":\n");
		for (Entry<Map<String, Integer>, String> e : vertexTemplates)
			s.append("vertex ").append(names(e.getKey())).append(": ").append(e.getValue()).append("\n");
		for (Entry<Map<String, Integer>, String> e : vertexFactors)
			s.append("factor ").append(names(e.getKey())).append(": ").append(e.getValue()).append("\n");
		return s.toString();
	}

	/**
	 * Adds the rules of other whose particles or vertices these templates lack.
	 */
	public void merge(FeynmanRuleTemplates other) {
		// Copying first means the entries added here share no keys, lists or arrays with other.
		FeynmanRuleTemplates o = new FeynmanRuleTemplates(other);
		// putIfAbsent keeps this object's existing value for a pair.
		o.indexRepresentations.forEach(indexRepresentations::putIfAbsent);
		o.propagatorTemplates.forEach(propagatorTemplates::putIfAbsent);
		o.externalParticleTemplates.forEach(externalParticleTemplates::putIfAbsent);
		o.anticommuting.forEach(anticommuting::putIfAbsent);
		// A vertex of other is added only when this object's lookup gives null, so an existing
		// non-blank entry here stays in front and keeps winning.
		for (Entry<Map<String, Integer>, String> v : o.vertexTemplates)
			if (getVertexTemplate(v.getKey()) == null)
				vertexTemplates.add(v);
		for (Entry<Map<String, Integer>, String> v : o.vertexFactors)
			if (getVertexFactor(v.getKey()) == null)
				vertexFactors.add(v);
	}
}
