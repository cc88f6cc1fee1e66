/*
 * Runs code on the Swing event thread and sends synthetic mouse, wheel and key events to the
 * drawing pane, to a tile, or to the frame itself. Every helper goes through edt, which blocks
 * until the event thread has finished, so a test reads state only after each gesture is complete.
 * Tiles are found by a fixed path: component 1 of the content pane's first panel.
 */
package ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Test helper: runs code on the event thread and sends real mouse and key events.
 */
class Canvas {
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		// invokeAndWait blocks the calling thread, so these helpers must be called from the test
		// thread and not from the event thread. A checked exception cannot leave the Runnable, so
		// it is stored in ex and rethrown on the caller's side.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				ex.set(e);
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	static void run(Runnable r) throws Exception {
		edt(() -> {
			r.run();
			return null;
		});
	}

	private static void mouse(Pane p, int id, int x, int y, int button) {
		// BUTTON3 gets the right-button mask and every other button the left one, so the pane sees
		// the modifiers that match the button.
		int mods = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
	}

	static void drag(Frame f, int x1, int y1, int x2, int y2) throws Exception {
		run(() -> {
			Pane p = f.getDrawPane();
			mouse(p, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1);
			// One drag step at the midpoint and one at the target give the pane some motion before
			// the release, as in a real drag. For example, 100,100 to 200,200 passes through
			// 150,150.
			mouse(p, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1);
			mouse(p, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1);
			mouse(p, MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1);
		});
	}

	static void click(Frame f, int x, int y) throws Exception {
		run(() -> {
			mouse(f.getDrawPane(), MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
			mouse(f.getDrawPane(), MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
		});
	}

	static void wheel(Frame f, int x, int y, int rotation, boolean shift) throws Exception {
		// The event is a unit scroll with a scroll amount of 1. rotation is the wheel count the
		// pane receives, and shift only sets the modifier mask.
		run(() -> f.getDrawPane().dispatchEvent(new MouseWheelEvent(f.getDrawPane(), MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
				shift ? InputEvent.SHIFT_DOWN_MASK : 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
	}

	static void key(Frame f, int code) throws Exception {
		// Keys go to the frame and not to the pane. CHAR_UNDEFINED means only the key code carries
		// meaning.
		run(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Clicks the tile at index, or right clicks it with right.
	 */
	static void tile(Frame f, int index, boolean right) throws Exception {
		run(() -> {
			// The tile is found by index among the children of the tile panel.
			java.awt.Component t = ((javax.swing.JPanel) ((javax.swing.JPanel) f.getContentPane().getComponent(0)).getComponent(1)).getComponent(index);
			int b = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
			int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			// Press and release land at (5,5), which is inside the tile. A right click sends
			// BUTTON3 with its mask.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mods, 5, 5, 1, false, b));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), mods, 5, 5, 1, false, b));
		});
	}

	static int tiles(Frame f) throws Exception {
		// The count includes every tile the current model shows.
		return edt(() -> ((javax.swing.JPanel) ((javax.swing.JPanel) f.getContentPane().getComponent(0)).getComponent(1)).getComponentCount());
	}
}
