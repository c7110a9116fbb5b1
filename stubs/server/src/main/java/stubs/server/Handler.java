package stubs.server;

import com.google.protobuf.MessageLite;

/** Answers one command id: parses the request body and returns the reply message, or null for no reply. */
public interface Handler {
    MessageLite handle(Session session, byte[] body) throws Exception;
}
