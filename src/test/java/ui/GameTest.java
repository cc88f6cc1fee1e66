/*
 * Plays the default InOutLevel on a Frame in game mode. Fixed legs are joined at two junctions,
 * the line between them comes from a chosen tile, and check then reports its verdict in
 * lastNotice. Each test builds its own Frame, and that Frame is disposed afterwards.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import game.FeynLine;
import game.InOutLevel;
import game.Point2D;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GameTest {
	Frame f;

	@AfterEach
	void close() throws Exception {
		run(f::dispose);
	}

	/**
	 * Joins the default level's legs in pairs at (300,250) and (420,250); the line between them
	 * comes from the tile at index.
	 */
	void draw(int tile) throws Exception {
		// Clicking a left leg at x=140 selects it. Dragging from x=220 moves its free end onto the
		// left junction at (300,250).
		for (int[] leg : new int[][] { { 170, 300 }, { 330, 300 } }) {
			click(f, 140, leg[0]);
			drag(f, 220, leg[0], leg[1], 250);
		}
		for (int[] leg : new int[][] { { 170, 420 }, { 330, 420 } }) {
			click(f, 560, leg[0]);
			drag(f, 480, leg[0], leg[1], 250);
		}
		// The click on empty canvas clears the selection, so the next tile click draws a new line
		// instead of restyling the selected leg.
		click(f, 700, 500);
		tile(f, tile, false);
		drag(f, 300, 250, 420, 250);
	}

	@Test
	void theDefaultLevelAcceptsTheSChannelDiagram() throws Exception {
		f = edt(() -> new Frame(new InOutLevel(), false, 60));
		assertEquals(1, Frame.gameMode);
		Pane p = f.getDrawPane();
		assertEquals(4, p.lines.size());
		FeynLine e = p.lines.get(0), ebar = p.lines.get(1);
		assertEquals(new Point2D(60, 170), e.getStart());
		assertTrue(e.fixStart && e.showDesc);
		assertEquals(1, e.direction);
		assertEquals(new Point2D(60, 330), ebar.getEnd());
		assertTrue(ebar.fixEnd);
		assertEquals(-1, ebar.direction);
		// No lines join the four legs yet, so check reports the diagram as not connected.
		run(f::check);
		assertEquals("The diagram is not connected.", f.lastNotice);
		// a fixed leg is not deleted
		click(f, 140, 170);
		key(f, KeyEvent.VK_DELETE);
		assertEquals(4, p.lines.size());
		draw(2);
		run(f::check);
		assertTrue(f.lastNotice.startsWith("Accepted after"), f.lastNotice);
		// a loose end is refused before anything else
		drag(f, 420, 250, 600, 450);
		run(f::check);
		assertEquals("Loose end at (600, 450).", f.lastNotice);
	}

	@Test
	void aVertexTheModelLacksIsRefused() throws Exception {
		f = edt(() -> new Frame(new InOutLevel(), false, 60));
		draw(0);
		run(f::check);
		// Two junctions join three fermion lines each, and either may be reported first.
		assertTrue(f.lastNotice.startsWith("Unknown vertex: e e ebar") || f.lastNotice.startsWith("Unknown vertex: e ebar mu"), f.lastNotice);
	}

	@Test
	void atZeroTheCanvasTakesNoMoreInput() throws Exception {
		// With true and 1, the time-up notice appears within the 2.5 s wait. After that, drawing
		// adds no line.
		f = edt(() -> new Frame(new InOutLevel(), true, 1));
		Thread.sleep(2500);
		assertEquals("Time is up!", f.lastNotice);
		tile(f, 0, false);
		drag(f, 300, 400, 400, 400);
		assertEquals(4, f.getDrawPane().lines.size());
	}
}
