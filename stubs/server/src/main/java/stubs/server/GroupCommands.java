package stubs.server;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbct.GroupJoinTypes;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;

/**
 * Groups: create 1025, info 16402, my groups 16401, join 1026 (an application in a GJT_Approval group), a
 * member's add-members apply 1029, add 1030, remove 1031, quit 1027, ignore an application 1028, pending and
 * own applications 1032/1033, set name and join type 1034, dismiss 16415. The members get each change as an
 * event in the group's conversation; applications go to the admin through the notice feed. A meetup group's
 * members come and go by the meetup commands (WyCommands), not by join, add, remove or quit.
 */
final class GroupCommands {
    private final ChatServer server;
    private final Store store;

    private GroupCommands(ChatServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(ChatServer server) {
        GroupCommands c = new GroupCommands(server);
        server.on(1025, (s, body) -> c.create(s.uid(), Pbgroup.GroupCreate.parseFrom(body)));
        server.on(16402, (s, body) -> {
            Pbgroup.GroupQueryInfo req = Pbgroup.GroupQueryInfo.parseFrom(body);
            Store.Group g = c.store.group(req.getGid());
            return g == null ? Pbgroup.GroupQueryInfoResponse.newBuilder().setStatus(Errors.NotFound).build()
                    : Pbgroup.GroupQueryInfoResponse.newBuilder().setStatus(Errors.None)
                    .setGroup(c.store.groupInfo(g, req.getMembers())).build();
        });
        server.on(16401, (s, body) -> c.myGroups(s.uid(), Pbgroup.GroupMyGroups.parseFrom(body)));
        server.on(1026, (s, body) -> c.join(s.uid(), Pbgroup.GroupJoin.parseFrom(body)));
        server.on(1029, (s, body) -> c.addApply(s.uid(), Pbgroup.GroupAddMembersApply.parseFrom(body)));
        server.on(1030, (s, body) -> c.add(s.uid(), Pbgroup.GroupAddMembers.parseFrom(body)));
        server.on(1031, (s, body) -> c.remove(s.uid(), Pbgroup.GroupRemoveMembers.parseFrom(body)));
        server.on(1027, (s, body) -> Pbgroup.GroupQuitResponse.newBuilder()
                .setStatus(c.quit(s.uid(), Pbgroup.GroupQuit.parseFrom(body).getGid())).build());
        server.on(1028, (s, body) -> {
            Pbgroup.GroupIgnoreApply req = Pbgroup.GroupIgnoreApply.parseFrom(body);
            Store.Group g = c.store.group(req.getGid());
            Errors e = g == null ? Errors.NotFound : g.admin != s.uid() ? Errors.NotAllow
                    : g.applies.remove(req.getUid()) == null ? Errors.NotFound : Errors.None;
            return Pbgroup.GroupIgnoreApplyResponse.newBuilder().setStatus(e).build();
        });
        server.on(1032, (s, body) -> {
            Pbgroup.GroupPendingApplications req = Pbgroup.GroupPendingApplications.parseFrom(body);
            return Pbgroup.GroupPendingApplicationsResponse.newBuilder().setStatus(Errors.None)
                    .addAllApps(c.applications(s.uid(), true, req.getLimit())).build();
        });
        server.on(1033, (s, body) -> {
            Pbgroup.GroupMyApplications req = Pbgroup.GroupMyApplications.parseFrom(body);
            return Pbgroup.GroupMyApplicationsResponse.newBuilder().setStatus(Errors.None)
                    .addAllApps(c.applications(s.uid(), false, req.getLimit())).build();
        });
        server.on(1034, (s, body) -> c.setInfo(s.uid(), Pbgroup.GroupSetGroupInfo.parseFrom(body)));
        server.on(16415, (s, body) -> Pbgroup.GroupDismissResponse.newBuilder()
                .setStatus(c.dismiss(s.uid(), Pbgroup.GroupDismiss.parseFrom(body).getGid())).build());
    }

    private Pbgroup.GroupCreateResponse create(long uid, Pbgroup.GroupCreate req) {
        Store.Group g = store.addGroup(req.getName(), uid, Pbgroup.GroupTypes.GT_Normal, req.getGjt());
        for (Pbct.UidName u : req.getUsersList()) {
            if (store.user(u.getUid()) != null && !g.members.contains(u.getUid())) {
                g.members.add(u.getUid());
            }
        }
        // the creator keeps its own notice ("me_add"): the invited members get the event
        server.event(g.members.subList(1, g.members.size()), uid, g.gid, Pbem.EventGroupCreate.newBuilder().setGid(g.gid)
                .setUid(store.uidName(uid)).addAllUsers(names(g.members)).build());
        return Pbgroup.GroupCreateResponse.newBuilder().setStatus(Errors.None).setGid(g.gid).build();
    }

    private List<Pbct.UidName> names(List<Long> uids) {
        List<Pbct.UidName> list = new ArrayList<>();
        for (long uid : uids) {
            list.add(store.uidName(uid));
        }
        return list;
    }

    /** The user's groups of the asked types (gts bit 1 << GroupTypes; 0 = all) after limit.id. */
    private Pbgroup.GroupMyGroupsResponse myGroups(long uid, Pbgroup.GroupMyGroups req) {
        int count = req.getLimit().getCount() > 0 ? req.getLimit().getCount() : Integer.MAX_VALUE;
        Pbgroup.GroupMyGroupsResponse.Builder r = Pbgroup.GroupMyGroupsResponse.newBuilder().setStatus(Errors.None);
        for (Store.Group g : store.groups()) {
            if (g.members.contains(uid) && (req.getGts() == 0 || (req.getGts() & (1 << g.gt.getNumber())) != 0)
                    && g.gid > req.getLimit().getId() && r.getGroupsCount() < count) {
                r.addGroups(store.groupInfo(g, true));
            }
        }
        return r.build();
    }

    /** GJT_Approval: an application to the admin (GJRT_Submitted); otherwise the user joins (GJRT_None). */
    private Pbgroup.GroupJoinResponse join(long uid, Pbgroup.GroupJoin req) {
        Pbgroup.GroupJoinResponse.Builder r = Pbgroup.GroupJoinResponse.newBuilder();
        Store.Group g = store.group(req.getGid());
        if (g == null || g.gt != Pbgroup.GroupTypes.GT_Normal) {
            return r.setStatus(Errors.NotFound).build();
        }
        if (g.members.contains(uid)) {
            return r.setStatus(Errors.None).setGjrt(Pbgroup.GroupJoinResponseTypes.GJRT_None).build();
        }
        if (g.gjt == GroupJoinTypes.GJT_Approval) {
            g.applies.put(uid, Pbgroup.GroupApplication.newBuilder().setGid(g.gid).setUser(store.uidName(uid))
                    .setTxt(req.getTxt()).setTm(Store.now()).build());
            server.event(g.admin, Store.NOTICE_FID, 0, Pbem.EventGroupApply.newBuilder().setGid(g.gid)
                    .setUser(store.uidName(uid)).build());
            return r.setStatus(Errors.None).setGjrt(Pbgroup.GroupJoinResponseTypes.GJRT_Submitted).build();
        }
        g.members.add(uid);
        server.event(g.members, uid, g.gid, Pbem.EventGroupJoin.newBuilder().setGid(g.gid).setUser(store.uidName(uid)).build());
        return r.setStatus(Errors.None).setGjrt(Pbgroup.GroupJoinResponseTypes.GJRT_None).build();
    }

    /** A member asks the admin to add users: kept as their applications; es = those already in or unknown. */
    private Pbgroup.GroupAddMembersApplyResponse addApply(long uid, Pbgroup.GroupAddMembersApply req) {
        Pbgroup.GroupAddMembersApplyResponse.Builder r = Pbgroup.GroupAddMembersApplyResponse.newBuilder();
        Store.Group g = store.group(req.getGid());
        if (g == null || !g.members.contains(uid) || g.gt != Pbgroup.GroupTypes.GT_Normal) {
            return r.setStatus(g == null ? Errors.NotFound : Errors.NotAllow).build();
        }
        List<Pbct.UidName> invited = new ArrayList<>();
        for (Pbct.UidName u : req.getMemsList()) {
            if (store.user(u.getUid()) == null || g.members.contains(u.getUid())) {
                r.addEs(u.getUid());
            } else {
                invited.add(store.uidName(u.getUid()));
                g.applies.put(u.getUid(), Pbgroup.GroupApplication.newBuilder().setGid(g.gid)
                        .setUser(store.uidName(u.getUid())).setTxt(req.getComment()).setTm(Store.now()).build());
            }
        }
        if (!invited.isEmpty()) {
            server.event(g.admin, Store.NOTICE_FID, 0, Pbem.EventGroupInvite.newBuilder().setGid(g.gid)
                    .setInviter(store.uidName(uid)).addAllUser(invited).build());
        }
        return r.setStatus(Errors.None).build();
    }

    /**
     * The admin adds anyone (approving their application: EventGroupApprove to the applicant, naming the admin);
     * members add directly only in a GJT_None group. oks = the uids added.
     */
    private Pbgroup.GroupAddMembersResponse add(long uid, Pbgroup.GroupAddMembers req) {
        Pbgroup.GroupAddMembersResponse.Builder r = Pbgroup.GroupAddMembersResponse.newBuilder();
        Store.Group g = store.group(req.getGid());
        if (g == null || !g.members.contains(uid) || g.gt != Pbgroup.GroupTypes.GT_Normal
                || (g.admin != uid && g.gjt == GroupJoinTypes.GJT_Approval)) {
            return r.setStatus(g == null ? Errors.NotFound : Errors.NotAllow).build();
        }
        List<Long> added = new ArrayList<>();
        List<Long> approved = new ArrayList<>();
        for (Pbct.UidName u : req.getMemsList()) {
            if (store.user(u.getUid()) != null && !g.members.contains(u.getUid())) {
                g.members.add(u.getUid());
                added.add(u.getUid());
                if (g.applies.remove(u.getUid()) != null) {
                    approved.add(u.getUid());
                }
            }
        }
        if (!added.isEmpty()) {
            server.event(g.members, uid, g.gid, Pbem.EventGroupAddMembers.newBuilder().setGid(g.gid)
                    .setExcutor(store.uidName(uid)).addAllUsers(names(added)).build());
        }
        for (long a : approved) {
            server.event(a, uid, g.gid, Pbem.EventGroupApprove.newBuilder().setUser(store.uidName(uid)).build());
        }
        return r.setStatus(Errors.None).addAllOks(added).build();
    }

    /** The admin removes members; they and the others get EventGroupRemoveMembers. */
    private Pbgroup.GroupRemoveMembersResponse remove(long uid, Pbgroup.GroupRemoveMembers req) {
        Pbgroup.GroupRemoveMembersResponse.Builder r = Pbgroup.GroupRemoveMembersResponse.newBuilder();
        Store.Group g = store.group(req.getGid());
        if (g == null || g.admin != uid || g.gt != Pbgroup.GroupTypes.GT_Normal) {
            return r.setStatus(g == null ? Errors.NotFound : Errors.NotAllow).build();
        }
        List<Long> to = new ArrayList<>(g.members);
        List<Long> removed = new ArrayList<>();
        for (Pbct.UidName u : req.getMemsList()) {
            if (u.getUid() != uid && g.members.remove(Long.valueOf(u.getUid()))) {
                removed.add(u.getUid());
            }
        }
        if (!removed.isEmpty()) {
            server.event(to, uid, g.gid, Pbem.EventGroupRemoveMembers.newBuilder().setGid(g.gid).setAdmin(uid)
                    .setNewadmin(g.admin).addAllUsers(names(removed)).build());
        }
        return r.setStatus(Errors.None).addAllOks(removed).build();
    }

    /** The member leaves; an admin hands over to the next member; the last one out ends the group. */
    private Errors quit(long uid, long gid) {
        Store.Group g = store.group(gid);
        if (g == null || !g.members.contains(uid) || g.gt != Pbgroup.GroupTypes.GT_Normal) {
            return g == null ? Errors.NotFound : Errors.NotAllow;
        }
        List<Long> to = new ArrayList<>(g.members);
        g.members.remove(Long.valueOf(uid));
        long oldAdmin = g.admin;
        if (g.members.isEmpty()) {
            store.removeGroup(gid);
        } else if (g.admin == uid) {
            g.admin = g.members.get(0);
        }
        server.event(to, uid, gid, Pbem.EventGroupQuit.newBuilder().setGid(gid).setUser(store.uidName(uid))
                .setOldadmin(oldAdmin).setNewadmin(g.admin).build());
        return Errors.None;
    }

    /** Pending applications to the groups the user runs, or the user's own; after limit.id (a gid). */
    private List<Pbgroup.GroupApplication> applications(long uid, boolean pending, Pbct.LimitID limit) {
        int count = limit.getCount() > 0 ? limit.getCount() : Integer.MAX_VALUE;
        List<Pbgroup.GroupApplication> list = new ArrayList<>();
        for (Store.Group g : store.groups()) {
            if (g.gid <= limit.getId()) {
                continue;
            }
            for (Pbgroup.GroupApplication a : g.applies.values()) {
                if ((pending ? g.admin == uid : a.getUser().getUid() == uid) && list.size() < count) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** Any member renames; only the admin sets the join type. */
    private Pbgroup.GroupSetGroupInfoResponse setInfo(long uid, Pbgroup.GroupSetGroupInfo req) {
        Store.Group g = store.group(req.getGid());
        Errors e = g == null ? Errors.NotFound : !g.members.contains(uid)
                || (req.getJointCount() > 0 && g.admin != uid) ? Errors.NotAllow : Errors.None;
        if (e == Errors.None) {
            if (req.getNameCount() > 0) {
                g.name = req.getName(0);
            }
            if (req.getJointCount() > 0) {
                g.gjt = req.getJoint(0);
            }
            server.event(g.members, uid, g.gid, Pbem.EventGroupInfoChanged.newBuilder().setGid(g.gid)
                    .addAllName(req.getNameList()).addAllJoint(req.getJointList()).build());
        }
        return Pbgroup.GroupSetGroupInfoResponse.newBuilder().setStatus(e).build();
    }

    /** The admin ends the group (a meetup group's post with it); the members get EventGroupDismiss. */
    Errors dismiss(long uid, long gid) {
        Store.Group g = store.group(gid);
        if (g == null || g.admin != uid) {
            return g == null ? Errors.NotFound : Errors.NotAllow;
        }
        Store.Post p = store.postOfGroup(gid);
        if (p != null) {
            p.dismissed = true;
            store.addScore(uid, Store.DISMISS_SCORE, www.dittor.chat.Pbwy.ScoreLogTypes.SLT_wy_dismiss_post);
        }
        store.removeGroup(gid);
        server.event(g.members, uid, gid, Pbem.EventGroupDismiss.newBuilder().setGid(gid).build());
        return Errors.None;
    }
}
