/*
 * Opens HelpPages and selects every node of its tree, depth first. After each selection it checks
 * that the shown page contains the node's title; the root instead shows the intro text, which
 * mentions Feynman diagrams.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Canvas.*;

import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class HelpTest {
	@Test
	void everyPageOfTheTreeOpens() throws Exception {
		HelpPages h = edt(HelpPages::new);
		assertTrue(edt(() -> h.page.getText()).contains("Feynman diagrams"));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) h.treeView.getModel().getRoot();
		assertEquals("Help", root.getUserObject());
		assertEquals(5, root.getChildCount());
		for (Object o : Collections.list(root.depthFirstEnumeration())) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) o;
			// Selecting a path in the tree loads the page for that node.
			run(() -> h.treeView.setSelectionPath(new TreePath(n.getPath())));
			String title = n.getUserObject().toString();
			assertTrue(edt(() -> h.page.getText()).contains(title.equals("Help") ? "Feynman diagrams" : title), title);
		}
		run(h::dispose);
	}
}
