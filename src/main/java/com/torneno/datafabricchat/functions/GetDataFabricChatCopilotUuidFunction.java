/*
 * Expression function that ignores its arguments and always returns one fixed copilot name as a
 * string.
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

public class GetDataFabricChatCopilotUuidFunction extends Function {

    /**
     * The same literal that AdditionalInstructionsStage puts in its copilot requests and that is
     * used as the qualifier on that stage's bean.
     */
    public static final String COPILOT_UUID = "additionalInstructions";

    private static final long serialVersionUID = 1L;

    private static final String FN_NAME = "getDataFabricChatCopilotUuid";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        return Type.STRING.valueOf(COPILOT_UUID);
    }
}
