/*
 * Models one outer line of a diagram and renders it as LaTeX. The constructor builds index groups
 * from the line's index representation and fetches its four-slot template. The Type then picks the
 * template slot, whether the momentum sign is flipped, and the in/out marker. toLaTeX fills each
 * placeholder of the chosen template from the momentum, the indices, the mass symbol or
 * defaultRepresentation.
 */
package amplitude;

import game.FeynLine;
import game.LineConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.scilab.forge.jlatexmath.ParseException;

public class ExternalParticle extends FeynmanParticle {

    /**
     * Incoming or outgoing, paired with particle or antiparticle; both antiparticle kinds negate
     * the momentum in every LaTeX form.
     */
    enum Type {
        INCOMING_PARTICLE,
        INCOMING_ANTIPARTICLE,
        OUTGOING_PARTICLE,
        OUTGOING_ANTIPARTICLE
    }

    private final Type type;
    private final List<List<Index>> indices;
    /**
     * Slots 0 and 1 are the incoming and outgoing particle templates, and 2 and 3 the antiparticle
     * ones; slots 2 and 3 fall back to 0 and 1 when null or blank.
     */
    private final String[] externalParticleTemplate;

    public ExternalParticle(FeynLine line, Type type) {
        super(line);
        this.type = type;

        // Entry i gives how many indices of type i this line carries, so [1, 0, 2] yields groups
        // of one, zero and two fresh Index objects.
        List<Integer> l = LineConfig.feynmanRuleTemplates.getIndexRepresentation(line.lineConfig.identifier);
        indices = new ArrayList<>(l.size());
        for (int i = 0; i < l.size(); ++i) {
            indices.add(new ArrayList<>(l.get(i)));
            for (int j = 1; j <= l.get(i); ++j) indices.get(i).add(new Index(i));
        }

        externalParticleTemplate = LineConfig.feynmanRuleTemplates.getExternalParticleTemplate(line.lineConfig.identifier);
    }

    public boolean isIncoming() {
        return type == Type.INCOMING_PARTICLE || type == Type.INCOMING_ANTIPARTICLE;
    }

    public boolean isOutgoing() {
        return type == Type.OUTGOING_PARTICLE || type == Type.OUTGOING_ANTIPARTICLE;
    }

    public boolean isParticle() {
        return type == Type.INCOMING_PARTICLE || type == Type.OUTGOING_PARTICLE;
    }

    public boolean isAntiparticle() {
        return type == Type.INCOMING_ANTIPARTICLE || type == Type.OUTGOING_ANTIPARTICLE;
    }

    public List<List<Index>> getIndices() {
        return indices;
    }

    @Override
    public List<List<Index>> getStartIndices() {
        return getIndices();
    }

    /**
     * Start and end return the same list, so both ends of an external line carry identical Index
     * objects.
     */
    @Override
    public List<List<Index>> getEndIndices() {
        return getIndices();
    }

    @Override
    public String defaultRepresentation() {
        // Indices inside a group are written with no separator. For an incoming antiparticle the
        // result reads \bar{D}_{...}^{(label,in)} followed by the negated momentum.
        StringBuilder indices = new StringBuilder();
        for (Iterator<List<Index>> itI = getIndices().iterator(); itI.hasNext(); ) {
            StringBuilder s = new StringBuilder();
            for (Index i : itI.next()) s.append(i.toLaTeX());
            // A separator stands only between non-empty groups.
            if (indices.length() > 0 && !s.toString().isEmpty()) indices.append(" , ");
            indices.append(s);
        }

        String symbol = "";
        String inOut = "";
        int flip = 1;

        switch (type) {
            case INCOMING_PARTICLE -> {
                symbol = "D";
                inOut = ",in";
            }
            case INCOMING_ANTIPARTICLE -> {
                symbol = "\\bar{D}";
                inOut = ",in";
                flip = -1;
            }
            case OUTGOING_PARTICLE -> {
                symbol = "D";
                inOut = ",out";
            }
            case OUTGOING_ANTIPARTICLE -> {
                symbol = "\\bar{D}";
                inOut = ",out";
                flip = -1;
            }
        }

        return symbol + "_{" + indices + "}^{(" + getLabel() + inOut + ")}(" + getMomentum().toLaTeX(flip) + ")";
    }

    @Override
    public String toLaTeX() throws ParseException {

        String expression = "";
        int flip = 1;

        switch (type) {
            case INCOMING_PARTICLE -> {
                expression = externalParticleTemplate[0];
            }
            case INCOMING_ANTIPARTICLE -> {
                if (externalParticleTemplate[2] != null && !externalParticleTemplate[2].chars().allMatch(Character::isWhitespace))
                    expression = externalParticleTemplate[2];
                else expression = externalParticleTemplate[0];
                flip = -1;
            }
            case OUTGOING_PARTICLE -> {
                expression = externalParticleTemplate[1];
            }
            case OUTGOING_ANTIPARTICLE -> {
                if (externalParticleTemplate[3] != null && !externalParticleTemplate[3].chars().allMatch(Character::isWhitespace))
                    expression = externalParticleTemplate[3];
                else expression = externalParticleTemplate[1];
                flip = -1;
            }
        }

        // Returns the empty string when the chosen template, after any fallback, is null or blank;
        // FeynmanDiagram.parseAmplitude then leaves this rule out.
        if (expression == null || expression.chars().allMatch(Character::isWhitespace)) return "";

        Matcher m = substitutePattern.matcher(expression);

        String template = expression;

        // Each match is found in the untouched expression, but it is written into the working copy
        // by rewriting that copy's first remaining <...> span, so replacements go in the order the
        // spans occur.
        while (m.find()) {
            String sub = m.group(1);
            String[] split = sub.split("\\.");

            String repl = "";

            try {
                if (sub.matches("^default$")) {
                    repl = defaultRepresentation();
                } else if (sub.matches("^p$")) {
                    repl = getMomentum().toLaTeX(flip);
                } else if (sub.matches("^p\\.slash$")) {
                    repl = getMomentum().toLaTeX(flip, true);
                } else if (sub.matches("^p\\.vector$")) {
                    repl = getMomentum().toLaTeX(flip, false, true);
                } else if (sub.matches("^-p$")) {
                    repl = getMomentum().toLaTeX(-flip);
                } else if (sub.matches("^-p\\.slash$")) {
                    repl = getMomentum().toLaTeX(-flip, true);
                } else if (sub.matches("^-p\\.vector$")) {
                    repl = getMomentum().toLaTeX(-flip, false, true);
                } else if (sub.matches("^idx\\.[a-z]+$")) {
                    int iType = Index.getIndexType(split[1]);
                    repl = getIndices().get(iType).get(0).toLaTeX();
                } else if (sub.matches("^idx\\.[a-z]+\\.\\d+$")) {
                    int iType = Index.getIndexType(split[1]);
                    int index = Integer.parseInt(split[2]) - 1;
                    repl = getIndices().get(iType).get(index).toLaTeX();
                } else if (sub.matches("^idx\\.\\d+$")) {
                    int iType = Integer.parseInt(split[1]) + 3;
                    repl = getIndices().get(iType).get(0).toLaTeX();
                } else if (sub.matches("^idx\\.\\d+\\.\\d+$")) {
                    int iType = Integer.parseInt(split[1]) + 3;
                    int index = Integer.parseInt(split[2]) - 1;
                    repl = getIndices().get(iType).get(index).toLaTeX();
                } else if (sub.matches("^m")) {
                    repl = "m_{" + getLabel() + "}";
                } else throw new ParseException("invalid pattern: " + sub);
            } catch (IndexOutOfBoundsException e) {
                throw new ParseException("cannot substitute: " + sub);
            } catch (NumberFormatException e) {
                System.err.println("this should not happen");
            }

            template = template.replaceFirst("<([^>]+)>", Matcher.quoteReplacement(repl));
        }

        return template;

    }
}
