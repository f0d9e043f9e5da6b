// Plain stand-in for the IM service's client SDK (io.rong.imlib), which no registry serves.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM;

        /** The name used in conversation-list uris, e.g. "private". */
        public String getName() {
            return name().toLowerCase();
        }
    }
}
