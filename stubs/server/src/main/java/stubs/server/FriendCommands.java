package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import java.util.Map;

import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbfriend.FriendsTypes;
import www.dittor.chat.Pbuser;

/**
 * Friends: find a user 897, apply 785 / approve or ignore 786 (EventFriendsApply / EventFriendsApprove from the
 * notice feed), the list by relation 784 (blacklist 2, new applies 4, friends 8), blacklist 787, remove 788,
 * a friend's settings JSON {"g": group mark, "n": note} 789/790. Each relation is the user's own view.
 */
final class FriendCommands {
    private final ChatServer server;
    private final Store store;

    private FriendCommands(ChatServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(ChatServer server) {
        FriendCommands c = new FriendCommands(server);
        server.on(897, (s, body) -> c.find(Pbuser.UserFindAccurately.parseFrom(body)));
        server.on(785, (s, body) -> c.apply(s.uid(), Pbfriend.FriendsApply.parseFrom(body).getUid()));
        server.on(786, (s, body) -> c.approve(s.uid(), Pbfriend.FriendsApprove.parseFrom(body)));
        server.on(784, (s, body) -> c.list(s.uid(), Pbfriend.FriendsQueryList.parseFrom(body)));
        server.on(787, (s, body) -> {
            long uid = Pbfriend.FriendsToBlack.parseFrom(body).getUid();
            if (c.store.user(uid) == null) {
                return Pbfriend.FriendsToBlackResponse.newBuilder().setStatus(Errors.NotFound).build();
            }
            c.store.setRel(s.uid(), uid, Store.BLACK, Store.FRIEND | Store.NEW | Store.QUEUED);
            return Pbfriend.FriendsToBlackResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(788, (s, body) -> {
            Pbfriend.FriendsRemove req = Pbfriend.FriendsRemove.parseFrom(body);
            for (long uid : req.getUidList()) {
                c.store.setRel(s.uid(), uid, 0, req.getRelations() == 0 ? -1 : req.getRelations());
            }
            return Pbfriend.FriendsRemoveResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(789, (s, body) -> {
            Pbfriend.FriendsSetsModify req = Pbfriend.FriendsSetsModify.parseFrom(body);
            Store.Friend f = c.store.relation(s.uid(), req.getFid(), false);
            JsonElement data = parse(req.getData());
            if (f == null || data == null || !data.isJsonObject()) {
                return Pbfriend.FriendsSetsModifyResponse.newBuilder()
                        .setStatus(f == null ? Errors.NotFound : Errors.Param).build();
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                f.data.add(e.getKey(), e.getValue());
            }
            return Pbfriend.FriendsSetsModifyResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(790, (s, body) -> {
            Pbfriend.FriendsSetsDel req = Pbfriend.FriendsSetsDel.parseFrom(body);
            Store.Friend f = c.store.relation(s.uid(), req.getFid(), false);
            if (f == null) {
                return Pbfriend.FriendsSetsDelResponse.newBuilder().setStatus(Errors.NotFound).build();
            }
            for (String k : req.getFieldsList()) {
                f.data.remove(k);
            }
            return Pbfriend.FriendsSetsDelResponse.newBuilder().setStatus(Errors.None).build();
        });
    }

    private static JsonElement parse(ByteString json) {
        try {
            return JsonParser.parseString(json.toStringUtf8());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Pbuser.UserFindAccuratelyResponse find(Pbuser.UserFindAccurately req) {
        Store.User u;
        if (req.getFuat() == Pbuser.UserFindAccuratelyTypes.FUAT_Phone) {
            u = store.userByPhone(null, req.getValue());
        } else {
            long uid = req.getUid();
            if (uid == 0 && req.getValue().matches("\\d+")) {
                uid = Long.parseLong(req.getValue());
            }
            u = store.user(uid);
        }
        Pbuser.UserFindAccuratelyResponse.Builder r = Pbuser.UserFindAccuratelyResponse.newBuilder();
        return u == null ? r.setStatus(Errors.NotFound).build() : r.setStatus(Errors.None).setUser(u.info()).build();
    }

    /**
     * FT_Old: friends now (already, or the other had applied or still has the user as friend); FT_Black: one
     * side blacklisted the other; FT_Queued: applied before; FT_New: the apply went out.
     */
    private Pbfriend.FriendsApplyResponse apply(long uid, long to) {
        Pbfriend.FriendsApplyResponse.Builder r = Pbfriend.FriendsApplyResponse.newBuilder();
        if (to == uid || store.user(to) == null) {
            return r.setStatus(to == uid ? Errors.Param : Errors.NotFound).build();
        }
        int mine = store.rel(uid, to);
        int theirs = store.rel(to, uid);
        FriendsTypes ft;
        if (((mine | theirs) & Store.BLACK) != 0) {
            ft = FriendsTypes.FT_Black;
        } else if ((mine & Store.FRIEND) != 0) {
            ft = FriendsTypes.FT_Old;
        } else if ((mine & Store.NEW) != 0 || (theirs & Store.FRIEND) != 0) {
            store.befriend(uid, to);
            server.event(to, Store.NOTICE_FID, 0, Pbem.EventFriendsApprove.newBuilder().setUser(store.user(uid).info()).build());
            ft = FriendsTypes.FT_Old;
        } else if ((mine & Store.QUEUED) != 0) {
            ft = FriendsTypes.FT_Queued;
        } else {
            store.setRel(uid, to, Store.QUEUED, 0);
            store.setRel(to, uid, Store.NEW, 0);
            server.event(to, Store.NOTICE_FID, 0, Pbem.EventFriendsApply.newBuilder().setUser(store.user(uid).info()).build());
            ft = FriendsTypes.FT_New;
        }
        return r.setStatus(Errors.None).setFt(ft).build();
    }

    /** Only an apply from that user can be approved (FT_Old, friends both ways) or ignored (FT_None). */
    private Pbfriend.FriendsApproveResponse approve(long uid, Pbfriend.FriendsApprove req) {
        Pbfriend.FriendsApproveResponse.Builder r = Pbfriend.FriendsApproveResponse.newBuilder();
        long from = req.getUid();
        if ((store.rel(uid, from) & Store.NEW) == 0) {
            return r.setStatus(Errors.NotFound).build();
        }
        if (req.getIgnore()) {
            store.setRel(uid, from, 0, Store.NEW);
            store.setRel(from, uid, 0, Store.QUEUED);
            return r.setStatus(Errors.None).setFt(FriendsTypes.FT_None).build();
        }
        store.befriend(uid, from);
        server.event(from, Store.NOTICE_FID, 0, Pbem.EventFriendsApprove.newBuilder().setUser(store.user(uid).info()).build());
        return r.setStatus(Errors.None).setFt(FriendsTypes.FT_Old).build();
    }

    /** The relations of the asked kinds after limit.id, in id order. */
    private Pbfriend.FriendsQueryListResponse list(long uid, Pbfriend.FriendsQueryList req) {
        int count = req.getLimit().getCount() > 0 ? req.getLimit().getCount() : Integer.MAX_VALUE;
        Pbfriend.FriendsQueryListResponse.Builder r = Pbfriend.FriendsQueryListResponse.newBuilder()
                .setStatus(Errors.None).setTm(Store.now());
        for (Store.Friend f : store.relations(uid)) {
            if ((f.rel & req.getTypes()) != 0 && f.id > req.getLimit().getId() && r.getFriendsCount() < count) {
                JsonObject data = f.data;
                r.addFriends(Pbfriend.FriendInfo.newBuilder().setId(f.id).setFid(f.fid)
                        .setData(ByteString.copyFromUtf8(data.toString())));
            }
        }
        return r.build();
    }
}
