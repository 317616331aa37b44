/*
 * Tests the createSystemPromptForDataFabricChat function through the eval helper of
 * DataFabricChatFunctionsTest: a whitespace-only name format keeps the default wording, a string
 * in place of the list of record type maps is rejected, and the static date helper writes the date
 * in full.
 */
package com.torneno.datafabricchat.functions;

import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.eval;
import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.orderAndCustomer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class CreateSystemPromptForDataFabricChatFunctionTest {

    @Test
    void blankUserFormatKeepsTheConfiguredDefault() throws ScriptException {
        // The name format is a space and a tab. The assertion shows it counts as blank, so it is
        // not written into the prompt.
        String prompt = (String) eval("createSystemPromptForDataFabricChat", orderAndCustomer(),
                Type.STRING.valueOf(" \t")).getStorage();

        assertTrue(prompt.contains("written as firstName lastName."), prompt);
    }

    @Test
    void availableRecordTypesMustBeAListOfMaps() {
        // The only argument is a plain string, which the function rejects with a ScriptException
        // whose message names the parameter.
        ScriptException e = assertThrows(ScriptException.class,
                () -> eval("createSystemPromptForDataFabricChat", Type.STRING.valueOf("Order")));

        assertEquals("Invalid argument for 'availableRecordTypes'", e.getMessage());
    }

    @Test
    void currentDateIsWrittenInFullWithoutALeadingZero() {
        // The day 7 appears as "7", not "07".
        assertEquals("Monday, December 7, 2026",
                CreateSystemPromptForDataFabricChatFunction.getCurrentDateString(LocalDate.of(2026, 12, 7)));
    }
}
