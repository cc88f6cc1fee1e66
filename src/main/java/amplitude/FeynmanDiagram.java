/*
 * Turns a graph of drawn lines into an ordered list of Feynman rules and a LaTeX amplitude. The
 * constructor builds a directed graph of every line and a second graph of only the anticommuting
 * lines, then takes a fundamental cycle basis of each. Rule generation walks the points
 * depth-first, converts each line once into an external particle or a propagator, and creates a
 * vertex at each inner point. Momenta are then set on the externals and on one line per loop, and
 * the remaining lines get theirs by conservation. parseAmplitude and distributeMomenta read the
 * results of this whole chain.
 */
package amplitude;

import game.FeynLine;
import game.LineConfig;
import game.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.alg.cycle.QueueBFSFundamentalCycleBasis;
import org.jgrapht.graph.DirectedPseudograph;
import org.jgrapht.traverse.DepthFirstIterator;
import org.scilab.forge.jlatexmath.ParseException;

/**
 * FeynmanDiagram represents a single feynman diagram.
 * It offers a parseAmplitude() function that parses this diagram and generates a LaTeX formula.
 * The parsing is done by generating Feynmanrules that are iteratively converted into FeynmanRule sub-classes.
 */
public class FeynmanDiagram {
    private final Graph<Point2D, FeynLine> diagram;
    /**
     * Holds only the lines that the templates mark as anticommuting; its cycle count sets the
     * overall sign in parseAmplitude.
     */
    private final Graph<Point2D, FeynLine> acDiagram;
    /**
     * loops sets the number of loop integrals and supplies one line per cycle for a k momentum;
     * acLoops only counts sign factors.
     */
    private final Set<List<FeynLine>> loops, acLoops;
    /**
     * Filled through computeIfAbsent, so a line shared by two vertices maps to the same particle
     * object at both.
     */
    private final Map<FeynLine, FeynmanParticle> particles;
    /**
     * Insertion order is the order of factors in the amplitude: incoming externals, then vertices
     * and propagators, then outgoing externals.
     */
    private final Set<FeynmanRule> feynmanRules;

    /**
     * Constructs a new FeynmanDiagram.
     *
     * @param edges List of edges of this new FeynmanDiagram.
     */
    public FeynmanDiagram(List<FeynLine> edges) {
        diagram = new DirectedPseudograph<>(FeynLine.class);

        acDiagram = new DirectedPseudograph<>(FeynLine.class);

        for (FeynLine l : edges) {
            diagram.addVertex(l.getStart());
            diagram.addVertex(l.getEnd());
            diagram.addEdge(l.getStart(), l.getEnd(), l);

            if (LineConfig.feynmanRuleTemplates.isAnticommuting(l.lineConfig.identifier)) {
                acDiagram.addVertex(l.getStart());
                acDiagram.addVertex(l.getEnd());
                acDiagram.addEdge(l.getStart(), l.getEnd(), l);
            }
        }

        loops = new QueueBFSFundamentalCycleBasis<>(diagram).getCycleBasis().getCycles();
        acLoops = new QueueBFSFundamentalCycleBasis<>(acDiagram).getCycleBasis().getCycles();

        particles = new HashMap<>();
        feynmanRules = new LinkedHashSet<>();

        generateFeynmanRules();
    }

    private FeynmanParticle convertLineToParticle(FeynLine f) {
        Point2D start = f.getStart();
        Point2D end = f.getEnd();

        FeynmanParticle p;

        // A line is external when exactly one end has degree one. A free start lying left of the
        // inner end gives an incoming particle; a free start lying right of it gives an outgoing
        // antiparticle.
        if (diagram.degreeOf(start) == 1 && diagram.degreeOf(end) > 1) {
            if (start.isLeftOf(end)) {
                p = new ExternalParticle(f, ExternalParticle.Type.INCOMING_PARTICLE);
            } else {
                p = new ExternalParticle(f, ExternalParticle.Type.OUTGOING_ANTIPARTICLE);
            }
        } else if (diagram.degreeOf(start) > 1 && diagram.degreeOf(end) == 1) {
            if (start.isLeftOf(end)) {
                p = new ExternalParticle(f, ExternalParticle.Type.OUTGOING_PARTICLE);
            } else {
                p = new ExternalParticle(f, ExternalParticle.Type.INCOMING_ANTIPARTICLE);
            }
        } else {
            p = new FeynmanPropagator(f);
        }

        return p;
    }

    /**
     * Generates a list of FeynmanRules for this Feynman diagram.
     * While doing that, ExternalParticle, FeynmanPropagator and FeynmanVertex instances will be instantiated.
     */
    private void generateFeynmanRules() {

        // The resets come first because the ExternalParticle constructors below create Index
        // objects.
        Index.resetCounter();
        FeynmanVertex.resetCounter();

        // A lone line between two distinct points has both ends of degree one. It therefore
        // becomes a propagator with momentum p and is the whole amplitude.
        if (diagram.edgeSet().size() == 1) {
            FeynLine e = diagram.edgeSet().iterator().next();
            FeynmanParticle p = convertLineToParticle(e);
            p.setMomentum("p");
            particles.put(e, p);
            feynmanRules.add(p);
            return;
        }

        Set<FeynmanRule> propagators = new LinkedHashSet<>();
        Set<FeynmanRule> vertices = new LinkedHashSet<>();
        Set<ExternalParticle> inExternals = new LinkedHashSet<>();
        Set<ExternalParticle> outExternals = new LinkedHashSet<>();

        // The depth-first order over points fixes the order in which vertices and propagators
        // enter the rules.
        Iterator<Point2D> it = new DepthFirstIterator<>(diagram);

        while (it.hasNext()) {
            Point2D c = it.next();

            if (diagram.degreeOf(c) > 1) {
                Set<FeynmanParticle> incoming = new HashSet<>();
                Set<FeynmanParticle> outgoing = new HashSet<>();

                for (FeynLine e : diagram.incomingEdgesOf(c)) {
                    FeynmanParticle p = particles.computeIfAbsent(e, this::convertLineToParticle);

                    incoming.add(p);
                    // incoming propagators precede the vertex, outgoing ones follow it
                    if (p instanceof FeynmanPropagator) vertices.add(p);
                    else if (p instanceof ExternalParticle ep) {
                        if (ep.isIncoming()) inExternals.add(ep);
                        if (ep.isOutgoing()) outExternals.add(ep);
                    }
                }

                for (FeynLine e : diagram.outgoingEdgesOf(c)) {
                    FeynmanParticle p = particles.computeIfAbsent(e, this::convertLineToParticle);

                    outgoing.add(p);
                    // Outgoing propagators collect here and are appended after the vertex. The
                    // LinkedHashSet keeps the first position of any entry already listed, so
                    // re-adding the accumulated set only appends new ones.
                    if (p instanceof FeynmanPropagator) propagators.add(p);
                    else if (p instanceof ExternalParticle ep) {
                        if (ep.isIncoming()) inExternals.add(ep);
                        if (ep.isOutgoing()) outExternals.add(ep);
                    }
                }

                vertices.add(new FeynmanVertex(incoming, outgoing));
                vertices.addAll(propagators);
            }
        }

        // This runs only after every line has been converted, because conservation reads the
        // momenta of all lines at a point.
        momentumAssignment(inExternals, outExternals);

        feynmanRules.addAll(inExternals);
        feynmanRules.addAll(vertices);
        feynmanRules.addAll(outExternals);
    }

    /**
     * Assignment runs in three stages that share the assigned set. Externals are named until all
     * but one have a momentum. Each fundamental loop gets a k on a line no other loop uses. Every
     * remaining line follows from conservation at one of its endpoints.
     */
    private void momentumAssignment(Set<ExternalParticle> in, Set<ExternalParticle> out) {
        int index;
        Set<FeynmanParticle> assigned = new HashSet<>();

        index = 1;
        for (ExternalParticle p : in) {
            // Stopping one short leaves the last external to be fixed by conservation. With two
            // incoming and two outgoing lines, p_{1}, p_{2} and q_{1} are set and the second
            // outgoing line is derived.
            if (assigned.size() < in.size() + out.size() - 1) {
                FeynLine f = p.getLine();
                if (f.isMom()) {
                    int flip = f.momArrow.invert ? -1 : 1;
                    if (f.momArrow.showDesc && !f.momArrow.description.chars().allMatch(Character::isWhitespace)) {
                        String description = f.momArrow.description.trim();
                        // A shown arrow label becomes the momentum name when it starts with an
                        // optional plus and then a character that is neither a digit nor a sign. A
                        // leading minus flips the sign, so -k on an uninverted arrow gives k with
                        // sign -1. Labels such as 2k fall back to a numbered name, and only
                        // numbered names advance index.
                        if (description.matches("^\\+?[^\\d\\+\\-].*")) {
                            p.setMomentum(description.replaceAll("^\\+", "").trim(), flip);
                        } else if (description.matches("^\\-[^\\d\\+\\-].*")) {
                            p.setMomentum(description.replaceAll("^\\-", "").trim(), -flip);
                        } else {
                            p.setMomentum("p_{" + index++ + "}", flip);
                        }
                    } else {
                        p.setMomentum("p_{" + index++ + "}", flip);
                    }
                } else {
                    p.setMomentum("p_{" + index++ + "}");
                }
                assigned.add(p);
            }
        }

        index = 1;
        for (ExternalParticle p : out) {
            // assigned already includes the incoming lines, so both sets share the same
            // all-but-one limit.
            if (assigned.size() < in.size() + out.size() - 1) {
                FeynLine f = p.getLine();
                if (f.isMom()) {
                    int flip = f.momArrow.invert ? -1 : 1;
                    if (f.momArrow.showDesc && !f.momArrow.description.chars().allMatch(Character::isWhitespace)) {
                        String description = f.momArrow.description.trim();
                        if (description.matches("^\\+?[^\\d\\+\\-].*")) {
                            p.setMomentum(description.replaceAll("^\\+", "").trim(), flip);
                        } else if (description.matches("^\\-[^\\d\\+\\-].*")) {
                            p.setMomentum(description.replaceAll("^\\-", "").trim(), -flip);
                        } else {
                            p.setMomentum("q_{" + index++ + "}", flip);
                        }
                    } else {
                        p.setMomentum("q_{" + index++ + "}", flip);
                    }
                } else {
                    p.setMomentum("q_{" + index++ + "}");
                }
                assigned.add(p);
            }
        }

        index = 1;
        // Lines that belong to any other cycle are removed, so the chosen line is unique to this
        // loop. If none remain, the method returns, and the later loops and the conservation stage
        // assign nothing.
        for (List<FeynLine> l : loops) {
            Set<List<FeynLine>> a = new HashSet<>(loops);
            List<FeynLine> b = new ArrayList<>(l);

            a.remove(l);
            a.forEach(b::removeAll);

            if (b.isEmpty()) {
                System.out.println("fully overlapping loops are not supported yet");
                return;
            }

            FeynmanParticle p = particles.get(b.get(0));
            p.setMomentum("k_{" + index++ + "}");

            assigned.add(p);
        }

        int maxFail = 0;
        Set<FeynLine> internals = diagram.edgeSet();

        // Each sweep tries every line still without a momentum, first at its source point and then
        // at its target. A line resolves once all other lines at that endpoint have momenta. After
        // as many sweeps as there are lines, the method prints a message and returns.
        while (assigned.size() < internals.size()) {
            for (FeynLine l : internals) {
                FeynmanParticle p = particles.get(l);
                if (!assigned.contains(p)) {
                    ParticleMomentum mom = momentumConservation(diagram.getEdgeSource(l), l);
                    if (mom != null) {
                        p.setMomentum(mom);
                        assigned.add(p);
                    } else {
                        mom = momentumConservation(diagram.getEdgeTarget(l), l);
                        if (mom != null) {
                            p.setMomentum(mom);
                            assigned.add(p);
                        }
                    }
                }
            }

            ++maxFail;
            if (maxFail >= internals.size()) {
                System.err.println("cannot assign momenta");
                return;
            }
        }

    }

    /**
     * Returns null at a free end, or when another line at p has no momentum yet. Otherwise, if f
     * enters p, its momentum is the other outgoing lines minus the other incoming ones, and the
     * reverse if f leaves p. Example: with a (p_1) and b (p_2) entering and f leaving, f gets p_1
     * + p_2.
     */
    private ParticleMomentum momentumConservation(Point2D p, FeynLine f) {
        if (diagram.degreeOf(p) <= 1) return null;

        ParticleMomentum mom = new ParticleMomentum();

        Set<FeynLine> in = diagram.incomingEdgesOf(p);
        Set<FeynLine> out = diagram.outgoingEdgesOf(p);

        for (FeynLine e : in) {
            if (e != f) {
                ParticleMomentum m = particles.get(e).getMomentum();
                if (m == null) return null;

                if (in.contains(f)) mom.subtractMomentum(m);
                else if (out.contains(f)) mom.addMomentum(m);
            }
        }

        for (FeynLine e : out) {
            if (e != f) {
                ParticleMomentum m = particles.get(e).getMomentum();
                if (m == null) return null;

                if (in.contains(f)) mom.addMomentum(m);
                else if (out.contains(f)) mom.subtractMomentum(m);
            }
        }

        return mom;
    }

    /**
     * Generates a LaTeX expression for this Feynman diagram.
     *
     * @return LaTeX expression for this Feynman diagram.
     */
    public String parseAmplitude() throws ParseException {
        StringBuilder front = new StringBuilder();
        // One anticommuting loop gives a leading minus, n loops give (-1)^n, and none gives no
        // prefix.
        int acLoopCount = acLoops.size();
        if (acLoopCount == 1) {
            front.append("-");
        } else if (acLoopCount > 1) {
            front.append("(-1)^");
            front.append(acLoopCount);
        }

        StringBuilder couplings = new StringBuilder();
        // A power of 1 is omitted. Example: g with count 2 gives g^{2}\, and blank couplings are
        // skipped.
        for (Map.Entry<String, Integer> e : FeynmanVertex.vertexFactors.entrySet()) {
            if (!e.getKey().chars().allMatch(Character::isWhitespace)) {
                couplings.append(e.getKey());
                int power = e.getValue();
                if (power != 1) {
                    couplings.append("^{");
                    couplings.append(power);
                    couplings.append("}");
                }
                couplings.append("\\,");
            }
        }

        StringBuilder momenta = new StringBuilder();
        // Each independent loop adds one d^4k_i/(2π)^4 measure under a single integral sign,
        // matching the k_i names set in momentumAssignment.
        int loopCount = loops.size();
        if (loopCount >= 1) {
            momenta.append("\\int");
            for (int i = 1; i <= loopCount; ++i) {
                momenta.append("\\frac{\\mathrm{d}^4k_");
                momenta.append(i);
                momenta.append("}{(2\\pi)^4}");
            }
        }

        StringBuilder amplitude = new StringBuilder();
        // Rules whose LaTeX is blank are skipped, and each kept rule is followed by a thin space.
        for (FeynmanRule r : feynmanRules) {
            if (!r.toLaTeX().chars().allMatch(Character::isWhitespace)) {
                amplitude.append(r.toLaTeX());
                amplitude.append("\\,");
            }
        }

        if (amplitude.length() == 0) throw new ParseException("No Feynman rules found for this diagram");

        StringBuilder latex = new StringBuilder();
        latex.append(front);
        latex.append(couplings);
        latex.append(momenta);
        latex.append(amplitude);

        return latex.toString();
    }

    /**
     * Writes each line's computed momentum into its momentum arrow as a visible label, negated
     * when the arrow is inverted.
     */
    public void distributeMomenta() {
        for (Map.Entry<FeynLine, FeynmanParticle> e : particles.entrySet()) {
            e.getKey().showMom();
            int flip = e.getKey().momArrow.invert ? -1 : 1;
            e.getKey().momArrow.showDesc = true;
            e.getKey().momArrow.description = e.getValue().getMomentum().toLaTeX(flip);
        }
    }
}
