/*
 * Expression function that takes one text argument and returns null when
 * PromptInjectionValidator.isSafe accepts it. Otherwise it returns, as a string, the character
 * that findDisallowedCharacter reports.
 */
package com.torneno.datafabricchat.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricchat.validation.PromptInjectionValidator;

public class IsTextSafeForPromptFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "isTextSafeForPrompt";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    public IsTextSafeForPromptFunction() {
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 1, 1);

        String prompt = Type.STRING.castStorage(value[0], context);
        // Success yields null rather than false, so a non-null result is both the failure signal
        // and the offending character.
        return PromptInjectionValidator.isSafe(prompt) ? null : Type.STRING.valueOf(PromptInjectionValidator.findDisallowedCharacter(prompt));
    }
}
