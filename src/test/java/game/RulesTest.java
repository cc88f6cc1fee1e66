/*
 * Tests Point2D rotation, rule template and preset files, hatch painting, preset deletion and
 * level loading; most write a value to its text form, read it back and compare. One test clears
 * the static preset and rule lists, and the file tests work in a temporary directory.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import amplitude.FeynmanRuleTemplates;

class RulesTest {
	@TempDir
	Path dir;

	@Test
	void rotateMatchesGraphicsRotate() {
		// Point2D.rotate with -0.7 must equal an AWT rotation by +0.7 about (5, 5), so the two
		// measure angles in opposite directions.
		Point2D p = new Point2D(30, 10);
		p.rotate(-0.7, 5, 5);
		java.awt.geom.Point2D q = AffineTransform.getRotateInstance(0.7, 5, 5).transform(new java.awt.geom.Point2D.Double(30, 10), null);
		assertEquals(q.getX(), p.x, 1e-9);
		assertEquals(q.getY(), p.y, 1e-9);
	}

	@Test
	void ruleLinesReadBackWithRepeatedNamesAndEmptySlots() {
		FeynmanRuleTemplates t = new FeynmanRuleTemplates();
		t.readRule(new String[] { "vertex", "g", "g", "g" }, "g f^{abc}");
		t.readRule(new String[] { "external", "q", "qbar" }, "u(<p>) ; ; ; v(<p>)");
		t.readRule(new String[] { "indices", "q", "qbar" }, "0 1");
		t.readRule(new String[] { "unknown", "q" }, "x");
		// Three g lines find the vertex rule; two find none.
		assertEquals("g f^{abc}", t.getVertexTemplate(Map.of("g", 3)));
		assertNull(t.getVertexTemplate(Map.of("g", 2)));
		// The external text is split at semicolons, with empty slots kept as empty strings.
		assertArrayEquals(new String[] { "u(<p>)", "", "", "v(<p>)" }, t.getExternalParticleTemplate(Map.entry("q", "qbar")));
		FeynmanRuleTemplates back = new FeynmanRuleTemplates();
		// Each written line is read back by splitting at its first colon: the words before it, the
		// template after it.
		for (String line : t.toFile().lines().toList()) {
			int colon = line.indexOf(':');
			back.readRule(line.substring(0, colon).trim().split("\\s+"), line.substring(colon + 1).trim());
		}
		assertEquals(t.toFile(), back.toFile());
		assertEquals(List.of(0, 1), back.getIndexRepresentation(Map.entry("q", "qbar")));
	}

	@Test
	void aLinePresetKeepsHashesAndTranslucentColoursThroughItsLine() {
		LineConfig c = new LineConfig();
		c.description = "\\#1";
		c.color = new Color(10, 20, 30, 40);
		c.identifier = new AbstractMap.SimpleEntry<>("h", "hbar");
		// With whitespace removed the line must hold no '#'; one wrapper character is cut from
		// each end before splitting at ';' and ','.
		String line = c.toFile().replaceAll("\\s", "");
		assertFalse(line.contains("#"));
		LineConfig back = LineConfig.toConf(line.substring(1, line.length() - 1).split("[;,]"));
		assertEquals(c, back);
		assertEquals(40, back.color.getAlpha());
	}

	@Test
	void theHatchPatternPaintsAVertex() {
		Vertex v = new Vertex();
		// A white hatch on a red ground: the central 30 by 30 square must show more than 100 pure
		// white and more than 50 pure black pixels.
		v.filling.name = Filling.addPattern("hatch");
		v.filling.color = Color.WHITE;
		v.size = 20;
		v.origin = new Point2D(30, 30);
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 60, 60);
		g.setClip(0, 0, 60, 60);
		v.draw(g, false);
		int white = 0, black = 0;
		for (int x = 15; x < 45; x++)
			for (int y = 15; y < 45; y++) {
				int rgb = img.getRGB(x, y) & 0xffffff;
				white += rgb == 0xffffff ? 1 : 0;
				black += rgb == 0 ? 1 : 0;
			}
		assertTrue(white > 100 && black > 50, white + " " + black);
	}

	@Test
	void deletingAVertexPresetClearsTheRulesNamingIt() {
		Vertex.vertexPresets.clear();
		LineConfig.rules.clear();
		// new String gives a separate object with equal text, so the deletion has to match rule
		// values by equals.
		Vertex.vertexPresets.add(new AbstractMap.SimpleEntry<>(new Vertex(), new String("dot")));
		LineConfig.rules.add(new AbstractMap.SimpleEntry<>(new Regex(".+"), new String("dot")));
		LineConfig.rules.add(new AbstractMap.SimpleEntry<>(new Regex("x"), "other"));
		Vertex.delete(0);
		// The rule naming the deleted preset keeps its place with an empty value; the other rule
		// is untouched.
		assertEquals("", LineConfig.rules.get(0).getValue());
		assertEquals("other", LineConfig.rules.get(1).getValue());
	}

	@Test
	void imagePresetsKeepTheirLabelAndDifferByTheirImage() throws Exception {
		Path png = dir.resolve("my-image.png");
		javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		FloatingImage a = new FloatingImage(png.toString());
		a.description = "\\#x";
		String line = a.toFile().replaceAll("\\s", "");
		FloatingImage back = FloatingImage.toConf(line.substring(1, line.length() - 1).split("[;,]"));
		assertEquals(a.description, back.description);
		assertEquals(a, back);
		// Equality survives the round trip but depends on the image number.
		back.imageNumber = a.imageNumber + 1;
		assertNotEquals(a, back);
	}

	@Test
	void levelFilesAreReadAndBadOnesGiveTheDefaultLevel() throws Exception {
		Path level = dir.resolve("l.if");
		// Lists may be separated by commas or semicolons, and the model path is resolved against
		// the level file's folder.
		Files.writeString(level, "in = e, gamma\nout = e ; gamma\nmodel = sub/my.model\n");
		InOutLevel l = new InOutLevel(level.toString());
		assertEquals(List.of("e", "gamma"), l.in);
		assertEquals(List.of("e", "gamma"), l.out);
		assertEquals(dir.resolve("sub/my.model").toString(), l.modelPath);
		assertNull(l.message);
		// A missing file and a file holding only an out line both give the e, ebar to mu, mubar
		// default, with a message.
		for (String bad : new String[] { dir.resolve("none.if").toString(), writeLevel("out = mu\n") }) {
			InOutLevel d = new InOutLevel(bad);
			assertEquals(List.of("e", "ebar"), d.in);
			assertEquals(List.of("mu", "mubar"), d.out);
			assertNull(d.modelPath);
			assertTrue(d.message.contains("could not be read"));
		}
	}

	private String writeLevel(String text) throws Exception {
		Path p = dir.resolve("bad.if");
		Files.writeString(p, text);
		return p.toString();
	}
}
