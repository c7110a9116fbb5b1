package stubs.server;

import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbp2p;

/**
 * Calls between two users, relayed: a caller's query (801) goes to the callee as push 33569, and the callee's
 * answer (busy or not) back as the query's reply; the callee's approve (803) reaches the other side as an event
 * (the approve itself, with the approver's uid, when accepted; EventP2PRefuse when not), and so does a cancel
 * (807, EventP2PCancel). A query to a user who is not online is answered NotFound.
 */
final class P2pCommands {
    private P2pCommands() {
    }

    static void register(ChatServer server) {
        server.on(801, (s, body) -> {
            Pbp2p.P2pMakeP2PQuery req = Pbp2p.P2pMakeP2PQuery.parseFrom(body);
            Session callee = server.online(req.getUid());
            if (callee == null) {
                return Pbp2p.P2pMakeP2PQueryResponse.newBuilder().setStatus(Errors.NotFound).build();
            }
            int seq = s.seq;
            server.ask(callee, 33569, Pbp2p.EQFP2pP2PQuery.newBuilder().setMid(req.getMid()).setM(req.getM())
                    .setUid(s.uid()).build(), (from, answer) -> {
                Pbp2p.P2pMakeP2PQueryResponse r = Pbp2p.P2pMakeP2PQueryResponse.newBuilder().setStatus(Errors.None)
                        .setPs(Pbp2p.EQFP2pP2PQueryResponse.parseFrom(answer).getPs()).build();
                s.channel.writeAndFlush(new Frame(0, 1, seq, 801, r.toByteArray()));
                return null;
            });
            return null;
        });
        server.on(803, (s, body) -> {
            Pbp2p.P2pMakeP2PApprove req = Pbp2p.P2pMakeP2PApprove.parseFrom(body);
            server.event(req.getUid(), s.uid(), 0, req.getApply() == Pbp2p.P2PApproves.P2PA_accept
                    ? req.toBuilder().setUid(s.uid()).build() : Pbem.EventP2PRefuse.getDefaultInstance());
            return Pbp2p.P2pMakeP2PApproveResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(807, (s, body) -> {
            server.event(Pbp2p.P2pCancelCall.parseFrom(body).getUid(), s.uid(), 0,
                    Pbem.EventP2PCancel.getDefaultInstance());
            return Pbp2p.P2pCancelCallResponse.newBuilder().setStatus(Errors.None).build();
        });
    }
}
