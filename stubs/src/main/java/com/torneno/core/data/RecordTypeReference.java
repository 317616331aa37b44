// Stand-in for the host's expression engine: the storage of a record type reference.
package com.torneno.core.data;

/**
 * A reference to a record type by its uuid.
 */
public record RecordTypeReference(String uuid) {
}
