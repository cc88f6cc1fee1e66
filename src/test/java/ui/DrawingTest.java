package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import game.FeynLine;
import game.LineConfig;
import game.Point2D;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DrawingTest {
	Frame f;

	@BeforeEach
	void start() throws Exception {
		// These flags are static and survive between tests, so each test sets them first.
		FeynLine.autoBlanks = false;
		Pane.drawLabel = true;
		f = edt(Frame::new);
	}

	@AfterEach
	void close() throws Exception {
		run(f::dispose);
	}

	@Test
	void startsWithTheQedTabAndItsTiles() throws Exception {
		// A new frame opens with the built-in QED model as its only tab.
		assertEquals("QED.model", f.tileTabs.getCurrentKey());
		assertEquals(1, f.models.size());
		// electron, muon and photon lines, the dot and the hatched vertex
		assertEquals(5, tiles(f));
		assertEquals("e", LineConfig.linePresets.get(0).identifier.getKey());
		assertEquals("ebar", LineConfig.linePresets.get(0).identifier.getValue());
		assertEquals(1, LineConfig.rules.size());
	}

	@Test
	void drawsJoinedLinesPlacesAVertexMovesAJunctionAndDeletes() throws Exception {
		Pane p = f.getDrawPane();
		tile(f, 0, false);
		drag(f, 100, 100, 200, 100);
		// the second line starts 6 px off the first one's end and snaps to it
		drag(f, 204, 104, 300, 200);
		assertEquals(2, p.lines.size());
		// The snap makes the joint shared exactly, not 6 px apart.
		assertEquals(p.lines.get(0).getEnd(), p.lines.get(1).getStart());
		tile(f, 3, false);
		click(f, 400, 400);
		// Tile 3 places a vertex where the canvas is clicked.
		assertEquals(1, p.fObjects.size());
		assertEquals(new Point2D(400, 400), p.fObjects.get(0).getCenter());
		// a loop from a click on a line end with a line tile
		tile(f, 2, false);
		click(f, 300, 200);
		assertEquals(3, p.lines.size());
		// The loop starts and ends on the same point.
		assertEquals(p.lines.get(2).getStart(), p.lines.get(2).getEnd());
		// select the first line, drag its end: the joined line's start follows
		click(f, 150, 100);
		assertSame(p.lines.get(0), p.selLine);
		drag(f, 200, 100, 220, 150);
		assertEquals(new Point2D(220, 150), p.lines.get(0).getEnd());
		assertEquals(new Point2D(220, 150), p.lines.get(1).getStart());
		// the wheel bends the selected line into an arc, and a click on the arc still selects it
		wheel(f, 160, 125, -4, false);
		// Four notches up give a height of -20.
		assertEquals(-20, p.lines.get(0).getHeight(), 1e-9);
		// A click on empty canvas clears the selection.
		click(f, 300, 300);
		assertNull(p.selLine);
		// The arc's midpoint lies off the straight chord, so this click selects through the curved
		// shape.
		Point2D onArc = p.lines.get(0).pointAt(0.5);
		click(f, (int) onArc.x, (int) onArc.y);
		assertSame(p.lines.get(0), p.selLine);
		key(f, KeyEvent.VK_DELETE);
		assertEquals(2, p.lines.size());
		assertNull(p.selLine);
	}

	@Test
	void aTileClickAppliesToTheSelectionOfItsKind() throws Exception {
		Pane p = f.getDrawPane();
		tile(f, 0, false);
		drag(f, 100, 100, 200, 100);
		click(f, 150, 100);
		assertSame(p.lines.get(0), p.selLine);
		tile(f, 2, false);
		// The photon tile turns the selected electron line into a photon.
		assertEquals("gamma", p.lines.get(0).lineConfig.identifier.getKey());
		tile(f, 3, false);
		// The first click places a vertex and the second selects it, so tile 4 restyles that
		// vertex.
		click(f, 300, 300);
		click(f, 300, 300);
		tile(f, 4, false);
		assertEquals("hatch.fx", p.fObjects.get(0).vertex.filling.name);
	}

	@Test
	void fixedLinesAreNotDeletedAndTheirFixedEndsDoNotMove() throws Exception {
		Pane p = f.getDrawPane();
		tile(f, 0, false);
		drag(f, 100, 100, 200, 100);
		FeynLine l = p.lines.get(0);
		// Only the start is fixed, and the drag grabs that end.
		l.fixStart = true;
		click(f, 150, 100);
		drag(f, 100, 100, 150, 150);
		assertEquals(new Point2D(100, 100), l.getStart());
		key(f, KeyEvent.VK_DELETE);
		assertEquals(1, p.lines.size());
	}
}
