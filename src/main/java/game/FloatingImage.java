package game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

import ui.Pane;

/**
 * Places one picture on the canvas: a raster image known by its number in Filling's cache, or a
 * vector pattern known by its ".fx" name, with a centre, scale, rotation in degrees and an
 * optional label. initPresets reads presets from a text file, parsing each pipe-delimited line
 * with toConf, and toFile writes an image back in that form. draw renders the picture rotated
 * about its centre, then the label with its own offset, scale and rotation. The static ...Def
 * fields hold label layout defaults that setDefault writes and two constructors read.
 */
public class FloatingImage implements Serializable{
    public static int latexSize = 20;
    /**
     * Key order matters: a field given without a key is read as the key at its position, so
     * "2;a.png" means scale 2 and imagepath a.png.
     */
    private static final List<String> mapKeys = Arrays.asList("scale","imagepath","rotation","fxpath","label");
    public static ArrayList<FloatingImage> fIPresets = new ArrayList<>();
    public static Boolean showDescDef = false;
    public static int descPosXDef = 0;
    public static double descPosYDef = 20;
    public static double rotDescDef = 0;
    public static double descScaleDef = 1;
    /**
     * Constructors that take a point store it without copying, so translate also moves the
     * caller's point.
     */
    public Point2D center;
    public float scale;
    public float rotation;
    public int imageNumber;
    public String name;
    public String description;
    public boolean showDesc;
    public int descPosX;
    public double descPosY;
    public double rotDesc;
    public double descScale;
    static final long serialVersionUID = 47L;
    public boolean multiEdit = false;
    /**
     * Copies every field except multiEdit and uses the given centre as it is.
     */
    public FloatingImage(FloatingImage fC,Point2D center){
        this.center=center;
        this.scale=fC.scale;
        this.rotation=fC.rotation;
        this.imageNumber=fC.imageNumber;
        this.name=fC.name;
        this.description = fC.description;
        this.showDesc = fC.showDesc;
        this.descPosX = fC.descPosX;
        this.rotDesc = fC.rotDesc;
        this.descScale = fC.descScale;
        this.descPosY = fC.descPosY;
    }
    public FloatingImage(){
        this.scale=1;
        this.rotation=0;
        this.showDesc = showDescDef;
        this.descPosX = descPosXDef;
        this.rotDesc = rotDescDef;
        this.descScale = descScaleDef;
        this.descPosY = descPosYDef;
    }
    public FloatingImage(FloatingImage fC){
        try{
            // If copying throws NullPointerException, the source's centre reference is reused
            // instead.
            this.center=new Point2D(fC.center);
        }catch(NullPointerException e){
            this.center=fC.center;
        }
        this.scale=fC.scale;
        this.rotation=fC.rotation;
        this.imageNumber=fC.imageNumber;
        this.name=fC.name;
        this.description = fC.description;
        this.showDesc = fC.showDesc;
        this.descPosX = fC.descPosX;
        this.rotDesc = fC.rotDesc;
        this.descScale = fC.descScale;
        this.descPosY = fC.descPosY;
    }
    public FloatingImage(String imagePath){
        this.scale=1;
        this.rotation=0;
        // A path ending in ".fx" registers a vector pattern and any other path a raster image.
        // Label fields keep Java defaults here (showDesc false, descScale 0), so no label is drawn
        // until they are set.
        if(!imagePath.endsWith(".fx"))imageNumber=Filling.getImageNumber(imagePath);
        if(imagePath.endsWith(".fx"))name=Filling.addPattern(imagePath);
    }
    public FloatingImage(String imagePath,Point2D point){
        this.center=point;
        this.scale=1;
        this.rotation=0;
        this.showDesc = showDescDef;
        this.descPosX = descPosXDef;
        this.rotDesc = rotDescDef;
        this.descScale = descScaleDef;
        this.descPosY = descPosYDef;
        if(!imagePath.endsWith(".fx"))imageNumber=Filling.getImageNumber(imagePath);
        if(imagePath.endsWith(".fx"))name=Filling.addPattern(imagePath);
    }
    /**
     * Fields without "=" or "-" are read by position; named ones are looked up by key, case and
     * underscores ignored. A field with "=" is split at its first "=", so values keep their "-".
     * An unknown key gives index -1, which matches no case and is skipped. At most mapKeys.size()
     * fields are read.
     */
    public static FloatingImage toConf(String[] strings) throws Exception{
        FloatingImage element = new FloatingImage();
        for(int j = 0;j<Math.min(strings.length,mapKeys.size());j++){
            int index = j;
            String read = strings[j];
            if((strings[j].contains("=")||strings[j].contains("-"))){
                // Without "=", the field is split on runs of '=', '(', '-' and ')', so "scale-2"
                // gives key "scale" and value "2".
                String[] parts = strings[j].contains("=") ? strings[j].split("=", 2) : strings[j].split("[=(\\-)]+");
                parts[0] = parts[0].replaceAll("_","");
                // Underscores are removed and the key lowercased, so "image_Path" becomes
                // "imagepath", index 1.
                index = mapKeys.indexOf(parts[0].toLowerCase());
                read = parts[1];
            }
            if(index>=mapKeys.size()){
                throw new Exception("Unrecognized additional parameter: "+strings[j]+"\n" +
                        "Available params are "+mapKeys);
            }
            switch (index){//In order as given in mapKeys
                case 0://scale
                    element.scale = Float.parseFloat(read);
                    break;
                case 1://image Path
                    element.imageNumber = Filling.getImageNumber(read);
                    break;
                case 2://rotation
                    element.rotation = Float.parseFloat(read);
                    break;
                case 3://fx-patterns
                    element.name = Filling.addPattern(read);
                    break;
                case 4://label
                    // Reverses the "#" escaping done in toFile, so "Chashpound" reads back as
                    // "C#".
                    element.description=read.replaceAll("hashpound","#");
                    break;
            }
        }
        return element;
    }
    public static void initPresets(String path){
        File file = new File(path);
        // An unreadable file leaves the current presets untouched; a readable one replaces them.
        if(!file.canRead()) return;
        fIPresets.clear();
        try(BufferedReader reader = new BufferedReader(new FileReader(file))){
            String line;
            ArrayList<String[]> lines = new ArrayList<String[]>();
            while ((line = reader.readLine()) != null) {
                // Only lines whose non-whitespace text starts and ends with "|" count. All
                // whitespace is removed before splitting on ';' or ',', so "| scale = 2, imagePath
                // = a.png |" gives "scale=2" and "imagePath=a.png", and spaces inside labels are
                // lost.
                if(line.replaceAll("\\s","").startsWith("|")&&line.replaceAll("\\s","").endsWith("|")){
                    line=line.replaceAll("\\s","");
                    line=line.substring(line.indexOf("|")+1,line.lastIndexOf("|"));
                    lines.add(line.split("[;,]"));
                }
            }
            if(lines.size()==0)return;
            System.out.println("Found "+lines.size()+" image definitions");
            for(String[] s:lines) {
                fIPresets.add(FloatingImage.toConf(s));
            }
        }catch(Exception e){
            // A failing line stops parsing; presets built from earlier lines stay in the list.
            System.out.println("Exception in image parsing: "+e.getMessage());
        }
    }
    public static void delete(int j){
        // Removes by list index; an index outside the list throws.
        fIPresets.remove(j);
    }
    public void draw(Graphics2D g){
        draw(g,false);
    }
    public void setDefault(){
        // Copies this image's label layout into the shared defaults that later instances from the
        // no-argument and path-and-point constructors start with.
        showDescDef = showDesc;
        descPosXDef=descPosX;
        rotDescDef = rotDesc;
        descScaleDef = descScale;
        descPosYDef = descPosY;
    }
    public Point2D getLabelPosition(){
        return new Point2D(center.x+descPosX,center.y+descPosY);
    }
    public void draw(Graphics2D g,boolean dashed){
        if(scale==0)return;
        Stroke s = g.getStroke();
        Color c = g.getColor();
        AffineTransform initial = g.getTransform();
        // Rotation is stored in degrees and applied about the centre; 90 becomes π/2 radians.
        g.transform(AffineTransform.getRotateInstance(rotation/180.0F*Math.PI,center.x,center.y));
        if(name!=null){
            try{
                // strokeSize is set to -1 on the cached graphic before drawing. If the lookup
                // yields null, the name is registered again through addPattern and the draw is
                // retried once; a second failure draws nothing.
                Filling.getJavaVectorGraphic(name).strokeSize=-1;
                Filling.getJavaVectorGraphic(name).draw(g,scale,center,dashed);
            }catch(NullPointerException e){
                name = Filling.addPattern(name);
                try{
                    Filling.getJavaVectorGraphic(name).strokeSize=-1;
                    Filling.getJavaVectorGraphic(name).draw(g,scale,center,dashed);
                }catch(NullPointerException e1){
                }
            }
        }else {
            Rectangle r = g.getClipBounds();
            try{
                // A number with no loaded picture makes get return null; the resulting
                // NullPointerException is caught and nothing is drawn.
                BufferedImage bI = Filling.imageNumberToImage.get(imageNumber);
                double width = bI.getWidth();
                double height = bI.getHeight();
                if(dashed){
                    // A dashed draw shows only a 20-pixel circle around the centre, intersected
                    // with the previous clip bounds, which are restored afterwards.
                    g.setClip(new Ellipse2D.Float((float)center.x-10, (float)center.y-10, 20, 20));
                    g.clipRect(r.x,r.y,r.width,r.height);
                }
                // The image is scaled and centred on the centre point: a 100×50 image at scale 2
                // centred on (300, 200) is drawn at (200, 150) with size 200×100.
                g.drawImage(bI,
                        (int)Math.round(center.x-width/2*scale),(int)Math.round(center.y-height/2*scale),
                        (int) Math.round(width*scale), (int) Math.round(height*scale), null);
            }catch(NullPointerException e){
            }
            if(dashed)g.setClip(r);
        }
        // Graphics state is restored before the label, so the label is not turned with the image.
        g.setTransform(initial);
        g.setStroke(s);
        g.setColor(c);
        // Needs the global Pane.drawLabel flag, a non-dashed draw, showDesc, a non-empty
        // description and a non-zero descScale, which is later divided by.
        if(Pane.drawLabel&&!dashed&&showDesc&&description!=null&&!description.equals("")&& descScale !=0){
            if(description.contains("<html>")){
                JLabel label = new JLabel(description, SwingConstants.CENTER);
                label.setForeground(Color.BLACK);
                label.setSize(label.getPreferredSize());

                // rotDesc is used directly in radians, unlike rotation. Half the rotated and
                // scaled extent is subtracted so the label box is centred on the centre plus
                // (descPosX, descPosY).
                double rotatedWidth = label.getPreferredSize().width*Math.cos(rotDesc)+label.getPreferredSize().height*Math.sin(rotDesc);
                double scaledHeight = (-label.getPreferredSize().width*Math.sin(rotDesc)+label.getPreferredSize().height*Math.cos(rotDesc))* descScale;
                double scaledWidth = rotatedWidth* descScale;
                Point2D position = new Point2D((center.x+descPosX)-scaledWidth/2,(center.y+descPosY)-scaledHeight/2);
                // Translate, scale and rotate are undone in reverse order afterwards, returning
                // the transform to its state before the label.
                g.translate(position.x, position.y);
                g.scale(descScale, descScale);
                g.rotate(-rotDesc);
                label.paint(g);
                g.rotate(rotDesc);
                g.scale(1/ descScale,1/ descScale);
                g.translate(-position.x, -position.y);
            }else{

                // Descriptions without "<html>" are rendered as LaTeX by jlatexmath at the shared
                // latexSize, then placed with the same arithmetic as the HTML case.
                TeXIcon label = new TeXFormula(description).createTeXIcon(TeXConstants.STYLE_DISPLAY, latexSize);
                label.setForeground(Color.BLACK);

                double rotatedWidth = label.getIconWidth() *Math.cos(rotDesc)+label.getIconHeight() *Math.sin(rotDesc);
                double scaledHeight = (-label.getIconWidth()*Math.sin(rotDesc)+label.getIconHeight() *Math.cos(rotDesc))* descScale;
                double scaledWidth = rotatedWidth* descScale;
                Point2D position = new Point2D((center.x+descPosX)-scaledWidth/2,(center.y+descPosY)-scaledHeight/2);
                g.translate(position.x, position.y);
                g.scale(descScale, descScale);
                g.rotate(-rotDesc);
                label.paintIcon(new JPanel(), g, 0, 0);
                g.rotate(rotDesc);
                g.scale(1/ descScale,1/ descScale);
                g.translate(-position.x, -position.y);
            }
        }
    }
    public String toFile(){
        // "#" is escaped as "hashpound", which toConf reverses; the result has the pipe-delimited
        // form initPresets reads.
        String label = description == null ? "" : ", label = " +description.replaceAll("#","hashpound");
        if(name!=null){
            return "|" +
                    "scale = " +scale+
                    ", fxPath = " +name+
                    ", rotation = " +rotation+
                    label+
                    "|";
        }else {
            try{
                String fileName = "";
                // Finds the path by reverse lookup of the number; if no path matches, imagePath is
                // written empty.
                for(String path:Filling.pathToImageNumber.keySet()){
                    if(this.imageNumber==Filling.pathToImageNumber.get(path)){
                        fileName=path;
                        break;
                    }
                }
                return "|" +
                        "scale = " +scale+
                        ", imagePath = " +fileName+
                        ", rotation = " +rotation+
                        label+
                        "|";
            } catch (Exception e) {
                System.err.println("Path of Image could not be found");
                return "";
            }
        }
    }
    public void turnTo(FloatingImage fC){
        // Copies only the picture, scale and rotation; centre and label settings stay as they are.
        this.scale=fC.scale;
        this.rotation=fC.rotation;
        this.imageNumber=fC.imageNumber;
        this.name=fC.name;
    }
    public void translate(Point2D dCenter){
        center.x+=dCenter.x;
        center.y+=dCenter.y;
    }
    public boolean equals(Object p){
        if(this == p)return true;
        if(p == null)return false;
        if(getClass() != p.getClass())return false;
        FloatingImage a = (FloatingImage) p;
        // Centre and label are ignored: images are equal when scale and rotation match and they
        // share a pattern name, or both lack a name and share an image number.
        if(this.scale!=a.scale)return false;
        if(this.rotation!=a.rotation)return false;
        if((this.name!=null)&&(a.name!=null)){
            return a.name.equals(this.name);
        }
        if((this.name==null)&&(a.name==null)){
            // Images without pattern names compare by their image number.
            return this.imageNumber==a.imageNumber;
        }
        return false;
    }
}
