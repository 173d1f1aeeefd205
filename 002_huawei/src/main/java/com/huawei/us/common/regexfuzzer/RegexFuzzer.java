package com.huawei.us.common.regexfuzzer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Finds regular expressions open to catastrophic backtracking (ReDoS): a repeated group that itself holds
 * an unbounded repetition ("(a+)+"), a repeated group whose alternatives overlap ("(a|ab)*"), and two
 * adjacent unbounded repetitions of the same atom ("a*a*", "\d+\d+").
 */
public final class RegexFuzzer {
    private RegexFuzzer() {
    }

    /**
     * Tells whether a regular expression is open to catastrophic backtracking.
     *
     * @param regex the regular expression
     * @return true if it is vulnerable; an expression that does not compile counts as vulnerable
     */
    public static boolean isVulnerable(String regex) {
        if (regex == null) {
            // Null counts as not vulnerable, unlike an expression that fails to compile.
            return false;
        }
        try {
            // Because it compiles, the parser can rely on balanced parentheses and closed braces.
            Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            return true;
        }
        Parser parser = new Parser(regex);
        parser.parseAlternation();
        return parser.vulnerable;
    }

    /**
     * What a (sub)expression holds: an unbounded repetition, and the text of its alternatives.
     */
    private static final class Summary {
        private boolean unbounded;

        private final List<String> alternatives = new ArrayList<>();

        /**
         * Two alternatives overlap when they are equal or one is a prefix of the other (the empty one too).
         */
        boolean overlapping() {
            for (int i = 0; i < alternatives.size(); i++) {
                for (int j = 0; j < alternatives.size(); j++) {
                    // Every ordered pair is tested, so a prefix is caught either way round:
                    // "(a|ab)" overlaps because "ab" starts with "a".
                    if (i != j && alternatives.get(j).startsWith(alternatives.get(i))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Recursive-descent reader of the expression's structure (the expression is known to compile).
     */
    private static final class Parser {
        private final String regex;

        private int pos;

        private boolean vulnerable;

        /**
         * Whether the last quantifier read lets its atom match more than once ("{12}" too).
         */
        private boolean repeats;

        Parser(String regex) {
            this.regex = regex;
        }

        /**
         * Reads alternatives up to the closing parenthesis of the current group or the end.
         */
        Summary parseAlternation() {
            Summary summary = new Summary();
            int altStart = pos;
            String lastRepeated = null;
            // The closing ')' is not consumed; the caller that opened the group steps past it.
            while (pos < regex.length() && regex.charAt(pos) != ')') {
                char c = regex.charAt(pos);
                if (c == '|') {
                    summary.alternatives.add(regex.substring(altStart, pos));
                    altStart = ++pos;
                    // A new alternative starts fresh, so "a*|a*" is not taken as two adjacent
                    // repetitions.
                    lastRepeated = null;
                    continue;
                }
                int atomStart = pos;
                boolean groupUnbounded = false;
                boolean groupOverlapping = false;
                if (c == '(') {
                    pos = skipGroupPrefix(pos + 1);
                    Summary inner = parseAlternation();
                    // Steps past the group's closing ')'.
                    pos++;
                    groupUnbounded = inner.unbounded;
                    groupOverlapping = inner.overlapping();
                } else {
                    pos = skipAtom(pos);
                }
                String atom = regex.substring(atomStart, pos);
                boolean repeated = readQuantifier();
                // repeats holds the state left by readQuantifier, so "(a+)+" and "(a|ab){2}" are
                // flagged. "a*a*" needs two equal, unbounded atoms in a row; "a*b*a*" is not
                // flagged.
                if (repeats && (groupUnbounded || groupOverlapping) || repeated && atom.equals(lastRepeated)) {
                    vulnerable = true;
                }
                // Unboundedness inside a group carries outward even under a bounded quantifier:
                // "(a+){2}" is unbounded for an enclosing group.
                summary.unbounded |= repeated || groupUnbounded;
                lastRepeated = repeated ? atom : null;
            }
            summary.alternatives.add(regex.substring(altStart, pos));
            return summary;
        }

        /**
         * Reads the quantifier at the current position, if any; true when it is unbounded and may
         * backtrack (possessive quantifiers never do).
         */
        private boolean readQuantifier() {
            boolean unbounded = false;
            // Cleared first, so an atom without a quantifier leaves repeats false.
            repeats = false;
            if (pos < regex.length()) {
                char c = regex.charAt(pos);
                if (c == '*' || c == '+') {
                    unbounded = true;
                    pos++;
                } else if (c == '?') {
                    pos++;
                } else if (c == '{') {
                    int end = regex.indexOf('}', pos);
                    String[] bounds = regex.substring(pos + 1, end).split(",", -1);
                    // The limit -1 keeps the trailing empty part: "{3,}" splits into "3" and "",
                    // so it is unbounded; "{3}" and "{2,5}" are bounded.
                    unbounded = bounds.length > 1 && bounds[1].isEmpty();
                    // "{1}" and "{0,1}" match at most once and do not repeat; "{12}" does.
                    repeats = unbounded || Integer.parseInt(bounds[bounds.length - 1].trim()) > 1;
                    pos = end + 1;
                } else {
                    return false;
                }
                repeats |= unbounded;
                // A lazy '?' still backtracks, so the flags stay set; a possessive '+' clears
                // both.
                if (pos < regex.length() && regex.charAt(pos) == '?') {
                    pos++;
                } else if (pos < regex.length() && regex.charAt(pos) == '+') {
                    pos++;
                    unbounded = false;
                    repeats = false;
                }
            }
            return unbounded;
        }

        /**
         * Skips "?:", "?=", "?!", "?>", "?<=", "?<!", "?<name>" and inline flags after an opening parenthesis.
         */
        private int skipGroupPrefix(int index) {
            if (index >= regex.length() || regex.charAt(index) != '?') {
                return index;
            }
            int i = index + 1;
            if (regex.startsWith("<=", i) || regex.startsWith("<!", i)) {
                // For a lookbehind only "<=" or "<!" is skipped; its body is read as the group's
                // content.
                return i + 2;
            }
            if (regex.charAt(i) == '<') {
                // A named group resumes just after its '>'.
                return regex.indexOf('>', i) + 1;
            }
            while (i < regex.length() && (Character.isLetter(regex.charAt(i)) || regex.charAt(i) == '-')) {
                i++;
            }
            // Bare inline flags like "(?i)" stop at the ')', leaving an empty group. Otherwise the
            // one character ending the prefix (':', '=', '!', '>') is skipped.
            return regex.charAt(i) == ')' ? i : i + 1;
        }

        /**
         * Returns the index after the atom at index: an escape, a character class or one character.
         */
        private int skipAtom(int index) {
            char c = regex.charAt(index);
            if (c == '\\') {
                if (regex.startsWith("Q", index + 1)) {
                    int end = regex.indexOf("\\E", index);
                    // "\Q...\E" is one literal atom; without "\E" it runs to the end.
                    return end < 0 ? regex.length() : end + 2;
                }
                // \p{L}, \P{L}, \x{41} and \N{NAME} carry their argument in braces.
                if (regex.startsWith("{", index + 2) && "pPxN".indexOf(regex.charAt(index + 1)) >= 0) {
                    return regex.indexOf('}', index) + 1;
                }
                // The bound keeps the index inside the expression.
                return Math.min(index + 2, regex.length());
            }
            if (c != '[') {
                return index + 1;
            }
            int i = index + 1;
            if (i < regex.length() && regex.charAt(i) == '^') {
                i++;
            }
            // A ']' right after '[' or '[^' is a literal.
            if (i < regex.length() && regex.charAt(i) == ']') {
                i++;
            }
            // depth follows nested classes such as "[a-z&&[^aeiou]]", and escaped characters are
            // skipped so "\]" does not close a class.
            for (int depth = 1; i < regex.length() && depth > 0; i++) {
                char ch = regex.charAt(i);
                if (ch == '\\') {
                    i++;
                } else if (ch == '[') {
                    depth++;
                } else if (ch == ']') {
                    depth--;
                }
            }
            return i;
        }
    }
}
