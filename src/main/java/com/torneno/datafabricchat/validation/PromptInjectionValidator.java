package com.torneno.datafabricchat.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for checking user inputs to ensure they do not contain characters that could be interpreted as an
 * attempt to "break out" of the AI prompt or attempt prompt injection.
 * Only letters, numbers, punctuation and space separators are allowed; everything else (control and format
 * characters, symbols, combining marks, line/paragraph separators, surrogates, private use characters, etc.) is
 * rejected.
 */
public final class PromptInjectionValidator {

    // Regex pattern for allowed characters: letters, numbers, punctuation, and spaces
    private static final String ALLOWLIST_PATTERN = "^[\\p{L}\\p{N}\\p{P}\\p{Zs}]*$";
    /**
     * Anchored and using *, so the empty string passes. Tabs and line breaks are not Zs, and
     * symbols such as + or $ are not P, so input containing them fails.
     */
    private static final Pattern COMPILED_ALLOWLIST_PATTERN = Pattern.compile(ALLOWLIST_PATTERN);

    // Regex pattern for disallowed characters: anything that's not a letter, number, punctuation, or space
    private static final String DISALLOWLIST_PATTERN = "[^\\p{L}\\p{N}\\p{P}\\p{Zs}]";
    /**
     * Must stay the exact complement of the allowlist class, so that for non-null input
     * findDisallowedCharacter returns "" exactly when isSafe is true.
     */
    private static final Pattern COMPILED_DISALLOWLIST_PATTERN = Pattern.compile(DISALLOWLIST_PATTERN);

    private PromptInjectionValidator() {
        throw new UnsupportedOperationException("Utility classes cannot be instantiated");
    }

    /**
     * Returns a boolean representing whether a given string contains characters that may lead to prompt injection vulnerabilities
     * when used as a prompt input to an LLM.
     *
     * @param input The user input string to be examined.
     * @return True if user input is null or contains no characters that may introduce unwanted interpretation in or
     * break out of our prompt; false otherwise.
     */
    public static boolean isSafe(final String input) {
        // Null counts as safe here, unlike in findDisallowedCharacter.
        if (input == null) {
            return true;
        }

        return COMPILED_ALLOWLIST_PATTERN.matcher(input).matches();
    }

    /**
     * Returns the first unsafe character found in a given input string, based on character allowlist.
     *
     * @param input the input String to be searched for unsafe characters.
     * @return the first unsafe character found in the provided input string, or an empty string if there is none.
     */
    public static String findDisallowedCharacter(final String input) {
        // There is no null check, so a null input throws NullPointerException.
        final Matcher disallowMatcher = COMPILED_DISALLOWLIST_PATTERN.matcher(input);

        // Java regex matches by code point, so a character outside the BMP, such as an emoji,
        // comes back as a two-char string.
        return disallowMatcher.find() ? disallowMatcher.group() : "";
    }
}
