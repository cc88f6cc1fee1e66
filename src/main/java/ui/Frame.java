/*
 * Builds the application window and runs its two modes: free drawing, and the InFin game, which
 * places a level's fixed legs and adds a Check button with an optional countdown. Loading a model
 * fills the static preset and rule fields of LineConfig, Vertex and FloatingImage, then snapshots
 * them into a Presets tab; saving writes those statics back out. The tile strip is rebuilt from
 * the same statics, and each tile either restyles the selection or becomes the canvas tool.
 * Diagrams are saved through Java serialization of the canvas lists, and amplitudes come from
 * FeynmanDiagram.
 */
package ui;

import game.FeynLine;
import game.FloatingImage;
import game.FloatingObject;
import game.InOutLevel;
import game.LineConfig;
import game.LineType;
import game.Presets;
import game.Vertex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;

import amplitude.FeynmanDiagram;
import resources.GetResources;

/**
 * The main window: model tabs, the tile strip and the canvas; in game mode also the InFin check.
 */
public class Frame extends JFrame {
	static final long serialVersionUID = 1L;
	/**
	 * Set by build to the most recently built window.
	 */
	public static Frame frame;
	/**
	 * 0 while drawing, 1 while an InFin game runs.
	 */
	public static int gameMode = 0;

	/**
	 * Keys in first-seen order; this list backs the comparator of models.
	 */
	private final ArrayList<String> keyOrder = new ArrayList<>();
	/**
	 * The open models by key, in the order they were first added.
	 */
	public Map<String, Presets> models = new TreeMap<>(Comparator.comparingInt(this::order));
	public TileSelectTabbed tileTabs;
	public String configPath = "";
	/**
	 * The last notice shown on the canvas.
	 */
	public String lastNotice;
	private final Pane drawPane = new Pane();
	private final JPanel tiles = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private MBBFrame eframe;
	private InOutLevel level;
	private Timer timer;
	private int secondsLeft, secondsTaken;
	private final JLabel timeLabel = new JLabel();

	/**
	 * Comparing a key not seen before also registers it at the end, so a new tab sorts after all
	 * earlier ones.
	 */
	private int order(String key) {
		if (!keyOrder.contains(key))
			keyOrder.add(key);
		return keyOrder.indexOf(key);
	}

	/**
	 * The drawing window with the built-in QED model.
	 */
	public Frame() {
		// The field is static and shared between windows, and build reads it to choose the title.
		gameMode = 0;
		build();
		loadBuiltIn();
	}

	/**
	 * The InFin game window for level, with a countdown of seconds when timer is set.
	 */
	public Frame(InOutLevel level, Boolean timer, int seconds) {
		gameMode = 1;
		this.level = level;
		build();
		// When loading added no model, for example because the file was unreadable, the built-in
		// model is loaded as a fallback.
		if (level.modelPath == null)
			loadBuiltIn();
		else
			loadConfig(level.modelPath);
		if (models.isEmpty())
			loadBuiltIn();
		try {
			// Legs need the loaded model's line presets, so they are made after loading. If a leg
			// name is missing from the model, legs throws before any leg is added, and only the
			// notice remains.
			drawPane.lines.addAll(level.legs());
		} catch (IllegalArgumentException e) {
			notice(e.getMessage());
		}
		JButton check = new JButton("Check");
		check.setFocusable(false);
		check.addActionListener(e -> check());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(check);
		bar.add(timeLabel);
		add(bar, BorderLayout.SOUTH);
		secondsLeft = seconds;
		// Inside the lambda, timer is the Boolean parameter, not the Timer field. The timer runs
		// even without a countdown, so secondsTaken still measures the time until acceptance.
		this.timer = new Timer(1000, e -> tick(timer));
		if (timer)
			timeLabel.setText(secondsLeft + " s left");
		this.timer.start();
		validate();
		// The level's read error is shown last, once the window is laid out and showing.
		if (level.message != null)
			notice(level.message);
	}

	private void tick(boolean countdown) {
		secondsTaken++;
		if (!countdown)
			return;
		secondsLeft--;
		timeLabel.setText(secondsLeft + " s left");
		// Example: with 60 seconds, the 60th tick reaches 0; the clock stops and the canvas locks,
		// after which check does nothing.
		if (secondsLeft <= 0) {
			timer.stop();
			drawPane.locked = true;
			notice("Time is up!");
		}
	}

	/**
	 * Checks the drawn InFin diagram and says whether it is accepted.
	 */
	public void check() {
		// Only running out of time locks the canvas; an accepted diagram does not, so later checks
		// run again.
		if (drawPane.locked)
			return;
		String wrong = InOutLevel.check(drawPane.lines);
		if (wrong == null) {
			// Stopping the timer freezes secondsTaken at the value reported.
			timer.stop();
			notice("Accepted after " + secondsTaken + " s!");
		} else
			notice(wrong);
	}

	private void build() {
		frame = this;
		// gameMode must already be set, because the title is chosen from it.
		setTitle(gameMode == 0 ? "Feynman diagrams" : "InFin");
		setIconImage(GetResources.getAppIcon());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		tileTabs = new TileSelectTabbed(this);
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(tileTabs);
		tiles.setAlignmentX(LEFT_ALIGNMENT);
		top.add(tiles);
		add(top, BorderLayout.NORTH);
		add(drawPane, BorderLayout.CENTER);
		setJMenuBar(menus());
		// Runs before focused components get the key. Only presses from this frame or windows it
		// owns go to drawPane.key, and a true result marks the key as dispatched, so no component
		// sees it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> e.getID() == KeyEvent.KEY_PRESSED
				&& (e.getComponent() == this || SwingUtilities.getWindowAncestor(e.getComponent()) == this) && drawPane.key(e.getKeyCode()));
		setSize(new Dimension(900, 700));
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Returns the item so that a caller can adjust it further.
	 */
	private static JMenuItem item(JComponent menu, String name, Runnable action) {
		JMenuItem i = new JMenuItem(name);
		i.addActionListener(e -> action.run());
		menu.add(i);
		return i;
	}

	private JMenuBar menus() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		item(file, "Open model", this::loadNewConfig);
		item(file, "Save model", this::saveConfig);
		item(file, "Save model as", this::saveAsConfig);
		item(file, "Merge models", () -> new MergePresets(this));
		file.addSeparator();
		item(file, "Open diagram", () -> {
			File f = choose("Diagrams (*.diagram)", "diagram", false);
			if (f != null)
				openDiagram(f);
		});
		item(file, "Save diagram", () -> {
			File f = choose("Diagrams (*.diagram)", "diagram", true);
			if (f != null)
				saveDiagram(f);
		});
		item(file, "Export PNG", () -> {
			File f = choose("PNG images (*.png)", "png", true);
			if (f != null)
				exportPNG(f);
		});
		bar.add(file);
		JMenu view = new JMenu("View");
		JCheckBoxMenuItem labels = new JCheckBoxMenuItem("Show labels", Pane.drawLabel);
		labels.addActionListener(e -> {
			Pane.drawLabel = labels.isSelected();
			drawPane.repaint();
		});
		view.add(labels);
		JCheckBoxMenuItem blanks = new JCheckBoxMenuItem("Automatic blanks", FeynLine.autoBlanks);
		blanks.addActionListener(e -> {
			FeynLine.autoBlanks = blanks.isSelected();
			drawPane.updateBlanks();
			drawPane.repaint();
		});
		view.add(blanks);
		// At most one bounding box window is open; derefEframe clears the field so that the next
		// request opens a new one.
		item(view, "Manual bounding box", () -> {
			if (eframe == null)
				eframe = new MBBFrame(this);
			else
				eframe.toFront();
		});
		bar.add(view);
		JMenu amp = new JMenu("Amplitude");
		item(amp, "Compute amplitude", this::showAmplitude);
		item(amp, "Distribute momenta", this::distributeMomenta);
		bar.add(amp);
		JMenu help = new JMenu("Help");
		item(help, "Help", HelpPages::new);
		bar.add(help);
		return bar;
	}

	/**
	 * A file from a chooser with one filter; for saving the extension is added when missing.
	 */
	private File choose(String filter, String ext, boolean save) {
		JFileChooser c = new JFileChooser(new File(System.getProperty("user.dir")));
		c.setFileFilter(new FileNameExtensionFilter(filter, ext));
		if ((save ? c.showSaveDialog(this) : c.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = c.getSelectedFile();
		// Example: saving as diagram1 gives diagram1.diagram, while Plot.PNG is kept as it is,
		// because the test ignores case.
		if (save && !f.getName().toLowerCase().endsWith("." + ext))
			f = new File(f.getPath() + "." + ext);
		return f;
	}

	/**
	 * lastNotice and the console line are kept even when the canvas is not on screen and no toast
	 * appears.
	 */
	public void notice(String text) {
		lastNotice = text;
		System.out.println(text);
		if (drawPane.isShowing())
			new Toast(text, drawPane).showtoast();
	}

	public Pane getDrawPane() {
		return drawPane;
	}

	public void derefEframe() {
		eframe = null;
	}

	private void loadBuiltIn() {
		// The bundled model is copied to a temporary file because the model readers take a path;
		// the file and its directory are registered for deletion at exit.
		try (InputStream in = GetResources.class.getResourceAsStream("QED.model")) {
			File f = Files.createTempDirectory("model").resolve("QED.model").toFile();
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			f.deleteOnExit();
			f.getParentFile().deleteOnExit();
			readModel(f.getPath(), "QED.model");
		} catch (IOException e) {
			// An I/O failure falls back to the blank model.
			loadConfig("");
		}
	}

	/**
	 * Opens the model file at path into a new tab; "" gives the blank model.
	 */
	public void loadConfig(String path) {
		if (path.equals("")) {
			// The current tab's state is saved before the statics are overwritten.
			tileTabs.saveCurrent();
			LineConfig.linePresets.clear();
			// One preset per line type, named after the type in lower case for both particle and
			// antiparticle. GLUON and SSPIRAL get a wiggleOffset of 8, and only SCALAR is dashed.
			for (LineType t : LineType.values()) {
				LineConfig c = new LineConfig();
				c.lineType = t;
				c.identifier = new AbstractMap.SimpleEntry<>(t.name().toLowerCase(), t.name().toLowerCase());
				if (t == LineType.GLUON || t == LineType.SSPIRAL)
					c.wiggleOffset = 8;
				c.dashed = t == LineType.SCALAR;
				LineConfig.linePresets.add(c);
			}
			Vertex.vertexPresets.clear();
			Vertex.initPresets();
			FloatingImage.fIPresets.clear();
			LineConfig.feynmanRuleTemplates.clear();
			LineConfig.rules.clear();
			// new Presets() snapshots the statics that were just set.
			tileTabs.addModel(new Presets(), "");
			return;
		}
		if (!new File(path).canRead()) {
			notice("The model file " + path + " cannot be read.");
			return;
		}
		// The path serves both as the file to read and as the tab key.
		readModel(path, path);
	}

	private void readModel(String path, String key) {
		// Templates and rules are cleared here because initRules only appends. Line presets are
		// cleared inside initPresets only when the file is readable, so an unreadable file keeps
		// the previous model's lines.
		tileTabs.saveCurrent();
		LineConfig.feynmanRuleTemplates.clear();
		LineConfig.rules.clear();
		LineConfig.initPresets(path);
		Vertex.initPresets(path);
		Vertex.initPresets();
		FloatingImage.initPresets(path);
		LineConfig.initRules(path);
		tileTabs.addModel(new Presets(), key);
	}

	/**
	 * Asks for a model file and opens it into a new tab.
	 */
	public void loadNewConfig() {
		File f = choose("Models (*.model)", "model", false);
		if (f != null)
			loadConfig(f.getPath());
		requestFocus();
	}

	/**
	 * Writes the current model to configPath; a model without a file goes the way of save as.
	 */
	public void saveConfig() {
		// A null or empty path means the model has no file yet.
		if (configPath == null || configPath.equals(""))
			saveAsConfig();
		else
			writeModel(new File(configPath));
	}

	public void saveAsConfig() {
		File f = choose("Models (*.model)", "model", true);
		if (f != null) {
			writeModel(f);
			tileTabs.setCurrentFile(f.getPath());
		}
	}

	/**
	 * Writes every entry kind of the current model so that it reads in again unchanged.
	 */
	public void writeModel(File f) {
		// Only a failure to open the file reaches the catch, because PrintWriter records later
		// write errors instead of throwing them. Opening the file truncates any earlier content.
		try (PrintWriter w = new PrintWriter(f)) {
			for (LineConfig c : LineConfig.linePresets)
				w.println(c.toFile());
			for (Entry<Vertex, String> v : Vertex.vertexPresets)
				w.println("(" + v.getKey().toFileWOBracket() + "|" + v.getValue() + ")");
			for (FloatingImage i : FloatingImage.fIPresets)
				w.println(i.toFile());
			w.print(LineConfig.feynmanRuleTemplates.toFile());
			w.print(LineConfig.rulesToFile());
		} catch (IOException e) {
			notice("The model could not be saved: " + e.getMessage());
			return;
		}
		// Clears the unsaved mark on the current tab's snapshot, looked up by its key.
		models.get(tileTabs.getCurrentKey()).unsaved = false;
		notice("Model saved to " + f.getPath());
	}

	/**
	 * Rebuilds the tiles from the current line, vertex and image presets.
	 */
	public void reloadTiles() {
		// Rebuilt from scratch, so the tiles' indexes match the preset lists as they are now.
		tiles.removeAll();
		for (int i = 0; i < LineConfig.linePresets.size(); i++)
			addTile(new LineLabel(LineConfig.linePresets.get(i)), LineConfig.linePresets.get(i), LineConfig.linePresets::remove, i);
		for (int i = 0; i < Vertex.vertexPresets.size(); i++)
			addTile(new VertexLabel(Vertex.vertexPresets.get(i).getKey()), Vertex.vertexPresets.get(i).getKey(), Vertex::delete, i);
		for (int i = 0; i < FloatingImage.fIPresets.size(); i++)
			addTile(new ImageLabel(FloatingImage.fIPresets.get(i)), FloatingImage.fIPresets.get(i), FloatingImage::delete, i);
		// With the tool cleared, nothing is drawn until a tile is picked again.
		drawPane.tool = null;
		tiles.revalidate();
		tiles.repaint();
	}

	private void addTile(JButton tile, Object preset, IntConsumer delete, int index) {
		tile.setFocusable(false);
		tile.setToolTipText("Click: draw with it or apply it to the selection; right click: delete it");
		tile.addMouseListener(new MouseAdapter() {
			// A right-button release deletes the preset by index and marks the tab unsaved; any
			// other button uses the preset.
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					delete.accept(index);
					tileTabs.setCurrUnsaved();
					reloadTiles();
				} else
					useTile(preset);
			}
		});
		tiles.add(tile);
	}

	/**
	 * Applies the preset to the selection of its kind, or makes it what the canvas draws.
	 */
	public void useTile(Object preset) {
		Pane p = drawPane;
		// A selected line takes a line preset, a selected vertex object takes a vertex preset, and
		// a selected image object takes an image preset. For any other pairing, the preset becomes
		// the tool and the selection is cleared.
		if (preset instanceof LineConfig && p.selLine != null)
			p.selLine.changeConfigTo((LineConfig) preset);
		else if (preset instanceof Vertex && p.selObject != null && p.selObject.v)
			p.selObject.vertex.turnTo((Vertex) preset);
		else if (preset instanceof FloatingImage && p.selObject != null && !p.selObject.v)
			p.selObject.floatingImage.turnTo((FloatingImage) preset);
		else {
			p.tool = preset;
			p.select(null);
		}
		// Blanks are recomputed and the canvas repainted after every branch.
		p.updateBlanks();
		p.repaint();
		requestFocus();
	}

	/**
	 * Computes the amplitude of the canvas and shows it; returns the LaTeX or the error message.
	 */
	public String showAmplitude() {
		String text;
		// Non-modal, so the canvas stays usable while the dialog is open.
		JDialog d = new JDialog(this, "Amplitude", false);
		d.setLayout(new BorderLayout());
		// On success the dialog shows the rendered formula above the copyable LaTeX; on failure it
		// holds only the message text.
		try {
			text = new FeynmanDiagram(drawPane.lines).parseAmplitude();
			JLabel formula = new JLabel(new TeXFormula(text).createTeXIcon(TeXConstants.STYLE_DISPLAY, 20));
			formula.setOpaque(true);
			formula.setBackground(Color.WHITE);
			d.add(new JScrollPane(formula), BorderLayout.CENTER);
		} catch (Exception e) {
			// An exception without a message falls back to toString, so the text shown is never
			// null.
			text = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		JTextArea copy = new JTextArea(text, 3, 60);
		copy.setLineWrap(true);
		copy.setEditable(false);
		d.add(new JScrollPane(copy), BorderLayout.SOUTH);
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		return text;
	}

	public void distributeMomenta() {
		try {
			// The repaint below runs whether or not the distribution succeeded.
			new FeynmanDiagram(drawPane.lines).distributeMomenta();
		} catch (Exception e) {
			notice("The momenta could not be distributed: " + e.getMessage());
		}
		drawPane.repaint();
	}

	public void exportPNG(File f) {
		try {
			ImageIO.write(drawPane.export(), "png", f);
			notice("Diagram exported to " + f.getPath());
		} catch (IOException e) {
			notice("The image could not be written: " + e.getMessage());
		}
	}

	public void saveDiagram(File f) {
		// Lines first, then floating objects; openDiagram reads them back in the same order.
		try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
			o.writeObject(drawPane.lines);
			o.writeObject(drawPane.fObjects);
			notice("Diagram saved to " + f.getPath());
		} catch (IOException e) {
			notice("The diagram could not be saved: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public void openDiagram(File f) {
		try (ObjectInputStream o = new ObjectInputStream(new FileInputStream(f))) {
			// Both objects are read before the canvas is touched, so a failed read leaves the
			// current diagram in place.
			List<FeynLine> lines = (List<FeynLine>) o.readObject();
			List<FloatingObject> objects = (List<FloatingObject>) o.readObject();
			drawPane.lines.clear();
			drawPane.lines.addAll(lines);
			drawPane.fObjects.clear();
			drawPane.fObjects.addAll(objects);
			// The old selection is dropped along with the old lines.
			drawPane.select(null);
			drawPane.updateBlanks();
			drawPane.repaint();
			notice("Diagram opened from " + f.getPath());
		} catch (IOException | ClassNotFoundException e) {
			notice("The diagram could not be opened: " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		// The argument infin starts InOutMode instead of the drawing window; either window is
		// created on the Swing event thread.
		if (args.length > 0 && args[0].equals("infin"))
			SwingUtilities.invokeLater(InOutMode::new);
		else
			SwingUtilities.invokeLater(Frame::new);
	}
}
