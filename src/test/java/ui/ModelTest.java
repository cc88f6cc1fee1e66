/*
 * Loads a hand-written model into a new tab and checks the parsed presets, index lists, templates
 * and rules. It also covers switching and removing tabs, writing a model out and reading it back,
 * deleting presets with a right click, and merging two models through MergePresets. LineConfig,
 * Vertex and FloatingImage keep their presets in statics, and these change whenever another tab is
 * selected.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import game.FloatingImage;
import game.LineConfig;
import game.LineType;
import game.Vertex;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelTest {
	/**
	 * The first line is free text. Then come two line presets, whose keys differ in case and
	 * spacing and are separated by commas or a semicolon, a vertex preset labelled for the rule
	 * "box", and an image preset between pipes. The index, anticommuting, propagator, external,
	 * vertex, factor and rule lines follow.
	 */
	static final String MODEL = String.join("\n",
			"a hand-made model",
			"[type=gluon, particle=g, label=g, color=red, wiggleHeight=5]",
			"[ TYPE = fermion , Particle = q ; antiParticle = qbar , arrow = true , color = 00ff00 ]",
			"(shape=square, size=6, borderColor=ff0000ff, fillingColor=ffffff00, rotation=-30, label=e^-|box)",
			"|scale=2, fxpath=hatch, rotation=-45, label=x|",
			"indices g g: 1 0 1",
			"anticommuting q qbar:",
			"propagator g g: \\frac{-ig_{<idxS.l><idxE.l>}\\delta^{<idxS.ca><idxE.ca>}}{<p>^2}",
			"external q qbar: u(<p>) ; \\bar{u}(<p>) ; ; v(<p>)",
			"vertex g q qbar: -ig_s\\gamma^{<g.idx.l>}",
			"factor g q qbar: g_s",
			"rule box: g q qbar",
			"");

	@TempDir
	Path dir;
	Frame f;

	@BeforeEach
	void start() throws Exception {
		f = edt(Frame::new);
	}

	@AfterEach
	void close() throws Exception {
		run(f::dispose);
	}

	String model() throws Exception {
		Path p = dir.resolve("hand.model");
		Files.writeString(p, MODEL);
		return p.toString();
	}

	@Test
	void opensAModelIntoANewTabAndSwitchesBack() throws Exception {
		String path = model();
		run(() -> f.loadConfig(path));
		assertEquals(2, f.models.size());
		assertEquals(path, f.configPath);
		// two lines, the box vertex and the image
		assertEquals(4, tiles(f));
		LineConfig g = LineConfig.linePresets.get(0);
		assertEquals(LineType.GLUON, g.lineType);
		assertEquals(Color.RED, g.color);
		assertEquals(5, g.wiggleHeight);
		assertEquals("g", g.identifier.getValue());
		LineConfig q = LineConfig.linePresets.get(1);
		assertEquals(Map.entry("q", "qbar"), q.identifier);
		assertTrue(q.showArrow);
		assertEquals(new Color(0, 255, 0), q.color);
		assertEquals("box", Vertex.vertexPresets.get(0).getValue());
		assertEquals("hatch.fx", FloatingImage.fIPresets.get(0).name);
		assertEquals(2, FloatingImage.fIPresets.get(0).scale);
		assertEquals(-45, FloatingImage.fIPresets.get(0).rotation);
		assertEquals(-30, Vertex.vertexPresets.get(0).getKey().rotation);
		assertEquals("e^-", Vertex.vertexPresets.get(0).getKey().description);
		assertTrue(LineConfig.feynmanRuleTemplates.isAnticommuting(Map.entry("q", "qbar")));
		assertEquals(List.of(1, 0, 1), LineConfig.feynmanRuleTemplates.getIndexRepresentation(Map.entry("g", "g")));
		assertEquals("-ig_s\\gamma^{<g.idx.l>}", LineConfig.feynmanRuleTemplates.getVertexTemplate(Map.of("g", 1, "q", 1, "qbar", 1)));
		// The rule matches the three particles in any order.
		assertEquals("box", LineConfig.ruleFor(List.of("qbar", "g", "q")));
		// Selecting the QED tab puts its presets and templates back into the statics, so the gluon
		// vertex is gone.
		run(() -> f.tileTabs.select("QED.model"));
		assertEquals(5, tiles(f));
		assertEquals("e", LineConfig.linePresets.get(0).identifier.getKey());
		assertNull(LineConfig.feynmanRuleTemplates.getVertexTemplate(Map.of("g", 1, "q", 1, "qbar", 1)));
		// the tab order stays as it was
		assertEquals(List.of("QED.model", path), List.copyOf(f.models.keySet()));
		// after the shown model is removed, another tab can be chosen
		run(() -> f.tileTabs.removeCurrent());
		run(() -> f.tileTabs.select(path));
		assertEquals(List.of(path), List.copyOf(f.models.keySet()));
	}

	@Test
	void anUnreadableFileOpensNoTabAndTheLastClosedTabLeavesTheBlankModel() throws Exception {
		run(() -> f.loadConfig(dir.resolve("none.model").toString()));
		assertEquals(1, f.models.size());
		assertTrue(f.lastNotice.contains("cannot be read"));
		// After the last tab is closed, the blank model takes its place, with one line preset per
		// LineType and one extra tile.
		run(() -> f.tileTabs.remove("QED.model"));
		assertEquals(1, f.models.size());
		assertEquals("", f.configPath);
		assertEquals(LineType.values().length, LineConfig.linePresets.size());
		assertEquals(LineType.values().length + 1, tiles(f));
	}

	@Test
	void aSavedModelReadsBackTheSame() throws Exception {
		run(() -> {
			// run takes a Runnable, so the checked exception from model() is wrapped.
			try {
				f.loadConfig(model());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String before = LineConfig.feynmanRuleTemplates.toFile() + LineConfig.rulesToFile();
		List<LineConfig> lines = List.copyOf(LineConfig.linePresets);
		Vertex box = Vertex.vertexPresets.get(0).getKey();
		FloatingImage image = new FloatingImage(FloatingImage.fIPresets.get(0));
		File saved = dir.resolve("saved.model").toFile();
		run(() -> f.writeModel(saved));
		assertTrue(f.lastNotice.contains(saved.getPath()));
		run(() -> f.loadConfig(saved.getPath()));
		assertEquals(3, f.models.size());
		assertEquals(lines, LineConfig.linePresets);
		assertEquals(box, Vertex.vertexPresets.get(0).getKey());
		assertEquals("box", Vertex.vertexPresets.get(0).getValue());
		assertEquals(List.of(image), FloatingImage.fIPresets);
		assertEquals("x", FloatingImage.fIPresets.get(0).description);
		assertEquals(-30, Vertex.vertexPresets.get(0).getKey().rotation);
		// The sorted lines are compared, so the order in which the written file lists its rules
		// has no effect.
		assertEquals(before.lines().sorted().toList(), (LineConfig.feynmanRuleTemplates.toFile() + LineConfig.rulesToFile()).lines().sorted().toList());
	}

	@Test
	void deletingAPresetMarksTheModelUnsaved() throws Exception {
		assertFalse(f.models.get("QED.model").unsaved);
		// A right click on a tile deletes its preset, and the model is then marked unsaved.
		tile(f, 4, true);
		assertEquals(4, tiles(f));
		assertEquals(1, Vertex.vertexPresets.size());
		tile(f, 0, true);
		assertEquals("mu", LineConfig.linePresets.get(0).identifier.getKey());
		assertTrue(f.models.get("QED.model").unsaved);
	}

	@Test
	void mergesTwoModelsIntoANewTab() throws Exception {
		String path = model();
		run(() -> f.loadConfig(path));
		run(() -> new MergePresets(f));
		// The merge dialog is the visible one with more than two components.
		JDialog d = edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponentCount() > 2)
					return (JDialog) w;
			return null;
		});
		// a style deleted while the dialog is open stays deleted
		tile(f, 0, true);
		run(() -> {
			// Every checkbox is ticked, and the first button in each panel is clicked to confirm
			// the merge.
			for (java.awt.Component c : d.getContentPane().getComponents()) {
				if (c instanceof JCheckBox)
					((JCheckBox) c).setSelected(true);
				if (c instanceof javax.swing.JPanel)
					((AbstractButton) ((javax.swing.JPanel) c).getComponent(0)).doClick();
			}
		});
		// The merge opens a third tab with no file path.
		assertEquals(3, f.models.size());
		assertEquals("", f.configPath);
		assertEquals(4, LineConfig.linePresets.size());
		assertEquals(3, Vertex.vertexPresets.size());
		assertEquals(1, FloatingImage.fIPresets.size());
		assertEquals(2, LineConfig.rules.size());
		assertNotNull(LineConfig.feynmanRuleTemplates.getVertexTemplate(Map.of("g", 1, "q", 1, "qbar", 1)));
		assertNotNull(LineConfig.feynmanRuleTemplates.getVertexTemplate(Map.of("e", 1, "ebar", 1, "gamma", 1)));
		run(() -> f.tileTabs.select(path));
		// The hand-made tab keeps only one line preset, because its gluon was deleted while the
		// dialog was open.
		assertEquals(1, LineConfig.linePresets.size());
	}
}
