package game;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * Holds either a vertex or a floating image, chosen by v: when v is true only vertex is set,
 * otherwise only floatingImage. Drawing, saving and getCenter each branch on that flag.
 */
public class FloatingObject implements Serializable{
    public boolean v;
    public Vertex vertex;
    public FloatingImage floatingImage;
    static final long serialVersionUID = 46L;
    public FloatingObject(FloatingObject fO,Point2D center){
        this.v=fO.v;
        if(v){
            vertex = new Vertex(fO.vertex,center);
        }else{
            floatingImage = new FloatingImage(fO.floatingImage,center);
        }
    }
    public FloatingObject(FloatingObject fO){
        this.v=fO.v;
        if(v){
            vertex = new Vertex(fO.vertex);
        }else{
            floatingImage = new FloatingImage(fO.floatingImage);
        }
    }
    public FloatingObject(String imagePath,Point2D point){
        v=false;
        floatingImage = new FloatingImage(imagePath,point);
    }
    public FloatingObject(Vertex vertex,Point2D center){
        this.v=true;
        this.vertex = new Vertex(vertex);
        // The vertex is copied, but its origin is set to the given point itself, not to a copy.
        this.vertex.origin=center;

    }
    public FloatingObject(FloatingImage fC,Point2D center){
        this.v=false;
        this.floatingImage = new FloatingImage(fC);
        // Replaces the centre copied from fC with the given point, stored by reference.
        this.floatingImage.center=center;
    }
    public void draw(Graphics2D g,boolean filled){
        draw(g,filled,false);
    }
    public void draw(Graphics2D g,boolean filled,boolean dashed){
        if(v){
            vertex.draw(g,filled,dashed);
        }else{
            floatingImage.draw(g,dashed);
        }
    }
    public String toFile(){
        if(v){
            return vertex.toFile();
        }else{
            return floatingImage.toFile();
        }
    }
    public Point2D getCenter(){
        // Returns the stored point itself, so changing it moves the object.
        if(v)return vertex.origin;
        else return floatingImage.center;
    }
}
