/*
 * Builds the LaTeX form of one Feynman vertex from the particles entering and leaving it. The
 * constructor groups the particles by identifier and counts them. It uses those counts to fetch a
 * template and an optional coupling factor from LineConfig.feynmanRuleTemplates, and adds the
 * coupling power to the class-wide vertexFactors tally, which persists until resetCounter runs.
 * toLaTeX later fills each angle-bracket placeholder in the template with particle labels, signed
 * ParticleMomentum strings or Index symbols, and uses defaultRepresentation for the "default"
 * placeholder.
 */
package amplitude;

import game.LineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.scilab.forge.jlatexmath.ParseException;

public class FeynmanVertex implements FeynmanRule {

    /**
     * Maps each coupling name to its summed power over every vertex constructed since the last
     * resetCounter call. All instances share it and the constructor only adds to it, so totals
     * keep accumulating across vertices until it is reset.
     */
    public static Map<String, Integer> vertexFactors = new HashMap<>();

    private final Set<FeynmanParticle> incomingParticles;
    private final Set<FeynmanParticle> outgoingParticles;
    /**
     * Maps each identifier to the particles carrying it, with incoming ones appended before
     * outgoing ones, each in its set's iteration order. The 1-based position in a placeholder such
     * as "e.2.p" indexes this list.
     */
    private final Map<String, List<FeynmanParticle>> vertexParticles;

    /**
     * Template looked up from this vertex's particle counts. It may be null or blank, in which
     * case toLaTeX yields an empty string.
     */
    private final String vertexTemplate;

    /**
     * Feynman vertex built from its incoming and outgoing particles
     *
     * @param incomingParticles set of incoming particles
     * @param outgoingParticles set of outgoing particles
     */
    public FeynmanVertex(Set<FeynmanParticle> incomingParticles, Set<FeynmanParticle> outgoingParticles) {
        this.incomingParticles = incomingParticles;
        this.outgoingParticles = outgoingParticles;

        vertexParticles = new HashMap<>();

        Map<String, Integer> particleCountMap = new HashMap<>();

        for (FeynmanParticle p : this.incomingParticles) {
            // Incoming particles are keyed with getIdentifier(false) and outgoing ones with
            // getIdentifier(true), so the key depends on the particle's direction through this
            // flag.
            String particleType = p.getIdentifier(false);
            particleCountMap.merge(particleType, 1, Integer::sum);
            // Each merge builds a fresh list via mergeLists, appending p after any particles
            // already stored under that key.
            vertexParticles.merge(particleType, new ArrayList<>(Collections.singleton(p)), FeynmanVertex::mergeLists);
        }
        for (FeynmanParticle p : this.outgoingParticles) {
            String particleType = p.getIdentifier(true);
            particleCountMap.merge(particleType, 1, Integer::sum);
            vertexParticles.merge(particleType, new ArrayList<>(Collections.singleton(p)), FeynmanVertex::mergeLists);
        }

        // The lookup key is the identifier multiset. For example, two particles keyed "f" and one
        // keyed "a" give {f=2, a=1}.
        vertexTemplate = LineConfig.feynmanRuleTemplates.getVertexTemplate(particleCountMap);
        String vFactor = LineConfig.feynmanRuleTemplates.getVertexFactor(particleCountMap);
        // factor of the form "name" or "name^power"
        if (vFactor != null && !vFactor.chars().allMatch(Character::isWhitespace)) {
            // "g^2" gives factor g with power 2 and "g" gives power 1. "g^x" logs an error and
            // keeps power 1. "g^2^3" splits into three parts, so the power stays 1 and only "g" is
            // kept.
            String[] factors = vFactor.split("\\^");
            String factor = factors[0].trim();
            int n = 1;
            if (factors.length == 2) {
                try {
                    n = Integer.parseInt(factors[1].trim());
                } catch (NumberFormatException e) {
                    System.err.println("undefined power:" + factors[1]);
                }
            }
            // Adds this vertex's power to the shared tally. Two vertices that both yield "g" leave
            // g mapped to 2.
            vertexFactors.merge(factor, n, Integer::sum);
        }
    }

    /**
     * Generic form V_{(labels)}^{indices}(momenta). Incoming particles contribute their momentum
     * with sign +1 and their end indices. Outgoing ones contribute their momentum negated and
     * their start indices. Within one particle, index groups are joined by " , ", and particles
     * are joined by " ;\, ".
     */
    @Override
    public String defaultRepresentation() {
        StringBuilder particles = new StringBuilder();
        StringBuilder mom = new StringBuilder();
        StringBuilder indices = new StringBuilder();

        for (Iterator<FeynmanParticle> iter = incomingParticles.iterator(); iter.hasNext(); ) {
            FeynmanParticle p = iter.next();
            particles.append(p.getLabel());
            particles.append(" ");
            mom.append(p.getMomentum().toLaTeX());
            if (iter.hasNext()) mom.append(" , ");
            StringBuilder momIndices = new StringBuilder();
            for (Iterator<List<Index>> iterE = p.getEndIndices().iterator(); iterE.hasNext(); ) {
                StringBuilder indicesOfType = new StringBuilder();
                for (Index idx : iterE.next()) {
                    indicesOfType.append(idx.toLaTeX());
                }
                // A separator stands only between non-empty index groups, so particles lacking
                // some index types produce neither doubled nor trailing commas.
                if (momIndices.length() > 0 && !indicesOfType.toString().isEmpty()) momIndices.append(" , ");
                momIndices.append(indicesOfType);
            }
            // Same rule one level up: a particle whose index groups are all empty adds neither
            // indices nor a separator.
            if (indices.length() > 0 && !momIndices.toString().isEmpty()) indices.append(" ;\\, ");
            indices.append(momIndices);
        }
        // The block separator is added only when both directions have particles, so a vertex with
        // particles on one side only gets no dangling separator.
        if (!incomingParticles.isEmpty() && !outgoingParticles.isEmpty()) {
            indices.append(" ;\\, "); // between incoming and outgoing particles
            mom.append(" , ");
        }
        // Marks where outgoing indices begin, so the first outgoing particle does not add a second
        // separator right after the block separator.
        int outgoingStart = indices.length();
        for (Iterator<FeynmanParticle> iter = outgoingParticles.iterator(); iter.hasNext(); ) {
            FeynmanParticle p = iter.next();
            particles.append(p.getLabel());
            particles.append(" ");
            // Outgoing momenta are rendered with sign -1, the same direction rule toLaTeX applies
            // to outgoing particles.
            mom.append(p.getMomentum().toLaTeX(-1));
            if (iter.hasNext()) mom.append(" , ");
            StringBuilder momIndices = new StringBuilder();
            for (Iterator<List<Index>> iterS = p.getStartIndices().iterator(); iterS.hasNext(); ) {
                StringBuilder indicesOfType = new StringBuilder();
                for (Index idx : iterS.next()) {
                    indicesOfType.append(idx.toLaTeX());
                }
                if (momIndices.length() > 0 && !indicesOfType.toString().isEmpty()) momIndices.append(" , ");
                momIndices.append(indicesOfType);
            }
            if (indices.length() > outgoingStart && !momIndices.toString().isEmpty()) indices.append(" ;\\, ");
            indices.append(momIndices);
        }
        return "V_{(" + particles + ")}^{" + indices + "}(" + mom + ")";
    }

    /**
     * For each match of FeynmanRule.substitutePattern, the bracketed text selects a substitute,
     * which then replaces the first remaining "<...>" in the working string, so substitutes land
     * in template order. Unknown identifiers, positions past a list end and missing index slots
     * raise NullPointerException or IndexOutOfBoundsException, which are rethrown as
     * ParseException.
     */
    @Override
    public String toLaTeX() throws ParseException {
        // A null or whitespace-only template renders as an empty string instead of failing.
        if (vertexTemplate == null || vertexTemplate.chars().allMatch(Character::isWhitespace)) return "";
        Matcher matcher = FeynmanRule.substitutePattern.matcher(vertexTemplate);
        String returnString = vertexTemplate;
        while (matcher.find()) {
            String substitute = "";
            // Splits the key on dots: "e.2.idx.l.1" gives [e, 2, idx, l, 1]. Numbers in
            // placeholders are 1-based and are lowered by one before list access.
            String[] pattern = matcher.group(1).split("\\.");
            try {
                // Tested before the bare-word case, because "default" also matches \w+ and would
                // otherwise be looked up as a particle identifier.
                if (matcher.group(1).matches("^default$")) {
                    substitute = defaultRepresentation();
                } else if (matcher.group(1).matches("^\\w+$")) {
                    // name of the particle
                    substitute = vertexParticles.get(pattern[0]).get(0).getLabel();
                } else if (matcher.group(1).matches("^\\w+\\.p$")) {
                    // momentum of the particle
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    // Outgoing particles get direction -1, matching defaultRepresentation. The
                    // "-p" forms below negate this.
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.p$")) {
                    // momentum of the i-th particle with specific name
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    // For "e.2.p", pos is 1, which selects the second particle stored under e.
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction);
                } else if (matcher.group(1).matches("^\\w+\\.p\\.slash$")) {
                    // momentum of the particle in dirac slash form
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction, true);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.p\\.slash$")) {
                    // momentum of the i-th particle with specific name in dirac slash form
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction, true);
                } else if (matcher.group(1).matches("^\\w+\\.p\\.vector$")) {
                    // momentum of the particle in vector form
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction, false, true);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.p\\.vector$")) {
                    // momentum of the i-th particle with specific name in vector form
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(direction, false, true);
                } else if (matcher.group(1).matches("^\\w+\\.-p$")) {
                    // reversed momentum of the particle
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    // Reversed form: an incoming particle is rendered with sign -1 and an outgoing
                    // one with +1.
                    substitute = p.getMomentum().toLaTeX(-direction);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.-p$")) {
                    // reversed momentum of the i-th particle with specific name
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(-direction);
                } else if (matcher.group(1).matches("^\\w+\\.-p\\.slash$")) {
                    // reversed momentum of the particle in dirac slash form
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(-direction, true);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.-p\\.slash$")) {
                    // reversed momentum of the i-th particle with specific name in dirac slash form
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(-direction, true);
                } else if (matcher.group(1).matches("^\\w+\\.-p\\.vector$")) {
                    // reversed momentum of the particle in vector form
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(-direction, false, true);
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.-p\\.vector$")) {
                    // reversed momentum of the i-th particle with specific name in vector form
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int direction = outgoingParticles.contains(p) ? -1 : 1;
                    substitute = p.getMomentum().toLaTeX(-direction, false, true);
                }
                // i-th index of type "(l|lz|lorentz|d|di|dirac|ca|cadj|coloradjoint|cf|cfun|colorfundamental)"-th type
                else if (matcher.group(1).matches("^\\w+\\.idx\\.[a-z]+$")) {
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    // getIndexType maps l/lz/lorentz to 0, d/di/dirac to 1, ca/cadj/coloradjoint
                    // to 2 and cf/cfun/colorfundamental to 3. Any other name gives -1, and get(-1)
                    // then throws, which ends as a ParseException.
                    int type = Index.getIndexType(pattern[2]);
                    // Incoming particles supply end indices and outgoing ones start indices. A
                    // particle in both sets ends with the start index, because that check runs
                    // last. Without a trailing number, the first index of the type is used.
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(type).get(0).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(type).get(0).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.idx\\.[a-z]+$")) {
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int type = Index.getIndexType(pattern[3]);
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(type).get(0).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(type).get(0).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.idx\\.[a-z]+\\.\\d+$")) {
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int type = Index.getIndexType(pattern[2]);
                    // Example: "q.idx.d.2" picks the second Dirac index of the first q particle.
                    int i = Integer.parseInt(pattern[3]) - 1;
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(type).get(i).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(type).get(i).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.idx\\.[a-z]+\\.\\d+$")) {
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int type = Index.getIndexType(pattern[3]);
                    int i = Integer.parseInt(pattern[4]) - 1;
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(type).get(i).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(type).get(i).toLaTeX();
                    }
                }
                // i-th index of integer type
                else if (matcher.group(1).matches("^\\w+\\.idx\\.\\d+$")) {
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int type = Integer.parseInt(pattern[2]);
                    if (incomingParticles.contains(p)) {
                        // Numeric types are offset by 3, so "q.idx.1" reads group 4, which Index
                        // renders as an auxiliary index with superscript (1).
                        substitute = p.getEndIndices().get(3 + type).get(0).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(3 + type).get(0).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.idx\\.\\d+$")) {
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int type = Integer.parseInt(pattern[3]);
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(3 + type).get(0).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(3 + type).get(0).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.idx\\.\\d+\\.\\d+$")) {
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(0);
                    int type = Integer.parseInt(pattern[2]);
                    int i = Integer.parseInt(pattern[3]) - 1;
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(3 + type).get(i).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(3 + type).get(i).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.\\d+\\.idx\\.\\d+\\.\\d+$")) {
                    int pos = Integer.parseInt(pattern[1]) - 1;
                    FeynmanParticle p = vertexParticles.get(pattern[0]).get(pos);
                    int type = Integer.parseInt(pattern[3]);
                    int i = Integer.parseInt(pattern[4]) - 1;
                    if (incomingParticles.contains(p)) {
                        substitute = p.getEndIndices().get(3 + type).get(i).toLaTeX();
                    }
                    if (outgoingParticles.contains(p)) {
                        substitute = p.getStartIndices().get(3 + type).get(i).toLaTeX();
                    }
                } else if (matcher.group(1).matches("^\\w+\\.m$")) {
                    // mass of the particle
                    substitute = "m_{" + vertexParticles.get(pattern[0]).get(0).getLabel() + "}";
                } else {
                    // An unrecognized placeholder form aborts the whole rendering.
                    throw new ParseException("invalid pattern: " + matcher.group(1));
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                throw new ParseException("cannot substitute: " + matcher.group(1));
            } catch (NumberFormatException e) {
                // Reachable when a digit run overflows int. The placeholder is then replaced by an
                // empty string.
                System.err.println("this should not happen");
            }
            // quoteReplacement stops backslashes and dollar signs in LaTeX substitutes from being
            // read as regex group references.
            returnString = returnString.replaceFirst("<([^>]+)>", Matcher.quoteReplacement(substitute));
        }
        return returnString;
    }

    /**
     * Concatenates two lists into a new list
     */
    public static <T> List<T> mergeLists(List<T> l1, List<T> l2) {
        // Copies l1 so neither argument is changed, which keeps lists already stored in
        // vertexParticles from being altered through a shared reference.
        List<T> list = new ArrayList<>(l1);
        list.addAll(l2);
        return list;
    }

    /**
     * Clears the coupling tally, so powers from vertices built earlier no longer add into new
     * totals.
     */
    public static void resetCounter() {
        vertexFactors.clear();
    }

}
