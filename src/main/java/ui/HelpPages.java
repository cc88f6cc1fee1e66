/*
 * Shows a help window with a tree of page names on the left and an HTML view on the right.
 * initTree builds the tree once from the helppages/TreeView.xml resource, where the nesting of
 * tags becomes the nesting of nodes and each tag name is also a page name. Selecting a node, or
 * clicking a non-web link inside a page, passes that name to showPage. showPage loads
 * helppages/<name>.html, turns relative image paths into resource URLs and sets the result as the
 * pane's text.
 */
package ui;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import resources.GetResources;

public class HelpPages extends JFrame implements TreeSelectionListener, TreeExpansionListener{

	static final long serialVersionUID = 22L;
	JTree treeView;
	JEditorPane page;
	/**
	 * Stack of the nodes whose tags are still open while initTree reads; its last element is the
	 * parent of the next opening tag.
	 */
	ArrayList<DefaultMutableTreeNode> treeHirarchy = new ArrayList<>();
	JScrollPane treeScroll;
	
	public HelpPages(){

		setTitle("Help");
		setIconImage(GetResources.getAppIcon());

		JFrame.setDefaultLookAndFeelDecorated(true);

		// Try to detect which OS is used, set default OS look and feel
		boolean onMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		// Outside Mac the platform look and feel is used; on Mac, Nimbus is used if installed,
		// with a fall back to cross-platform if that throws. It is set before any component is
		// built so that all of them use it.
		try {
			if(!onMac)
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			if(onMac){
				try{
					for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()){
						if("Nimbus".equals(info.getName())){
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					}
				} catch (Exception e) {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		/*	Tree that has all help pages	*/
		treeView = new JTree();
		treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// When the XML has a tag, initTree replaces treeView with a new JTree rooted at it, so the
		// listeners must be added afterwards or they would sit on the discarded tree.
		initTree();
		treeView.addTreeSelectionListener(this);
		treeView.addTreeExpansionListener(this);

		treeScroll = new JScrollPane(treeView);
		
		page = new JEditorPane();
		page.setEditable(false);
		StyleSheet helpStyle = new StyleSheet();
		helpStyle.addRule("kbd {border-radius: 3px;padding: 5px 5px 5px;border: 1px outset #D3D3D3;box-shadow: 0px 1px #888888;font-family: \"Lucida Console\", Monaco, monospace;}");
		helpStyle.addRule("* {font-family: sans-serif;}");
		helpStyle.addRule("table {border-collapse: collapse;width : 100%;}");
		helpStyle.addRule("td {border: 1px solid #D3D3D3;padding: 15px;}");
		helpStyle.addRule("th {text-align: left;border: 1px solid #D3D3D3;padding: 15px;font-weight: normal;background-color : #F8F8F8;color: #2e2e2e;border-bottom: 2px solid #D3D3D3;}");
		helpStyle.addRule("h2 {display: block;font-size: 1.5em;margin-top: 0.83em;margin-bottom: 0.83em;margin-left: 0;margin-right: 0;font-weight: bold;}");
		helpStyle.addRule("h3 {display: block;font-size: 1.17em;margin-top: 1em;margin-bottom: 1em;margin-left: 0;margin-right: 0;font-weight: bold;}");
		helpStyle.addRule("h4 {display: block;font-size: 1em;margin-top: 1.33em;margin-bottom: 1.33em;margin-left: 0;margin-right: 0;font-weight: bold;}");
		helpStyle.addRule("h1 {display: block;font-size: 2em;margin-top: 0.83em;margin-bottom: 0.83em;margin-left: 0;margin-right: 0;font-weight: bold;}");
		EditorKit htmlEditorKit = JEditorPane.createEditorKitForContentType("text/html");
		((HTMLEditorKit) htmlEditorKit).setStyleSheet(helpStyle);
		HTMLDocument helpdoc = (HTMLDocument) htmlEditorKit.createDefaultDocument();
		page.setEditorKit(htmlEditorKit);
		page.setDocument(helpdoc);
		// Only clicked links act, and only where the Desktop API is supported. A description
		// starting with "http" opens in the system browser; any other is a page name, so href
		// "Basics" loads helppages/Basics.html. Exceptions, such as those from a name with no
		// page, are only printed.
		page.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if(Desktop.isDesktopSupported()){
					try {
						if(e.getDescription().startsWith("http")){
							Desktop.getDesktop().browse(e.getURL().toURI());
						}
						else{
							showPage(e.getDescription());
							// Clearing the selection fires valueChanged with no node, which then
							// returns early, and it lets the same tree entry be clicked again
							// later.
							treeView.setSelectionPath(null);
						}
					} catch (Exception ex) {
						System.out.println("Could not open " + e.getDescription() + ".\n" + "Error: " + ex);
					}
				}
			}
		});
		showPage("Help");
		JScrollPane scrollerRight = new JScrollPane(page);
		JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, scrollerRight);
		splitPanel.setOneTouchExpandable(true);
		splitPanel.setDividerLocation(150);

		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		treeScroll.setMinimumSize(minimumSize);
		scrollerRight.setMinimumSize(minimumSize);
		
		add(splitPanel);
		
		setSize(new Dimension(1000,500));
		setLocationRelativeTo(null);
		setVisible(true);
		
	}
	
	/**
	 * Initiates the tree hierarchy of all help pages
	 */
	private void initTree(){
		// The name is relative to the package of GetResources, so the file is looked up in its
		// helppages folder.
		InputStream inStream = GetResources.class.getResourceAsStream("helppages/TreeView.xml");
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		String line;
		try (in) {
			while((line = in.readLine())!=null){
				// Removing all whitespace turns a line such as "\t<Getting Started>" into the name
				// GettingStarted, which must match the page's file name.
				line = line.replaceAll("\\t","");
				line = line.replaceAll("\\s","");
				// Tags must stand one per line. A closing tag pops the stack, and lines that do
				// not start with '<', or that start with "<?", add nothing.
				if(line.startsWith("</")){
					treeHirarchy.remove(treeHirarchy.size()-1);
				}
				else if(line.startsWith("<")){
					if(!line.startsWith("<?")){
						line = line.replaceAll("<", "");
						line = line.replaceAll(">", "");
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(line);
						if(treeHirarchy.size()>=1){
							treeHirarchy.get(treeHirarchy.size()-1).add(node);
							treeHirarchy.add(node);
						}
						else{
							treeView = new JTree(node);
							treeHirarchy.add(node);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the contents of the page with the given name in the editorPane
	 */
	private void showPage(String page){
		boolean debug = false;
		page += ".html";
		// A name with no resource makes getResourceAsStream return null, and the reader
		// constructor then throws instead of showing an empty page.
		InputStream inStream = GetResources.class.getResourceAsStream("helppages/"+page);
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		StringBuilder output = new StringBuilder();
		String line;
		try (in) {
			while((line = in.readLine())!=null){
				if(debug){
					System.out.println("reading line: " + line);
				}
				// Image sources are relative to the helppages folder, and the HTML is set as a
				// string with no location of its own, so each source is rewritten to a full
				// resource URL. Only the form <img src="path"/> is recognised.
				if(line.contains("<img src=\"")){
					if(debug)
						System.out.println("Line contains image!");
					// Example: a<img src="x.png"/>b splits into a and x.png"/>b; the second part
					// splits at its first "/> into x.png and b, giving a, the rewritten image tag,
					// then b.
					String[] segments = line.split("<img src=\"");
					for(String s: segments){
						if(debug){
							System.out.println("Reading segment: " + s);
						}
						if(s.contains("\"/>")){
							if(debug){
								System.out.println("segment contains image!");
							}
							String[] image = s.split("\"/>", 2);
							if(debug){
								System.out.println("image: " + image[0]);
							}
							// Resource paths always use '/', independent of the platform
							String imageURL = GetResources.class.getResource("helppages/"+image[0]).toString();
							output.append("<img src=\"" + imageURL + "\"/>");
							if(image.length > 1){
								output.append(image[1]);
								if(debug){
									System.out.println(imageURL + image[1]);
								}
							}
						}
						else{
							output.append(s);
							if(debug){
								System.out.println(s);
							}
						}
					}
				}
				else{
					output.append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(debug){
			System.out.println("Whole page: \n" + output.toString());
		}
		this.page.setText(output.toString());
	}

	/**
	 * Method for handling events occuring in the TreeView
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// The user object is the tag name read by initTree, which doubles as the page name.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeView.getLastSelectedPathComponent();


		/*if nothing is selected */
		if (node == null)
			return;

		showPage(node.getUserObject().toString());

		// The scroll pane follows the tree's preferred size, and revalidating lets the split pane
		// lay it out; the expansion handlers below do the same.
		treeScroll.setSize(treeView.getPreferredSize());
		this.revalidate();
		this.repaint();
	}

	/**
	 * Adjusts the treeScrollPane when a node is expanded
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent e) {
		treeScroll.setSize(treeView.getPreferredSize());
		this.revalidate();
		this.repaint();
	}

	/**
	 * Adjusts the treeScrollPane when a node is collapsed
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent e) {
		treeScroll.setSize(treeView.getPreferredSize());
		this.revalidate();
		this.repaint();
	}
}
