package ui;

import game.Point2D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Toast displays a pop-up alert box at the top right of the given Pane
 */
class Toast extends JDialog{
	
	static final long serialVersionUID = 9L;
	int hei;
	int wid;
	
	//translucencySupported shows whether or not this platform supports a pop-up box with an opacity less than 1
	boolean  translucencySupported;
	//Our text
	JLabel  text;
	//drawPanel is the Pane where the test will be rendered initially
	JPanel drawPanel;
	//center represents the position that we we will scales towards
	Point2D center;
	//scale is our current scaling factor
	double scale;
	//scaleStep represents the speed here at which the scaling is done. It is multiplied by the current scaling factor to get new scaling factor
	double scaleStep = 1.0;
	//Initially we set the scale to 1.0, after 2000 milliseconds we start a timer of Timer(1, TimerListener()) to decrease the scaleStep by 0.01, then set scale = (scale * scaleStep) and call setScale(scale)
	
	Toast (String txt, Pane drawPanel){
		this.drawPanel = drawPanel;
		setUndecorated(true);
		setAlwaysOnTop(true);
		setType(Window.Type.POPUP);
		
		text = new JLabel(txt, JLabel.CENTER);
		text.setSize(text.getPreferredSize());
		wid = text.getPreferredSize().width;
		hei = text.getPreferredSize().height;

		InfoPanel toastPanel = new InfoPanel();
		toastPanel.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent me) { dispose(); }

            @Override
            public void mousePressed(MouseEvent me) {}

            @Override
            public void mouseReleased(MouseEvent me) {}

            @Override
            public void mouseEntered(MouseEvent me) {}

            @Override
            public void mouseExited(MouseEvent me) {}
        } );
		
		this.add(toastPanel);
		
		//Where it should be located
		Point pt = new Point(drawPanel.getWidth()-20-wid, 0);
		SwingUtilities.convertPointToScreen(pt, drawPanel);
		Point panelOnScreen = drawPanel.getLocationOnScreen();
		// x is recomputed from the panel's screen origin. It matches the conversion above, and the
		// converted y is kept.
		pt.x = drawPanel.getWidth()-20-wid + panelOnScreen.x;
		// Center of the toast: half the text size plus 20 down from the top point. Later scaling
		// shrinks the toast toward this point.
		center = new Point2D(pt.x + wid/2, pt.y + hei/2 + 20);
		setScale(1.0);
	}
	
	
	//Sets the toast to the correct position based on current center and scaling factor
	void setPosition(){

		// 20 pixels of padding, 10 each side, which is the margin InfoPanel translates by.
		double w = wid+20;
		double h = hei+20;
		double scaledWidth = w*scale;
		double scaledHeight = h*scale;

		setLocation((int) Math.round(center.x - scaledWidth/2), (int) Math.round(center.y - scaledHeight/2));
		
	}
	
	
	void setScale(double scaleIn){

		scale = scaleIn;
		// The window is resized with the scale, e.g. 100x20 text at scale 0.5 gives 60x20.
		setSize((int) Math.round((wid + 20)*scale), (int) Math.round((hei + 20)*scale));
		setPosition();
		this.revalidate();
		this.repaint();
		
	}
	
	private class TimerListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			// Each tick lowers the factor itself, so scale is multiplied by 0.99, 0.98, and so on.
			// It hits zero after about 100 ticks and the toast is hidden.
			scaleStep = scaleStep - 0.01;
			
			if (scaleStep <= 0){
				dispose();
				return;
			}
			
			setScale(scale*scaleStep);
			// A new one-shot 1 ms timer is chained per tick instead of a repeating timer; each
			// step schedules the next.
			Timer timer = new Timer(1, new TimerListener());
			timer.setRepeats(false);
			timer.start();
			
			
			}
	}
	
	void showtoast(){
		
	
		try {

			setVisible(true);
			//Since toast window is always-on-top, we will use this to avoid "stealing" focus
			setFocusableWindowState(false);
			//Give focus back to the panel beneath the toast
			drawPanel.getParent().requestFocusInWindow();
			
			ActionListener action = new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    Timer timer = new Timer(1, new TimerListener());
                    timer.setRepeats(false);
                    timer.start();
                }
            };
            
			//Starting timer before scaling
            Timer timer = new Timer(2000, action);
            timer.setRepeats(false);
            timer.start();
			
		}
	
		catch (Exception ex)
		{
				ex.printStackTrace();
		}

	}
	
	//Custom JPanel to show the text
	//------------- Subclass ------------- //
	/**
	 * Draws the text of the toast at the current scaling factor
	 */
	class InfoPanel extends JPanel {
		static final long serialVersionUID = 10L;

		public void paintComponent(Graphics g){
			Graphics2D g2 = (Graphics2D) g.create();
			
			// Text is drawn scaled, so its contents shrink together with the window.
			g2.scale(scale, scale);
			
			g2.translate(10, 10); //Leave a 10 pixel margin around the text
			text.paint(g2);
			g2.translate(-10, -10);
			
			g2.scale(1/scale, 1/scale);
			g2.dispose();
		}
		
	}
	//------------- End subclass ------------- //
}
