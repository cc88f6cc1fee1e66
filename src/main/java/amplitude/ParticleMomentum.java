/*
 * Holds a momentum as a linear combination of named momenta with integer coefficients and renders
 * it as LaTeX. Adding and subtracting merge coefficients into one map, and every toLaTeX overload
 * delegates to the three-argument form with sign, slash and vector flags.
 */
package amplitude;

import java.util.HashMap;
import java.util.Map;

public class ParticleMomentum {

    /**
     * Maps each momentum name to its coefficient. Entries that cancel to zero stay in the map but
     * are ignored by momentumLength and toLaTeX.
     */
    private final Map<String, Integer> momenta;

    public ParticleMomentum() {
        momenta = new HashMap<>();
    }

    public ParticleMomentum(String mom) {
        this(mom,1);
    }

    public ParticleMomentum(String mom, int sign) {
        momenta = new HashMap<>();
        momenta.put(mom,sign);
    }

    public Map<String,Integer> getMomenta() {
        // Returns a copy, so addMomentum(this) and subtractMomentum(this) iterate over a snapshot
        // rather than the map being changed.
        return new HashMap<>(momenta);
    }

    public void addMomentum(String str) {
        momenta.merge(str,1,Integer::sum);
    }

    public void addMomentum(ParticleMomentum mom) {
        mom.getMomenta().forEach((s,i) -> momenta.merge(s,i,Integer::sum));
    }
    public void subtractMomentum(String mom) {
        momenta.merge(mom,-1, Integer::sum);
    }

    public void subtractMomentum(ParticleMomentum mom) {
        mom.getMomenta().forEach((s,i) -> momenta.merge(s,-i,Integer::sum));
    }

    /**
     * Counts the nonzero terms. toLaTeX uses this count to decide whether to add parentheses.
     */
    public int momentumLength() {
        int length = 0;
        for(Integer i : momenta.values()) {
            if(i != 0) length++;
        }
        return length;
    }

    public String toLaTeX() {
        return toLaTeX(1,false,false);
    }

    public String toLaTeX(int sign) {
        return toLaTeX(sign,false,false);
    }

    public String toLaTeX(boolean slash) {
        return toLaTeX(1,slash,false);
    }

    public String toLaTeX(int sign, boolean slash) {
        return toLaTeX(sign,slash,false);
    }

    public String toLaTeX(int sign, boolean slash, boolean vector) {
        StringBuilder returnString = new StringBuilder();
        for (Map.Entry<String,Integer> mom : momenta.entrySet()) {
            StringBuilder momS = new StringBuilder(mom.getKey());
            // Only the first character of the name is decorated: "p1" becomes {p\!\!\!/}1 with
            // slash or \vec{p}1 with vector, and slash takes precedence if both are set.
            if(slash) {
                momS.insert(1, "\\!\\!\\!/}");
                momS.insert(0, "{");
            } else if(vector) {
                momS.insert(1, "}");
                momS.insert(0, "\\vec{");
            }
            // The sign flips every coefficient, so toLaTeX(-1) renders the negated momentum. Zero
            // coefficients produce no output.
            int cNr = sign*mom.getValue();
            if (cNr > 0) {
                if(!returnString.toString().isEmpty()) returnString.append(" + ");
                if (cNr != 1) returnString.append(cNr);
                returnString.append(momS);
            } else if (cNr < 0) {
                returnString.append(" - ");
                if (cNr != -1) returnString.append(-cNr);
                returnString.append(momS);
            }
        }
        String returnS = returnString.toString();
        // An empty map, or one whose coefficients are all zero, renders as "0".
        if(returnS.chars().allMatch(Character::isWhitespace)) return "0";
        // Adds parentheses when more than one term survives or the result begins with a minus. For
        // example, {p1:1, p2:-1} with sign -1 gives " - p1 + p2" when p1 comes first, which is
        // then wrapped. A lone -p becomes ( - p ).
        if(momentumLength() > 1 || returnS.trim().startsWith("-") || returnS.trim().startsWith("+")) return " ( " + returnS + " ) ";
        return returnS;
    }

}
