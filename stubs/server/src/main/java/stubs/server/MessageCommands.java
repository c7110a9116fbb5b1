package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbct.IdTypes;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbmsg;

/**
 * Messages: send 513 (to a user or a group's members), kept messages 515 and their counts 518/519, receipts
 * 516 (a read receipt goes to the sender as 33284), read state 517, recall 520. A message stays kept for
 * its receiver until acknowledged by 516, so a user offline at the time gets it from 515.
 */
final class MessageCommands {
    private final ChatServer server;
    private final Store store;

    private MessageCommands(ChatServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(ChatServer server) {
        MessageCommands c = new MessageCommands(server);
        server.on(513, (s, body) -> c.send(s.uid(), Pbmsg.MessageTo.parseFrom(body)));
        server.on(515, (s, body) -> c.offline(s.uid(), Pbmsg.MessageOffline.parseFrom(body)));
        server.on(516, (s, body) -> c.read(s.uid(), Pbmsg.MessageRead.parseFrom(body)));
        server.on(517, (s, body) -> c.readInfo(s.uid(), Pbmsg.QueryMessageReadInfo.parseFrom(body)));
        server.on(518, (s, body) -> c.counts(s.uid()));
        server.on(519, (s, body) -> {
            c.store.setPullTime(s.uid(), Pbmsg.MessageUpdatePullNewMessageTime.parseFrom(body).getTm());
            return Pbmsg.MessageUpdatePullNewMessageTimeResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(520, (s, body) -> c.recall(s.uid(), Pbmsg.MessageRecall.parseFrom(body)));
    }

    /** The receivers of a message to tid: the user, or the group's other members; null when not allowed. */
    private List<Long> receivers(long uid, IdTypes it, long tid) {
        List<Long> to = new ArrayList<>();
        if (it == IdTypes.IT_Group) {
            Store.Group g = store.group(tid);
            if (g == null || !g.members.contains(uid)) {
                return null;
            }
            for (long m : g.members) {
                if (m != uid) {
                    to.add(m);
                }
            }
        } else {
            if (store.user(tid) == null || (store.rel(tid, uid) & Store.BLACK) != 0) {
                return null;
            }
            to.add(tid);
        }
        return to;
    }

    private Pbmsg.MessageToResponse send(long uid, Pbmsg.MessageTo req) {
        List<Long> to = receivers(uid, req.getIt(), req.getTid());
        if (to == null) {
            return Pbmsg.MessageToResponse.newBuilder().setStatus(Errors.NotAllow).build();
        }
        long mid = store.nextMid();
        Pbmsg.MessageContent c = Pbmsg.MessageContent.newBuilder().setFid(uid)
                .setGid(req.getIt() == IdTypes.IT_Group ? req.getTid() : 0).setMid(mid).setTm(Store.now())
                .setMt(req.getMt()).setMd(req.getMd()).setData(req.getData()).build();
        store.addSent(new Store.Sent(c, req.getIt(), req.getTid()));
        for (long r : to) {
            server.deliver(r, c);
        }
        return Pbmsg.MessageToResponse.newBuilder().setStatus(Errors.None).setMid(mid).build();
    }

    /** The conversation a kept message belongs to: its group, else its sender (a user or a feed). */
    private static boolean inConversation(Pbmsg.MessageContent c, IdTypes it, long fid) {
        return it == IdTypes.IT_Group ? c.getGid() == fid : c.getGid() == 0 && c.getFid() == fid;
    }

    /** One page of the conversation's kept messages after limit.id, oldest first. */
    private Pbmsg.MessageOfflineResponse offline(long uid, Pbmsg.MessageOffline req) {
        int count = req.getLimit().getCount() > 0 ? req.getLimit().getCount() : 25;
        Pbmsg.MessageOfflineResponse.Builder r = Pbmsg.MessageOfflineResponse.newBuilder().setStatus(Errors.None);
        for (Pbmsg.MessageContent c : store.kept(uid)) {
            if (c.getMid() > req.getLimit().getId() && inConversation(c, req.getIt(), req.getFid())) {
                if (r.getMsgsCount() == count) {
                    r.setMore(true);
                    break;
                }
                r.addMsgs(c);
                r.setLastmid(c.getMid());
            }
        }
        return r.build();
    }

    /** The kept messages counted by conversation. */
    private Pbmsg.MessagePullNewMessageCountResponse counts(long uid) {
        Map<String, Pbmsg.NewMessageCount.Builder> byConversation = new LinkedHashMap<>();
        for (Pbmsg.MessageContent c : store.kept(uid)) {
            IdTypes it = c.getGid() != 0 ? IdTypes.IT_Group : IdTypes.IT_Uid;
            long fid = c.getGid() != 0 ? c.getGid() : c.getFid();
            Pbmsg.NewMessageCount.Builder n = byConversation.get(it + "-" + fid);
            if (n == null) {
                n = Pbmsg.NewMessageCount.newBuilder().setFid(fid).setIt(it);
                byConversation.put(it + "-" + fid, n);
            }
            n.setCount(n.getCount() + 1);
        }
        Pbmsg.MessagePullNewMessageCountResponse.Builder r = Pbmsg.MessagePullNewMessageCountResponse.newBuilder()
                .setStatus(Errors.None).setTm1(Store.now());
        for (Pbmsg.NewMessageCount.Builder n : byConversation.values()) {
            r.addNmc(n);
        }
        return r.build();
    }

    /** Acknowledged mids are no longer kept; read ones are marked and the senders told, one event each. */
    private Pbmsg.MessageReadResponse read(long uid, Pbmsg.MessageRead req) {
        Map<Long, List<Long>> bySender = new LinkedHashMap<>();
        for (long mid : req.getMidsList()) {
            store.drop(uid, mid);
            Store.Sent sent = store.sent(mid);
            if (req.getMs() == Pbmsg.MessageStatus.MS_Read && sent != null && sent.content.getFid() != uid
                    && sent.readers.add(uid)) {
                bySender.computeIfAbsent(sent.content.getFid(), k -> new ArrayList<>()).add(mid);
            }
        }
        for (Map.Entry<Long, List<Long>> e : bySender.entrySet()) {
            server.pushTo(e.getKey(), 33284, Pbmsg.MessageReadEvent.newBuilder().setGid(req.getGid()).setUid(uid)
                    .setMs(req.getMs()).addAllMids(e.getValue()).build());
        }
        return Pbmsg.MessageReadResponse.newBuilder().setStatus(Errors.None).build();
    }

    /** Of the asked mids (sent by the user), those read by the receiver, or by any member of a group. */
    private Pbmsg.QueryMessageReadInfoResponse readInfo(long uid, Pbmsg.QueryMessageReadInfo req) {
        Pbmsg.QueryMessageReadInfoResponse.Builder r = Pbmsg.QueryMessageReadInfoResponse.newBuilder()
                .setStatus(Errors.None);
        for (long mid : req.getMidsList()) {
            Store.Sent sent = store.sent(mid);
            if (sent != null && sent.content.getFid() == uid && sent.tid == req.getTid() && !sent.readers.isEmpty()) {
                r.addMids(mid);
            }
        }
        return r.build();
    }

    /** The sender takes the message back: no longer kept anywhere; the receivers get EventMessageRecall. */
    private Pbmsg.MessageRecallResponse recall(long uid, Pbmsg.MessageRecall req) {
        Store.Sent sent = store.sent(req.getMid());
        if (sent == null || sent.content.getFid() != uid || sent.tid != req.getTid()) {
            return Pbmsg.MessageRecallResponse.newBuilder().setStatus(Errors.NotFound).build();
        }
        store.removeSent(req.getMid());
        store.dropEverywhere(req.getMid());
        List<Long> to = receivers(uid, sent.it, sent.tid);
        long gid = sent.content.getGid();
        if (to != null) {
            server.event(to, uid, gid, Pbem.EventMessageRecall.newBuilder().setGid(gid).setMid(req.getMid())
                    .setUser(store.uidName(uid)).build());
        }
        return Pbmsg.MessageRecallResponse.newBuilder().setStatus(Errors.None).build();
    }
}
