package com.jalveria.mrw.pace.formula.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for working with variables.
 */
public final class VariableUtil {
    /** Compiled patterns to be used in replacements. */
    private static final Map<String, Pattern> PATTERNS =
        new HashMap<String, Pattern>();

    /** Hidden constructor. */
    private VariableUtil() {
    }

    /**
     * Resolves the variables in an expression.
     *
     * @param expression the expression in which variables should be resolved
     * @param variables a map containing the variables
     *
     * @return the resolved expression
     */
    public static String applyVariables(final String expression,
            final Map<String, ?> variables) {
        // Leave the name unchanged if we do not have variables.
        if ((variables == null) || (expression == null)) {
            // A null map or a null expression returns the input unchanged, so null stays null.
            return expression;
        }

        String result = expression;

        for (Map.Entry<String, ?> entry : variables.entrySet()) {
            // The key becomes part of a regular expression. Each distinct key compiles one
            // pattern, which is then kept in PATTERNS.
            Pattern p = getPattern("%" + entry.getKey() + "%");
            Matcher m = p.matcher(result);
            // Entries apply in map iteration order, so a value that itself contains %x% is
            // replaced only if x comes later. A null value is inserted as "null". '$' and '\' in a
            // value are inserted literally.
            result = m.replaceAll(Matcher.quoteReplacement(String.valueOf(entry.getValue())));
        }
        // Interning returns the canonical instance, so equal results share one String.
        return result.intern();
    }

    /**
     * Unconditionally returns a set of all variables in an expression.
     *
     * @param expression the expression to check
     *
     * @return the variables that were found in the expression
     */
    public static Set<String> findVariables(final String expression) {
        Set<String> variables = new TreeSet<String>();

        // A null or empty expression gives an empty, modifiable set.
        if (StringUtils.isEmpty(expression)) {
            return variables;
        }

        // \w* also matches an empty name, so "%%" yields "" as a variable. For example, "%a% +
        // %b%" gives {a, b}.
        Pattern p = getPattern("%(\\w*)%");
        Matcher m = p.matcher(expression);

        while (m.find()) {
            variables.add(m.group(1));
        }

        return variables;
    }

    /**
     * Method to retrieve a pattern from cache or to compile and store it.
     *
     * @param pattern the pattern
     * @return the pattern
     */
    private static final Pattern
    getPattern(final String pattern) {
        // Patterns are keyed by their source text and nothing in this class ever removes them.
        Pattern result = PATTERNS.get(pattern);

        if (result == null) {
            result = Pattern.compile(pattern);
            PATTERNS.put(pattern, result);
        }

        return result;
    }

}
