// Stand-in for the host's record type store: it holds the record types that the host's
// configuration gives it.
package com.torneno.multirecordschat.execution.schema;

import com.torneno.core.data.RecordTypeReference;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The host's record types, of which some are replica-enabled.
 */
public class RecordTypeFetcherByUuid {
    private final List<MultiRecordChatRecordType> recordTypes;
    private final Set<String> replicaEnabledUuids;

    public RecordTypeFetcherByUuid(List<MultiRecordChatRecordType> recordTypes, Set<String> replicaEnabledUuids) {
        this.recordTypes = List.copyOf(recordTypes);
        this.replicaEnabledUuids = Set.copyOf(replicaEnabledUuids);
    }

    /**
     * The replica-enabled record types among the references, in the store's order.
     */
    public List<MultiRecordChatRecordType> fetchReplicaEnabledRecordTypes(RecordTypeReference[] references) {
        Set<String> uuids = Arrays.stream(references).map(RecordTypeReference::uuid).collect(Collectors.toSet());
        return recordTypes.stream()
                .filter(recordType -> uuids.contains(recordType.uuid()) && replicaEnabledUuids.contains(recordType.uuid()))
                .toList();
    }
}
