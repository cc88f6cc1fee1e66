/*
 * Draws a FloatingImage on a 60 by 60 button, with its description under it when there is one.
 * paintComponent picks one of three layouts from the description: with no description the image is
 * centred; text containing <html> is painted through an off-screen JLabel; any other text is
 * rendered as a LaTeX formula with jlatexmath.
 */
package ui;

import game.FloatingImage;
import game.Point2D;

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

/**
 * A button that shows a {@link FloatingImage} and a description to it.
 */
class ImageLabel extends JButton{
    /**
     * Point size of the LaTeX text; it is static, so a change applies to every button on its next
     * paint.
     */
    public static int latexSize = 20;
    
	static final long serialVersionUID = 26L;
	private final FloatingImage config;
	private final JLabel label;
	
	ImageLabel(FloatingImage config){
		this.config = config;
		setBackground(Color.WHITE);
		setOpaque(false);
		setPreferredSize(new Dimension(60, 60));
		
		if(config.description != null){
			// The label is never added to the button; paintComponent sizes it and paints it by
			// hand.
			this.label = new JLabel(config.description);
		} else {
			this.label = new JLabel("");
		}
	}
	
	@Override
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		
		// Painting on a copy of the graphics keeps the translations and hints from reaching the
		// caller; the copy is disposed at the end.
		final Graphics2D g2 = (Graphics2D)g.create();
		final RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setRenderingHints(renderHints);
		if(config.description == null){
			int py = getHeight()/2;
			int px = getWidth()/2;
			
			g2.setColor(Color.BLACK);
			// A new FloatingImage is built for each paint, so setting center and showDesc here
			// leaves config's fields as they are.
			FloatingImage fi = new FloatingImage(config);
			fi.center = new Point2D(px, py);
			fi.draw(g2);
		} else if(config.description.contains("<html>")){
			int py = getHeight()/2;
			int totWidth = getWidth();
			    
			g2.setColor(Color.BLACK);
			double labW = label.getPreferredSize().getWidth();
			double labH = label.getPreferredSize().getHeight();
			int labX = (int)(totWidth-labW)/2;
		
		    // Moves the origin so that the label's bottom sits 5 pixels above the button's bottom,
		    // centred horizontally; width 60 and a label width of 40 give x 10. The opposite
		    // translate restores the origin for the image.
		    g2.translate(labX, -5 - (int)labH + getHeight());
		    // A label that has not been added has no size of its own, so it is given its preferred
		    // size before painting.
		    label.setSize(label.getPreferredSize());
		    label.paint(g2);
		    g2.translate(-labX, 5 + (int)labH - getHeight());
		    
			// Height left above the label; the image is centred in that band at anchor/2. Example:
			// height 60, label 20 gives anchor 35 and centre 17.
			int anchor = getHeight() - (int)labH - 5;
			
			g2.setColor(Color.BLACK);
		    FloatingImage fi = new FloatingImage(config);
			// The description is already drawn below the image, so the image does not draw its
			// own.
			fi.showDesc = false;
			fi.center = new Point2D(py, anchor/2);
			fi.draw(g2);
		} else {
			int py = getHeight()/2;
			int totWidth = getWidth();
			    
			g2.setColor(Color.BLACK);
			// The formula is parsed again on every paint.
			TeXFormula formula = new TeXFormula(config.description);

			TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_TEXT, latexSize);
			icon.setForeground(Color.BLACK);
			
			double labW = icon.getIconWidth();
			double labH = icon.getIconHeight();
			
			int labX = (int)(totWidth-labW)/2;
		
		    g2.translate(labX, -5 - (int)labH + getHeight());
		    icon.paintIcon(this, g2, 0, 0);
		    g2.translate(-labX, 5 + (int)labH - getHeight());
		    
			int anchor = getHeight() - (int)labH - 5;
			
			g2.setColor(Color.BLACK);
		    FloatingImage fi = new FloatingImage(config);
			fi.showDesc = false;
			fi.center = new Point2D(py, anchor/2);
			fi.draw(g2);
		}
		g2.dispose();
		
	}
}
