/*
 * Draws QED diagrams on a real Frame, using tile clicks and mouse drags sent through the Canvas
 * helpers, then checks the LaTeX string that showAmplitude returns. Each test builds a fresh Frame
 * on the event thread and disposes of it afterwards. sChannel draws the shared four-leg diagram.
 * One test first writes and loads its own model file, so its templates replace the QED ones.
 * Assertions look for fragments of the amplitude and pass the whole string as the failure message,
 * so a failing run prints it.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmplitudeTest {
	Frame f;

	@BeforeEach
	void start() throws Exception {
		f = edt(Frame::new);
	}

	@AfterEach
	void close() throws Exception {
		run(f::dispose);
	}

	/**
	 * e- e+ to mu- mu+ through a photon: particle legs run left to right, antiparticle legs right
	 * to left.
	 */
	void sChannel() throws Exception {
		// Tile 0 is the electron line, tile 2 the photon and tile 1 the muon. Each drag starts
		// where an earlier line ended, so the lines snap together at (200,200) and (400,200).
		tile(f, 0, false);
		drag(f, 100, 100, 200, 200);
		// This leg starts at the vertex and runs out to the left, so it points the other way from
		// the first leg.
		drag(f, 200, 200, 100, 300);
		tile(f, 2, false);
		drag(f, 200, 200, 400, 200);
		tile(f, 1, false);
		drag(f, 400, 200, 500, 100);
		// Dragging from (500,300) back to (400,200) makes this muon leg end at the vertex, the
		// reverse of the leg drawn just before it.
		drag(f, 500, 300, 400, 200);
	}

	@Test
	void theSChannelDiagramGivesTheTreeAmplitude() throws Exception {
		sChannel();
		// edt calls showAmplitude on the event thread and returns its string to the test thread.
		String a = edt(f::showAmplitude);
		assertTrue(a.startsWith("e^{2}\\,"), a);
		assertTrue(a.contains("u(p_{1})"), a);
		assertTrue(a.contains("\\bar{v}("), a);
		assertTrue(a.contains("v( (  - q_{1} ) )"), a);
		assertTrue(a.contains("\\bar{u}("), a);
		// Both vertex factors sit on either side of the photon propagator. The propagator's
		// denominator is the square of the momentum flowing in from the two electron legs.
		assertTrue(a.contains("-i\\gamma^{ \\mu_{1} }\\,\\frac{-ig_{ \\mu_{1}  \\nu_{1} }}{ (  - p_{2} + p_{1} ) ^2}\\,-i\\gamma^{ \\nu_{1} }"), a);
		// This is a tree diagram, so no loop integral may appear.
		assertFalse(a.contains("\\int"), a);
	}

	@Test
	void momentaAreDistributedOntoTheArrowsAndUserLabelsAreTaken() throws Exception {
		sChannel();
		// Every input prompt now answers "k", so no dialog window opens.
		Pane.input = (title, value) -> "k";
		// The click at the midpoint of the first electron line selects it. K then sets its
		// momentum label from Pane.input, before distributeMomenta fills in the arrows on the
		// other lines.
		click(f, 150, 150);
		key(f, KeyEvent.VK_K);
		run(f::distributeMomenta);
		Pane p = f.getDrawPane();
		assertTrue(p.lines.stream().allMatch(l -> l.isMom() && l.momArrow.showDesc));
		assertEquals("k", p.lines.get(0).momArrow.description);
		String photon = p.lines.get(2).momArrow.description;
		// The photon's momentum is built from the user's label k and the momentum of the other
		// incoming leg.
		assertTrue(photon.contains("k") && photon.contains("- p_{1}"), photon);
	}

	@Test
	void aFermionLoopGivesTheSignAndTheLoopIntegral() throws Exception {
		// Two photon legs are drawn, then two electron lines run between the same two points in
		// opposite directions, which closes a fermion loop.
		tile(f, 2, false);
		drag(f, 50, 200, 150, 200);
		drag(f, 350, 200, 450, 200);
		tile(f, 0, false);
		drag(f, 150, 200, 350, 200);
		drag(f, 350, 200, 150, 200);
		// The click selects one of the two overlapping loop lines. The wheel then bends it so the
		// two lines no longer lie on top of each other.
		click(f, 250, 200);
		wheel(f, 250, 200, -8, false);
		String a = edt(f::showAmplitude);
		// A closed fermion loop brings a leading minus sign and an integral over the loop momentum
		// k_1.
		assertTrue(a.startsWith("-e^{2}\\,\\int\\frac{\\mathrm{d}^4k_1}{(2\\pi)^4}"), a);
	}

	/**
	 * A photon with a Lorentz index and no index of the later type, in its default form.
	 */
	@Test
	void defaultFormsSeparateOnlyTheGroupsThatHaveIndices(@TempDir Path dir) throws Exception {
		// The model defines the photon with one Lorentz index and none of the second index type,
		// and it leaves the photon's external and vertex rules at <default>.
		Path model = dir.resolve("default.model");
		Files.writeString(model, String.join("\n", "[type=fermion, particle=e, antiparticle=ebar, arrow=true]",
				"[type=photon, particle=gamma]", "indices gamma gamma: 1 0", "external e ebar: u(<p>) ; \\bar{u}(<p>) ; ;",
				"external gamma gamma: <default> ; <default> ; ;", "vertex e ebar gamma: <default>", ""));
		run(() -> f.loadConfig(model.toString()));
		tile(f, 0, false);
		drag(f, 100, 200, 200, 200);
		drag(f, 200, 200, 300, 200);
		tile(f, 1, false);
		drag(f, 200, 200, 300, 100);
		String a = edt(f::showAmplitude);
		// The default external factor lists only the index group that exists. Its other slot stays
		// empty, which shows up as the bare comma.
		assertTrue(a.contains("D_{ \\mu_{1} }^{(,out)}"), a);
		assertTrue(a.contains("V_{(   )}^{ ;\\,  \\mu_{1} }("), a);
	}

	@Test
	void anEmptyCanvasSaysSo() throws Exception {
		// A Frame with no lines yields this message instead of an amplitude.
		assertEquals("No Feynman rules found for this diagram", edt(f::showAmplitude));
	}
}
