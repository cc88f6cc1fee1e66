package game;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;

/**
 * A gap on a path, stored as its centre (partOfPath) and its full length, so it spans
 * partOfPath-length/2 to partOfPath+length/2.
 */
public class Blank implements Serializable{
    static final long serialVersionUID=4134L;
    private double length;
    private double partOfPath;
    public Blank(){
        length=0.1;
        partOfPath=0.5;
    }
    public Blank(Blank a){
        this.length=a.length;
        this.partOfPath=a.partOfPath;
    }
    public Blank(double length,double partOfPath){
        this.length=length;
        this.partOfPath=partOfPath;
    }

    public double getLength(){
        return length;
    }
    public void setLength(double length){
        this.length=length;
    }
    public void addLength(double delta){
        this.length+=delta;
    }
    public double getPartOfPath(){
        return partOfPath;
    }
    public void setPartOfPath(double partOfPath){
        this.partOfPath=partOfPath;
    }
    public void addPartOfPath(double delta){
        this.partOfPath+=delta;
    }
    /**
     * Overloads rather than overrides Object.equals, so collections and equals(Object) callers
     * still compare by identity.
     */
    public boolean equals(Blank a){
        if(this.length!=a.length)return false;
        if(this.partOfPath!=a.partOfPath)return false;
        return true;
    }
    /**
     * Merges this blank with b if their ranges overlap.
     * @param b the blank to combine with
     * @return whether the blanks could be combined, and the combined blank
     */
    public Map.Entry<Boolean, Blank> combine(Blank b){
        // Identical blanks are combinable; a copy is returned so the caller never shares this
        // instance.
        if(this.equals(b))return new AbstractMap.SimpleEntry<>(true,new Blank(this));
        double thisFrom,thisTo,bFrom,bTo,curTo,curFrom;
        thisFrom = this.partOfPath-this.length/2;
        thisTo = this.partOfPath+this.length/2;
        bFrom = b.partOfPath-b.length/2;
        bTo = b.partOfPath+b.length/2;
        curFrom=thisFrom;
        curTo = thisTo;
        boolean combinable=false;
        // Branch order matters: containment is tested before partial overlap, since the overlap
        // tests would otherwise keep only one end. Touching ranges (thisTo equal to bFrom) count
        // as combinable.
        if(thisFrom<=bFrom&& thisTo>=bTo){
            combinable=true;
        }else if(thisFrom>=bFrom&& thisTo<=bTo){//also covers edge cases
            combinable=true;
            curFrom=bFrom;
            curTo=bTo;
        }else if(thisFrom<=bFrom && thisTo>=bFrom){
            combinable=true;
            curTo=bTo;
        }else if(bFrom <= thisFrom && bTo >= thisFrom){
            combinable=true;
            curFrom=bFrom;
        }
        // Built even when not combinable; then it is a copy of this blank's range, e.g. centre 0.5
        // and length 0.1 give 0.45 to 0.55 again.
        Blank c = new Blank();
        c.partOfPath = (curFrom+curTo)/2;
        c.length = curTo-curFrom;
        return new AbstractMap.SimpleEntry<Boolean,Blank>(combinable,c);
    }
    /**
     * Checks if "this" begins before b
     * @param b the blank to compare with
     * @return true if this blank starts first
     */
    public boolean startsBefore(Blank b){
        // Compares start points only, so two blanks with equal starts give false both ways.
        return this.partOfPath-this.length/2<b.partOfPath-b.length/2;
    }
}
