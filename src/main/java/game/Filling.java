/*
 * Describes how a shape is filled: a solid colour, or an image referred to by a number when
 * graphic is true. Static maps shared by all instances cache loaded images by number, map image
 * paths to those numbers and cache vector patterns by ".fx" name. getImageNumber and addPattern
 * fill these caches, and FloatingImage reads them when drawing.
 */
package game;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javafx.JavaFXToJavaVectorGraphic;

import javax.imageio.ImageIO;

public class Filling implements Serializable{

    public static HashMap<Integer,BufferedImage> imageNumberToImage=new HashMap<>();
    public static HashMap<String,Integer> pathToImageNumber = new HashMap<>();
    public static HashMap<String,JavaVectorGraphic> nameToJVG = new HashMap<>();
    public static int newImageNumber=0;
    public Color color=Color.BLACK;
    public Boolean graphic;
    public int imageNumber;
    public String name;
    public double scale;
    static final long serialVersionUID=44L;
    /**
     * Returns imageNumber from imageNumberToImage and loads image if necessary
     * @param  s path of image
     * @return int corresponding to the image
     */
    public static int getImageNumber(String s){
        int number = 0;
        // Paths with other extensions, or images that cannot be read, still get a number but no
        // image, so lookups in imageNumberToImage for that number return null.
        if(!pathToImageNumber.containsKey(s)){
            try{
                // The extension test is case-insensitive and needs no dot, so "PHOTO.PNG" is read
                // here.
                if(s.toLowerCase().endsWith("jpg")||s.toLowerCase().endsWith("png")||
                        s.toLowerCase().endsWith("gif")||s.toLowerCase().endsWith("bmp")||
                        s.toLowerCase().endsWith("jpeg"))imageNumberToImage.put(newImageNumber,ImageIO.read(new File(s)));
            }catch(IOException e){
                e.printStackTrace();
            }
            // The number is registered even when reading failed, so a later call for the same path
            // returns it without retrying the read. Example: "a.png" first returns 0, "b.png" then
            // returns 1, and "a.png" again returns 0.
            pathToImageNumber.put(s,newImageNumber);
            number = newImageNumber;
            newImageNumber++;
        }else{
            number = pathToImageNumber.get(s);
        }
        return number;
    }
    public static String addPattern(String s){
        // Names are normalised to end in ".fx" so "leaf" and "leaf.fx" share one cache entry;
        // callers should keep the returned name for later lookups.
        if(!s.endsWith(".fx")){
            s = s+".fx";
        }
        if(JavaFXToJavaVectorGraphic.patternsIn.contains(s)){
            try{
                nameToJVG.put(s,JavaFXToJavaVectorGraphic.getJavaVectorGraphic(s));
            }catch (Exception e){}
        }else if(!JavaFXToJavaVectorGraphic.patternsOut.contains(s)){
            // A name in neither patternsIn nor patternsOut is passed to addPath before loading,
            // while a name in patternsOut is returned without loading. Load failures are ignored
            // and leave no cache entry.
            JavaFXToJavaVectorGraphic.addPath(s);
            try{
                nameToJVG.put(s,JavaFXToJavaVectorGraphic.getJavaVectorGraphic(s));
            }catch(Exception e){}
        }
        return s;

    }
    public static JavaVectorGraphic getJavaVectorGraphic(String s){
        JavaVectorGraphic graphic = nameToJVG.get(s);
        if(graphic==null){
            // not cached yet, load and remember it
            try{
                // If loading throws, the exception is swallowed, null is returned and nothing is
                // cached, so the next call tries again.
                graphic = JavaFXToJavaVectorGraphic.getJavaVectorGraphic(s);
                nameToJVG.put(s,graphic);
            }catch (Exception e){}
        }
        return graphic;
    }
    public boolean equals(Object p){
        if(this == p)return true;
        if(p == null)return false;
        if(getClass() != p.getClass())return false;
        Filling a = (Filling) p;
        if((this.name!=null) && (a.name!=null)){
            if(!this.name.equals(a.name))return false;
        }else{
            // Reached when at least one name is null; the fillings can then only be equal if both
            // names are null.
            if((!(a.name==this.name))||(this.name!=null))return false;
        }
        if(this.graphic && a.graphic){
            if(this.imageNumber!=a.imageNumber)return false;
        }else if(!this.graphic && !a.graphic){

        }else{
            return false;
        }
        if(!this.color.equals(a.color))return false;
        return true;
    }
    public Filling(Filling p){
        this.graphic=p.graphic;
        this.scale=p.scale;
        if(graphic){
            this.imageNumber = p.imageNumber;
        }else{
            // A graphic copy keeps the default black colour, which equals also compares.
            this.color=p.color;
        }
        if(p.name!=null){
            this.name = p.name;
        }
    }
    public Filling(Color c){
        this.color=c;
        graphic=false;
        this.scale=1;
    }
    public Filling(){
        this.color=Color.BLACK;
        graphic=false;
        this.scale=1;
    }
    public Filling(String s){
        this.scale=1;
        graphic=true;
        imageNumber=getImageNumber(s);
    }
}
