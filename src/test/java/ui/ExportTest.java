/*
 * Checks PNG export against the pane's painted bounds and against a manual bounding box set
 * through MBBFrame. It also checks that labels enlarge those bounds and that a saved diagram
 * reopens with its lines, labels and vertex. Every test starts from one horizontal 200 px electron
 * line drawn in setup. Pane.drawLabel is static, so the test that turns it off sets it back.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import game.FeynLine;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {
	@TempDir
	Path dir;
	Frame f;
	Pane p;

	@BeforeEach
	void start() throws Exception {
		Pane.drawLabel = true;
		f = edt(Frame::new);
		p = f.getDrawPane();
		tile(f, 0, false);
		drag(f, 100, 100, 300, 100);
	}

	@AfterEach
	void close() throws Exception {
		run(f::dispose);
	}

	static boolean dark(BufferedImage img, int x, int y) {
		// Only the blue channel is compared. That is enough here because the background is white
		// and the stroke is dark.
		return (img.getRGB(x, y) & 0xff) < 128;
	}

	@Test
	void exportsInsideThePaintedBoundsOrTheManualBox() throws Exception {
		File png = dir.resolve("d.png").toFile();
		run(() -> f.exportPNG(png));
		BufferedImage img = ImageIO.read(png);
		// The exported image is exactly the size of the painted bounds.
		Rectangle r = edt(p::getBoundsPainted);
		assertEquals(r.width, img.getWidth());
		assertEquals(r.height, img.getHeight());
		// the stroke and the arrow: 200 px wide, a few px high
		assertEquals(200, r.width, 1);
		assertTrue(r.height < 12, r.toString());
		assertTrue(dark(img, 50, img.getHeight() / 2));
		// Component 0 of the box dialog is its on/off checkbox. When it is switched on, the box
		// starts from the painted bounds.
		MBBFrame box = edt(() -> new MBBFrame(f));
		run(() -> {
			JCheckBox on = (JCheckBox) box.getContentPane().getComponent(0);
			on.doClick();
		});
		assertTrue(p.mBB);
		assertEquals(r.width, p.wMBB, 1e-9);
		run(() -> {
			// The box is set to (50,50) with size 300x120. The export then has that size,
			// regardless of the painted bounds.
			p.xMBB = 50;
			p.yMBB = 50;
			p.wMBB = 300;
			p.hMBB = 120;
			f.exportPNG(png);
			box.dispose();
		});
		img = ImageIO.read(png);
		assertEquals(300, img.getWidth());
		assertEquals(120, img.getHeight());
		// The line at y=100 is 50 px below the box's top, so column 100 of row 50 is dark, while
		// the corner is empty.
		assertTrue(dark(img, 100, 50));
		assertFalse(dark(img, 10, 10));
	}

	@Test
	void labelsWidenThePaintedBounds() throws Exception {
		Rectangle plain = edt(p::getBoundsPainted);
		Pane.input = (title, value) -> "e^-";
		click(f, 200, 100);
		key(f, KeyEvent.VK_E);
		Rectangle labelled = edt(p::getBoundsPainted);
		// A label below or above the line raises the height by more than 10 px, and the new bounds
		// enclose the old ones.
		assertTrue(labelled.contains(plain));
		assertTrue(labelled.height > plain.height + 10, labelled.toString());
		Pane.drawLabel = false;
		// With labels off, the bounds shrink back to the bare line.
		assertEquals(plain, edt(p::getBoundsPainted));
		Pane.drawLabel = true;
	}

	@Test
	void aSavedDiagramOpensWithItsLinesLabelsAndVertices() throws Exception {
		Pane.input = (title, value) -> "e^-";
		click(f, 200, 100);
		key(f, KeyEvent.VK_E);
		key(f, KeyEvent.VK_M);
		tile(f, 3, false);
		click(f, 300, 100);
		File d = dir.resolve("a.diagram").toFile();
		run(() -> f.saveDiagram(d));
		run(() -> {
			// The pane is cleared first, so every line and vertex that follows must come from the
			// file.
			p.lines.clear();
			p.fObjects.clear();
			f.openDiagram(d);
		});
		assertEquals(1, p.lines.size());
		FeynLine l = p.lines.get(0);
		assertEquals("e^-", l.lineConfig.description);
		assertTrue(l.showDesc && l.isMom());
		assertEquals(1, p.fObjects.size());
		assertEquals(l.getEnd(), p.fObjects.get(0).getCenter());
		// A missing file leaves the current diagram in place and reports a notice.
		run(() -> f.openDiagram(dir.resolve("none.diagram").toFile()));
		assertTrue(f.lastNotice.startsWith("The diagram could not be opened"));
		assertEquals(1, p.lines.size());
	}
}
