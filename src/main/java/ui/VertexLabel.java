/*
 * Paints a Vertex onto a transparent 60-by-60 button, so the button shows that vertex as its face.
 * The description picks one of three layouts. With no description, the vertex is drawn alone in
 * the middle. A description containing "<html>" is laid out by a Swing label, and any other
 * description is typeset as a LaTeX formula with jlatexmath. In the last two layouts the text sits
 * centred along the bottom edge and the vertex is drawn in the space above it, always on a copy so
 * the shared Vertex keeps its own origin and flags.
 */
package ui;

import game.Point2D;
import game.Vertex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

class VertexLabel extends JButton{
	//This class encapsulate the vertex
	static final long serialVersionUID = 25L;
	final private Vertex config;
	final private JLabel label;
	/**
	 * Shared by every instance and read at each paint, so changing it resizes the LaTeX text of
	 * all labels on their next repaint.
	 */
	public static int latexSize = 20;
	
	VertexLabel(Vertex vertex){
		super();
		this.config = vertex;
		setBackground(Color.WHITE);
		setOpaque(false);
		setPreferredSize(new Dimension(60, 60));
		if (vertex.description != null)
			label = new JLabel(vertex.description);
		else
			label = new JLabel("");
		
		
	}
	
	@Override
	protected void paintComponent(Graphics g0){
		super.paintComponent(g0);
		
		// Drawing on a copy keeps the rendering hints and translations out of the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) g0.create();
		
		RenderingHints rh = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON
				);
		g.setRenderingHints(rh);
		
        //Case: vertex who doesn't need a label
		if (config.description == null){
            int h = this.getHeight()/2;
            int w = this.getWidth()/2;
	        
	        g.setColor(Color.BLACK);
	        Vertex tmpConf = new Vertex(config);
	        tmpConf.origin = new Point2D(h,w);
	        tmpConf.draw(g, false);
        }
		//Same thing, but with an HTML label
		else if (config.description.contains("<html>")){
			//Half the component height
            int h = this.getHeight()/2;
            //Component width
            int w = this.getWidth();
	        
	        g.setColor(Color.BLACK);
	        //drawing text, which will be positioned below the vertex
	        double wid = this.label.getPreferredSize().getWidth();
			double hei = this.label.getPreferredSize().getHeight();
	        int xPos = (int) (w-wid)/2;
	        // Moves the origin so the text's top lands hei+5 pixels above the bottom, leaving a
	        // 5-pixel margin; the next translate undoes it before the vertex is drawn.
	        g.translate(xPos, -5-(int) hei + this.getHeight());
			this.label.setSize(this.label.getPreferredSize());
			this.label.paint(g);
			g.translate(-xPos, 5 + (int) hei - this.getHeight());
	        
			//Draw the vertex
	        int anchor = this.getHeight() - (int) hei - 5;
            
	        g.setColor(Color.BLACK);
	        Vertex tmpConf = new Vertex(config);
	        // The description is already painted below, so the copy must not draw it again.
	        tmpConf.showDesc = false;
	        // Example: a 60-pixel-tall button with 16-pixel-high text gives anchor = 60-16-5 = 39,
	        // so the origin is (30, 19), centred in the band above the text.
	        tmpConf.origin = new Point2D(h,anchor/2);
	        tmpConf.draw(g, false);
	        
		}
		else{
			// create a formula with the formula string
			int h = this.getHeight()/2;
            int w = this.getWidth();
	        
	        g.setColor(Color.BLACK);
			// The formula string is parsed again on every repaint.
			TeXFormula formula = new TeXFormula(this.config.description);
			TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_TEXT, VertexLabel.latexSize);
			icon.setForeground(Color.BLACK);
			
	        double wid = icon.getIconWidth();
			double hei = icon.getIconHeight();
	        int xPos = (int) (w-wid)/2;
	        g.translate(xPos, -5-(int) hei + this.getHeight());
			icon.paintIcon(this, g, 0, 0);
	        g.translate(-xPos, 5 + (int) hei - this.getHeight());
	        
	        int anchor = this.getHeight() - (int) hei - 5;
            
	        g.setColor(Color.BLACK);
	        Vertex tmpConf = new Vertex(config);
	        tmpConf.showDesc = false;
	        tmpConf.origin = new Point2D(h,anchor/2);
	        tmpConf.draw(g, false);
		}
		g.dispose();
	}
	
	
}
