/*
 * Snapshots one model's line, vertex and image presets, vertex rules and Feynman rule templates,
 * so that several models can be kept while only one fills the static fields. Each line, vertex and
 * image preset is copied through its copy constructor. Each rule entry is new but shares its
 * Regex. The public constructor captures the global state, applyPresets writes a snapshot back,
 * and merge adds missing entries from another snapshot.
 */
package game;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map.Entry;

import amplitude.FeynmanRuleTemplates;

/**
 * The presets and rules of one model, copied from and back into the global state.
 */
public class Presets {
	public boolean unsaved = false;
	/**
	 * The copy constructor carries both flags over; a snapshot of the global state starts with
	 * false and true.
	 */
	public boolean allowUnsaved = true;
	private final ArrayList<LineConfig> linePresets = new ArrayList<>();
	private final ArrayList<Entry<Vertex, String>> vertexPresets = new ArrayList<>();
	private final ArrayList<FloatingImage> fIPresets = new ArrayList<>();
	private final FeynmanRuleTemplates feynmanRuleTemplates;
	private final ArrayList<Entry<Regex, String>> rules = new ArrayList<>();

	/**
	 * A copy of the current global state.
	 */
	public Presets() {
		this(LineConfig.linePresets, Vertex.vertexPresets, FloatingImage.fIPresets, LineConfig.feynmanRuleTemplates, LineConfig.rules);
	}

	public Presets(Presets p) {
		this(p.linePresets, p.vertexPresets, p.fIPresets, p.feynmanRuleTemplates, p.rules);
		unsaved = p.unsaved;
		allowUnsaved = p.allowUnsaved;
	}

	private Presets(ArrayList<LineConfig> l, ArrayList<Entry<Vertex, String>> v, ArrayList<FloatingImage> f, FeynmanRuleTemplates t, ArrayList<Entry<Regex, String>> r) {
		// copy clears its targets first, so these fresh lists receive only the copies.
		copy(l, v, f, r, linePresets, vertexPresets, fIPresets, rules);
		feynmanRuleTemplates = new FeynmanRuleTemplates(t);
	}

	private static void copy(ArrayList<LineConfig> l, ArrayList<Entry<Vertex, String>> v, ArrayList<FloatingImage> f, ArrayList<Entry<Regex, String>> r,
			ArrayList<LineConfig> lTo, ArrayList<Entry<Vertex, String>> vTo, ArrayList<FloatingImage> fTo, ArrayList<Entry<Regex, String>> rTo) {
		// Clearing before filling makes copy replace rather than append; applyPresets relies on
		// this to drop the previous model's entries from the globals.
		lTo.clear();
		vTo.clear();
		fTo.clear();
		rTo.clear();
		for (LineConfig c : l)
			lTo.add(new LineConfig(c));
		for (Entry<Vertex, String> e : v)
			vTo.add(new AbstractMap.SimpleEntry<>(new Vertex(e.getKey()), e.getValue()));
		for (FloatingImage i : f)
			fTo.add(new FloatingImage(i));
		// Only the entry is new; the Regex object, whose fields are final, is shared.
		for (Entry<Regex, String> e : r)
			rTo.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
	}

	/**
	 * Puts copies of this model's presets and rules into the global state.
	 */
	public void applyPresets() {
		copy(linePresets, vertexPresets, fIPresets, rules, LineConfig.linePresets, Vertex.vertexPresets, FloatingImage.fIPresets, LineConfig.rules);
		// A fresh template copy is installed, so later edits to the globals leave this snapshot
		// unchanged.
		LineConfig.feynmanRuleTemplates = new FeynmanRuleTemplates(feynmanRuleTemplates);
	}

	/**
	 * Adds the presets and rules of p that this model lacks.
	 */
	public void merge(Presets p) {
		// Working from a copy means the entries added here are not shared with p's lists.
		Presets o = new Presets(p);
		for (LineConfig c : o.linePresets)
			if (!linePresets.contains(c))
				linePresets.add(c);
		for (Entry<Vertex, String> e : o.vertexPresets)
			if (!vertexPresets.contains(e))
				vertexPresets.add(e);
		for (FloatingImage i : o.fIPresets)
			if (!fIPresets.contains(i))
				fIPresets.add(i);
		for (Entry<Regex, String> e : o.rules)
			if (!rules.contains(e))
				rules.add(e);
		feynmanRuleTemplates.merge(o.feynmanRuleTemplates);
	}
}
