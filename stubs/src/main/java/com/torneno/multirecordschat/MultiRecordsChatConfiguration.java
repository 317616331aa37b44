// Stand-in for the host's multi-record chat: its settings.
package com.torneno.multirecordschat;

/**
 * Settings of the host's record chats.
 */
public class MultiRecordsChatConfiguration {
    private final String usernameFormat;

    public MultiRecordsChatConfiguration(String usernameFormat) {
        this.usernameFormat = usernameFormat;
    }

    /**
     * How user names are written in the records, told to the model.
     */
    public String getUsernameFormat() {
        return usernameFormat;
    }
}
