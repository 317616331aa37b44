/*
 * Expression function that turns a list of record type maps and an optional username format into
 * the data fabric chat system prompt text. It converts the maps into record type models and
 * renders them as schema text. It then passes that text, the username format and today's date to
 * the injected PromptManager, which fills SCHEMA, USERNAME_FORMAT and CURRENT_DATE in its
 * template.
 */
package com.torneno.datafabricchat.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.multirecordschat.MultiRecordsChatConfiguration;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordTypeConverter;
import com.torneno.multirecordschat.execution.schema.RecordSchemaTextGenerator;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Create the system prompt for data fabric chat field based on provided record schema.
 */
public class CreateSystemPromptForDataFabricChatFunction extends Function {
    private static final long serialVersionUID = 1L;

    private static final String FN_NAME = "createSystemPromptForDataFabricChat";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Argument names in positional order: the first is the record type list and the second the
     * username format.
     */
    private static final String[] KEYWORDS = {
        "availableRecordTypes",
        "userFormat",
        "promptTemplateOverride"
    };

    /**
     * Marked transient, so serializing the function leaves these collaborators out; they are set
     * only through the constructor.
     */
    private final transient PromptManager promptManager;
    private final transient MultiRecordsChatConfiguration configuration;
    private final transient RecordSchemaTextGenerator recordSchemaTextGenerator;

    public CreateSystemPromptForDataFabricChatFunction(
            PromptManager promptManager,
            MultiRecordsChatConfiguration configuration,
            RecordSchemaTextGenerator recordSchemaTextGenerator
    ) {
        this.promptManager = promptManager;
        this.configuration = configuration;
        this.recordSchemaTextGenerator = recordSchemaTextGenerator;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value<String> eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 1);
        // The first argument must be a list of maps; any other type fails before conversion.
        if (!Type.isType(Type.LIST_OF_MAP, value[0].getType())) {
            throw new ScriptException("Invalid argument for 'availableRecordTypes'");
        }
        ImmutableDictionary[] availableRecordTypes = Type.LIST_OF_MAP.castStorage(value[0], context);
        List<MultiRecordChatRecordType> multiRecordChatRecordTypes = MultiRecordChatRecordTypeConverter.convert(availableRecordTypes);

        String usernameFormat = this.configuration.getUsernameFormat();
        // The second argument is optional: a missing or blank value keeps the configured format,
        // so "  " falls back while "First Last" replaces it.
        if (value.length > 1) {
            if (!Type.isType(Type.STRING, value[1].getType())) {
                throw new ScriptException("Invalid argument for 'userFormat'");
            }
            String usernameFormatInput = Type.STRING.castStorage(value[1], context);
            usernameFormat = usernameFormatInput.isBlank() ? usernameFormat : usernameFormatInput;
        }

        LocalDate currentDate = getCurrentDate(context);

        // Map.of rejects null values, so the schema text, username format and date string must all
        // be non-null or this throws.
        Map<String, String> templateMap = Map.of(
                "SCHEMA", this.recordSchemaTextGenerator.generateRecordSchemaForSystemPrompt(multiRecordChatRecordTypes),
                "USERNAME_FORMAT", usernameFormat,
                "CURRENT_DATE", getCurrentDateString(currentDate)
        );

        String initialSystemPrompt = this.promptManager.getSystemPrompt(templateMap);

        return Type.STRING.valueOf(initialSystemPrompt);
    }

    /**
     * Uses the context's time zone, not the server's, so near midnight two callers in different
     * zones can get different dates.
     */
    LocalDate getCurrentDate(AppianScriptContext context){
        ZoneId zoneId = context.getTimeZone().toZoneId();
        return LocalDate.now(zoneId);
    }

    static String getCurrentDateString(LocalDate currentDate){
        // Produces full weekday and month names in English, an unpadded day and a four-digit year,
        // whatever the caller's locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.ENGLISH);
        return currentDate.format(formatter);
    }
}
