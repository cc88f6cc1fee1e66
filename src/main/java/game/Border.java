/*
 * Describes how an outline is stroked: colour, whether it is dashed, dash length, line width and a
 * dash offset. Equality and hashing both use colour, dashed flag, dash length and stroke, so two
 * borders that differ only in dashOffset are equal and hash alike.
 */
package game;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

public class Border implements Serializable{
    public Color color=Color.BLACK;
    public boolean dashed;
    public float dashLength;
    public float stroke;
    public float dashOffset;
    static final long serialVersionUID=45L;
    public Border(Border p){
        // Rebuilding the colour from red, green and blue gives an opaque copy, so any alpha of the
        // source is dropped, and dashOffset is reset to 0 rather than copied.
        color=new Color(p.color.getRed(),p.color.getGreen(),p.color.getBlue());
        dashed=p.dashed;
        dashLength=p.dashLength;
        stroke=p.stroke;
        dashOffset=0;
    }
    public Border(Color c){
        this.color=c;
        dashed=false;
        dashLength=0;
        stroke=1;
        dashOffset=0;
    }
    public Border(){
        color=Color.BLACK;
        dashed=false;
        dashLength=5;
        stroke=1;
        dashOffset=0;
    }
    public Border(Color c,boolean d,float l,float s){
        color=c;
        dashed=d;
        dashLength=l;
        stroke=s;
        dashOffset=0;
    }
    public boolean equals(Object p){
        if(this == p)return true;
        if(p == null)return false;
        if(getClass() != p.getClass())return false;
        Border a = (Border) p;
        if(this.dashed!=a.dashed)return false;
        if(this.dashLength!=a.dashLength)return false;
        if(this.stroke!=a.stroke)return false;
        if(!this.color.equals(a.color))return false;
        return true;
    }
    public int hashCode(){
        return Objects.hash(color,dashed,dashLength,stroke);
    }
}
