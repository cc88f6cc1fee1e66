/*
 * Drives a real Frame to check key-driven edits of lines, defaults, automatic blanks where lines
 * cross, and vertex rules at junctions. It also checks a few FeynLine computations without any
 * window. FeynLine.autoBlanks and Pane.drawLabel are static, so they are set before each test and
 * reset after it. Pane.input is replaced so that label prompts return fixed text instead of
 * opening a dialog.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import game.Blank;
import game.FeynLine;
import game.LineConfig;
import game.Point2D;
import game.Vertex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditTest {
	Frame f;
	Pane p;

	@BeforeEach
	void start() throws Exception {
		// Blanks are off, so lines drawn during setup are not cut before a test asks for it.
		FeynLine.autoBlanks = false;
		Pane.drawLabel = true;
		f = edt(Frame::new);
		p = f.getDrawPane();
	}

	@AfterEach
	void close() throws Exception {
		FeynLine.autoBlanks = false;
		run(f::dispose);
	}

	@Test
	void keysEditLabelsArrowsAndColours() throws Exception {
		// Prompts whose title starts with "Momentum" get "-k", and all other prompts get "e^-", so
		// both labels can be told apart.
		Pane.input = (title, value) -> title.startsWith("Momentum") ? "-k" : "e^-";
		tile(f, 0, false);
		drag(f, 100, 100, 300, 100);
		click(f, 200, 100);
		FeynLine l = p.lines.get(0);
		assertFalse(l.showDesc);
		key(f, KeyEvent.VK_E);
		assertEquals("e^-", l.lineConfig.description);
		assertTrue(l.showDesc);
		key(f, KeyEvent.VK_L);
		assertFalse(l.showDesc);
		key(f, KeyEvent.VK_A);
		assertEquals(1, l.direction);
		key(f, KeyEvent.VK_M);
		assertTrue(l.isMom());
		key(f, KeyEvent.VK_I);
		assertTrue(l.momArrow.invert);
		key(f, KeyEvent.VK_K);
		assertEquals("-k", l.momArrow.description);
		assertTrue(l.momArrow.showDesc);
		Color before = l.lineConfig.color;
		key(f, KeyEvent.VK_C);
		assertNotEquals(before, l.lineConfig.color);
		// dragging the shown label moves it off the line
		key(f, KeyEvent.VK_L);
		Point2D at = l.getLabelPosition();
		// Dragging the label sets its place along the line. x=150 is a quarter of the way from 100
		// to 300, which gives 0.25.
		drag(f, (int) at.x, (int) at.y, 150, 60);
		assertEquals(0.25, l.partPlaceDesc, 0.02);
		assertEquals(new Point2D(150, 60).distance(l.getLabelPosition()), 0, 1.5);
		// the arrow and its label are painted
		run(() -> f.repaint());
		// The export is wider than the 200 px line because the arrow and label are painted too.
		assertTrue(p.export().getWidth() > 200);
	}

	@Test
	void makeDefaultGivesNewLinesTheLabelSettings() throws Exception {
		tile(f, 0, false);
		drag(f, 100, 100, 300, 100);
		click(f, 200, 100);
		key(f, KeyEvent.VK_L);
		key(f, KeyEvent.VK_M);
		// D makes the selected line's label and momentum settings the default for new lines of its
		// type.
		key(f, KeyEvent.VK_D);
		tile(f, 0, false);
		drag(f, 100, 200, 300, 200);
		assertTrue(p.lines.get(1).showDesc);
		assertTrue(p.lines.get(1).isMom());
		// a scalar line, which has no defaults of its own type, takes the global ones
		run(() -> f.loadConfig(""));
		tile(f, 3, false);
		drag(f, 100, 300, 300, 300);
		assertFalse(p.lines.get(2).showDesc);
		// These statics are reset by hand so that later tests start with the usual defaults.
		FeynLine.LINE_TYPE_DEP_DEF = false;
		game.Momentum.drawMomentumFERM = false;
	}

	@Test
	void automaticBlanksCutTheEarlierLineWhereALaterOneCrosses() throws Exception {
		tile(f, 0, false);
		// The first two lines cross at (200,200). The third vertical line at x=400 crosses neither
		// of them.
		drag(f, 100, 200, 300, 200);
		drag(f, 200, 100, 200, 300);
		drag(f, 400, 100, 400, 300);
		run(() -> {
			FeynLine.autoBlanks = true;
			p.updateBlanks();
		});
		FeynLine first = p.lines.get(0);
		assertEquals(1, first.blanks.size());
		assertEquals(0.5, first.blanks.get(0).getPartOfPath(), 1e-9);
		// The gap is 20 px plus twice the stroke width, expressed as a fraction of the 200 px
		// line. With width w it is (20+2w)/200, centred at 0.5.
		assertEquals((20 + 2 * first.lineConfig.getWidth()) / 200, first.blanks.get(0).getLength(), 1e-9);
		// Only the earlier line is cut. The later lines, which cross over it, stay whole.
		assertTrue(p.lines.get(1).blanks.isEmpty());
		assertTrue(p.lines.get(2).blanks.isEmpty());
		// moving the crossing line away removes the blank
		click(f, 200, 150);
		// Dragging the selected vertical line to x=500 moves it away from the crossing, so the
		// blank is recomputed away.
		drag(f, 200, 150, 500, 150);
		assertTrue(first.blanks.isEmpty());
		run(() -> {
			FeynLine.autoBlanks = false;
			p.updateBlanks();
		});
		assertTrue(p.lines.stream().allMatch(l -> l.blanks.isEmpty()));
	}

	/**
	 * A line along a radius of a half circle crosses the arc at a right angle; a vertical line
	 * crosses a diagonal one at 45 degrees.
	 */
	@Test
	void aBlankGrowsAsTheCrossingGetsShallower() {
		LineConfig c = LineConfig.linePresets.get(0);
		double w = c.getWidth();
		// A height of 50 over a 100 px chord makes a half circle of radius 50 centred at (50,0).
		FeynLine arc = new FeynLine(new Point2D(0, 0), new Point2D(100, 0), c, 50);
		arc.calculateArch();
		// side follows the direction in which the arc bulges, so the radial line heads towards the
		// arc.
		double side = Math.signum(arc.pointAt(0.5).y);
		// This line runs from the centre at 45 degrees and has length 60*sqrt(2). It meets the arc
		// at a right angle, so its blank needs no widening.
		FeynLine radius = new FeynLine(new Point2D(50, 0), new Point2D(110, 60 * side), c, 0);
		assertEquals((20 + 2 * w) / (60 * Math.sqrt(2)), radius.intersects(arc).get(0).getValue(), 1e-6);
		Map.Entry<Double, Double> cut = arc.intersects(radius).get(0);
		// On the arc, the same gap is divided by the arc length, which is 50*pi for this half
		// circle.
		assertEquals((20 + 2 * w) / arc.length(), cut.getValue(), 1e-6);
		// the arc is drawn with its gap where the line crosses it
		arc.blanksUnsorted.add(new Blank(cut.getValue(), cut.getKey()));
		arc.sortBlanks();
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		// Shifting by (50,100) and clipping to the image keeps the whole arc, including the side
		// that bulges up, inside the 200x200 image.
		g.translate(50, 100);
		g.setClip(-50, -100, 200, 200);
		arc.draw(g, false, false);
		Point2D at = arc.pointAt(cut.getKey()), mirrored = arc.pointAt(1 - cut.getKey());
		// The gap point is white. Its mirror point across the arc's middle is still drawn black.
		assertEquals(0xffffff, img.getRGB(50 + (int) Math.round(at.x), 100 + (int) Math.round(at.y)) & 0xffffff);
		assertEquals(0, img.getRGB(50 + (int) Math.round(mirrored.x), 100 + (int) Math.round(mirrored.y)) & 0xffffff);
		FeynLine vertical = new FeynLine(new Point2D(50, -50), new Point2D(50, 50), c, 0);
		FeynLine diagonal = new FeynLine(new Point2D(0, -50), new Point2D(100, 50), c, 0);
		// At 45 degrees the stroke width term grows by sqrt(2). The vertical line is 100 px long,
		// so the result is (20+2w*sqrt(2))/100.
		assertEquals((20 + 2 * w * Math.sqrt(2)) / 100, vertical.intersects(diagonal).get(0).getValue(), 1e-6);
	}

	@Test
	void vertexRulesStyleJunctionsWithoutAPlacedVertex() throws Exception {
		tile(f, 0, false);
		drag(f, 100, 100, 200, 200);
		tile(f, 2, false);
		drag(f, 200, 200, 300, 200);
		// a lone line end is no junction
		assertEquals(1, p.ruleVertices().size());
		Vertex v = p.ruleVertices().get(0);
		assertEquals(new Point2D(200, 200), v.origin);
		assertEquals(3, v.size);
		// the first matching rule wins; a rule naming no preset draws nothing
		run(() -> LineConfig.rules.add(0, new java.util.AbstractMap.SimpleEntry<>(new game.Regex("ebar gamma"), "blob")));
		assertEquals("hatch.fx", p.ruleVertices().get(0).filling.name);
		// An empty preset name matches but draws no vertex.
		run(() -> LineConfig.rules.get(0).setValue(""));
		assertTrue(p.ruleVertices().isEmpty());
		// a placed vertex replaces the rule's
		tile(f, 3, false);
		// A vertex placed on the junction removes the rule vertex there.
		click(f, 200, 200);
		assertTrue(p.ruleVertices().isEmpty());
	}

	@Test
	void aCurvedLinesLabelSitsOnItsArc() {
		FeynLine l = new FeynLine(new Point2D(0, 0), new Point2D(100, 0), LineConfig.linePresets.get(0), 20);
		l.showDesc = true;
		l.lineConfig.description = "e";
		// descDis 0 puts the label on the curve itself and not beside it.
		l.descDis = 0;
		l.partPlaceDesc = 0.5;
		l.calculateArch();
		Point2D lp = l.getLabelPosition();
		assertEquals(l.pointAt(0.5).x, lp.x, 1e-6);
		assertEquals(l.pointAt(0.5).y, lp.y, 1e-6);
		// The arc's height of 20 puts its midpoint 20 px from the chord.
		assertEquals(20, Math.abs(lp.y), 1e-6);
	}
}
