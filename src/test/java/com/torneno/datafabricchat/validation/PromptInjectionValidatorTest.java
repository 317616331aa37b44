/*
 * Tests PromptInjectionValidator: accented letters, digits, spaces (including the no-break space)
 * and punctuation such as the en dash, apostrophe and guillemets pass, while tabs, newlines, math
 * and currency symbols and emoji fail.
 */
package com.torneno.datafabricchat.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PromptInjectionValidatorTest {

    @Test
    void allowsLettersNumbersPunctuationAndSpacesOnly() {
        assertTrue(PromptInjectionValidator.isSafe("Ça coûte 12,50 – d'accord? «Oui»\u00a0!"));
        assertTrue(PromptInjectionValidator.isSafe(""));
        // Safe text gives an empty string here, whereas the isTextSafeForPrompt function returns
        // null.
        assertEquals("", PromptInjectionValidator.findDisallowedCharacter("Ça coûte 12,50 – d'accord?"));

        assertFalse(PromptInjectionValidator.isSafe("a\tb"));
        assertFalse(PromptInjectionValidator.isSafe("line\nbreak"));
        assertFalse(PromptInjectionValidator.isSafe("1 + 1"));
        assertEquals("\n", PromptInjectionValidator.findDisallowedCharacter("line\nbreak"));
        // Of "+", "=" and "$", the first one in the text is returned.
        assertEquals("+", PromptInjectionValidator.findDisallowedCharacter("1 + 1 = $2"));
        // The emoji is a surrogate pair, and both chars come back together, so the check works by
        // code point.
        assertEquals("\uD83D\uDE00", PromptInjectionValidator.findDisallowedCharacter("smile \uD83D\uDE00"));
    }
}
