// Stand-in for the host platform evaluating a function: the example that ./run starts.
package com.torneno.host;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordTypeReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Evaluates the function named by the first argument with the others as its values, and prints the
 * result as JSON. A JSON array of objects is a list of maps, a JSON array of strings a list of
 * record type references, and anything else text.
 */
public final class RunFunction {
    private static final String PLUGIN_CONFIG = "com.torneno.datafabricchat.DataFabricChatFieldSpringConfig";
    private static final ObjectMapper JSON = new ObjectMapper();

    private RunFunction() {
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        try (AnnotationConfigApplicationContext spring =
                     new AnnotationConfigApplicationContext(HostSpringConfig.class, Class.forName(PLUGIN_CONFIG))) {
            Function function = spring.getBean(FunctionSupplier.class).get(new Id(Domain.SYS, args[0]));
            Value[] values = Arrays.stream(args, 1, args.length).map(RunFunction::toValue).toArray(Value[]::new);
            Value<?> result = function.eval(new EvalPath(), values, new AppianScriptContext(TimeZone.getDefault()));
            Object storage = result == null ? null : result.getStorage();
            out.println(JSON.writeValueAsString(
                    result != null && result.getType() == Type.BOOLEAN ? storage.equals(Constants.BOOLEAN_TRUE) : storage));
        } catch (ScriptException | RuntimeException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    @SuppressWarnings("unchecked")
    private static Value<?> toValue(String argument) {
        Object json;
        try {
            json = JSON.readValue(argument, Object.class);
        } catch (JsonProcessingException e) {
            json = null;
        }
        if (json instanceof List<?> list && list.stream().allMatch(String.class::isInstance)) {
            return Type.LIST_OF_RECORD_TYPE_REFERENCE.valueOf(
                    list.stream().map(uuid -> new RecordTypeReference((String) uuid)).toArray(RecordTypeReference[]::new));
        }
        if (json instanceof List<?> list && list.stream().allMatch(Map.class::isInstance)) {
            return Type.LIST_OF_MAP.valueOf(
                    list.stream().map(map -> new ImmutableDictionary((Map<String, ?>) map)).toArray(ImmutableDictionary[]::new));
        }
        return Type.STRING.valueOf(argument);
    }
}
