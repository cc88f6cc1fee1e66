/*
 * Hands out LaTeX index symbols for Lorentz, Dirac, colour-adjoint, colour-fundamental and
 * auxiliary indices. A static per-type counter, shared by all instances until resetCounter runs,
 * numbers each new Index, and toLaTeX turns that number into a cycling symbol with a subscript.
 * getIndexType translates the short type names used in vertex templates into the type codes the
 * constructor takes.
 */
package amplitude;

import java.util.HashMap;
import java.util.Map;

public class Index {

    /**
     * Maps each type code to how many indices of that type have been created since the last reset.
     */
    private static final Map<Integer, Integer> indexCounter = new HashMap<>();

    private static final String[] lorentzIndices = {"\\mu", "\\nu", "\\rho", "\\sigma"};
    private static final String[] diracIndices = {"\\alpha", "\\beta", "\\gamma", "\\delta"};
    private static final String[] colorAdjointIndices = {"a", "b", "c", "d", "e", "f"};
    private static final String[] colorFundamentalIndices = {"i", "j", "k", "l", "m", "n"};
    private static final String[] auxiliaryIndices = {"p", "q", "r", "s", "t"};

    private static final String lorentzPattern = "^(l|lz|lorentz)$";
    private static final String diracPattern = "^(d|di|dirac)$";
    private static final String colorAdjointPattern = "^(ca|cadj|coloradjoint)$";
    private static final String colorFundamentalPattern = "^(cf|cfun|colorfundamental)$";

    public static void resetCounter() {
        indexCounter.clear();
    }

    /**
     * Matches are exact because the patterns are anchored. Unrecognized names return -1.
     */
    public static int getIndexType(String type) {
        if (type.matches(lorentzPattern)) return 0;
        if (type.matches(diracPattern)) return 1;
        if (type.matches(colorAdjointPattern)) return 2;
        if (type.matches(colorFundamentalPattern)) return 3;
        return -1;
    }

    private final int indexType;
    private final int counter;

    /**
     * @param indexType type of the index (-1: auxiliary, 0: Lorentz, 1: Dirac, 2: colorAdjoint, 3: colorFundamental, 4+: general auxiliary)
     */
    public Index(int indexType) {
        this.indexType = indexType;
        // merge returns the new count, so the first index of a type gets counter 0, the next gets
        // 1, and so on.
        counter = indexCounter.merge(indexType, 1, Integer::sum) - 1;
    }

    public String toLaTeX() {
        String latex;
        switch (indexType) {
            case 0:
                // Names cycle through the array and the subscript counts full cycles, so the fifth
                // Lorentz index (counter 4) renders as \mu_{2}.
                latex = lorentzIndices[counter % lorentzIndices.length] + "_{" + (counter / lorentzIndices.length + 1) + "}";
                break;
            case 1:
                latex = diracIndices[counter % diracIndices.length] + "_{" + (counter / diracIndices.length + 1) + "}";
                break;
            case 2:
                latex = colorAdjointIndices[counter % colorAdjointIndices.length] + "_{" + (counter / colorAdjointIndices.length + 1) + "}";
                break;
            case 3:
                latex = colorFundamentalIndices[counter % colorFundamentalIndices.length] + "_{" + (counter / colorFundamentalIndices.length + 1) + "}";
                break;
            default:
                // Any type outside 0 to 3 uses the auxiliary names with superscript indexType-3.
                // For example, type 4 with counter 0 gives p_{1}^{(1)}.
                latex = auxiliaryIndices[counter % auxiliaryIndices.length] + "_{" + (counter / auxiliaryIndices.length + 1) + "}^{(" + (indexType - 3) + ")}";
                break;
        }
        // The surrounding spaces keep consecutive indices apart when callers concatenate them.
        return " " + latex + " ";
    }

}
