/*
 * Opens a pattern by name and parses its lines into a JavaVectorGraphic. Names registered in
 * patternsIn are looked up as class resources beside this class; any other name is opened as a
 * file path. patternsOut only collects the paths added.
 */
package javafx;

import game.JavaVectorGraphic;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads pattern files (*.fx): the built-in ones shipped beside this class, and files added by
 * path.
 */
public class JavaFXToJavaVectorGraphic {
	public static ArrayList<String> patternsIn = new ArrayList<>();
	public static ArrayList<String> patternsOut = new ArrayList<>();

	public static void initNames() {
		if (!patternsIn.contains("hatch.fx"))
			patternsIn.add("hatch.fx");
	}

	public static void addPath(String path) {
		patternsOut.add(path);
	}

	public static JavaVectorGraphic getJavaVectorGraphic(String name) throws IOException {
		initNames();
		// A missing resource yields null rather than an exception, hence the check below; a
		// missing file throws from FileInputStream instead.
		InputStream in = patternsIn.contains(name) ? JavaFXToJavaVectorGraphic.class.getResourceAsStream(name) : new FileInputStream(name);
		if (in == null)
			throw new IOException("pattern not found: " + name);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
			return new JavaVectorGraphic(new ArrayList<>(r.lines().toList()));
		}
	}
}
