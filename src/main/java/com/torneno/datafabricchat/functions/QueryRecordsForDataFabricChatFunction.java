/*
 * Expression function that takes a list of record type references and returns a list of maps
 * describing them. The record types are fetched through fetchReplicaEnabledRecordTypes and
 * converted with MultiRecordChatRecordTypeConverter; the output has the shape that the pipeline
 * function's availableRecordTypes argument is converted back from.
 */
package com.torneno.datafabricchat.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordTypeReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordTypeConverter;
import com.torneno.multirecordschat.execution.schema.RecordTypeFetcherByUuid;

import java.util.List;

public class QueryRecordsForDataFabricChatFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "queryRecordsForDataFabricChat";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private static final String[] KEYWORDS = {"recordTypes"};

    /**
     * Transient, so default Java serialization skips the fetcher.
     */
    private final transient RecordTypeFetcherByUuid recordTypeFetcherByUuid;

    public QueryRecordsForDataFabricChatFunction(RecordTypeFetcherByUuid recordTypeFetcherByUuid) {
        this.recordTypeFetcherByUuid = recordTypeFetcherByUuid;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value<ImmutableDictionary[]> eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 1);

        RecordTypeReference[] recordTypeRefs = Type.LIST_OF_RECORD_TYPE_REFERENCE.castStorage(value[0], context);
        // A null or empty reference list short-circuits to an empty list without calling the
        // fetcher.
        if (recordTypeRefs != null && recordTypeRefs.length != 0) {
            List<MultiRecordChatRecordType> multiRecordChatRecordTypes = this.recordTypeFetcherByUuid.fetchReplicaEnabledRecordTypes(recordTypeRefs);
            // The fetcher decides which of the requested types are returned, so the output can
            // hold fewer entries than the input.
            return Type.LIST_OF_MAP.valueOf(MultiRecordChatRecordTypeConverter.convert(multiRecordChatRecordTypes));
        }
        return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]);
    }
}
