/*
 * Base class for a diagram particle tied to one drawn line. It holds the line and a momentum that
 * stays unset until a setter is called, and it reads the label and identifier from the line's
 * configuration; subclasses supply the index groups at each end.
 */
package amplitude;

import game.FeynLine;

import java.util.List;

public abstract class FeynmanParticle implements FeynmanRule {

    private ParticleMomentum momentum;
    private final FeynLine line;

    protected FeynmanParticle(FeynLine f) {
        line = f;
    }

    public void setMomentum(String m) {
        momentum = new ParticleMomentum(m);
    }

    public void setMomentum(String m, int c) {
        momentum = new ParticleMomentum(m, c);
    }

    public void setMomentum(ParticleMomentum m) {
        momentum = m;
    }

    public ParticleMomentum getMomentum() {
        return momentum;
    }

    public String getLabel() {
        return line.lineConfig.description;
    }

    /**
     * When massless is true this returns the key of the identifier pair, otherwise its value.
     */
    public String getIdentifier(boolean massless) {
        return massless ? line.lineConfig.identifier.getKey() : line.lineConfig.identifier.getValue();
    }

    public FeynLine getLine() {
        return line;
    }

    public abstract List<List<Index>> getStartIndices();

    public abstract List<List<Index>> getEndIndices();
}
