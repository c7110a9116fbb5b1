package stubs.server;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbct.JoinTypes;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbwy;
import www.dittor.chat.Pbwy.ScoreLogTypes;

/**
 * Meetups: a post (20481) comes with its meetup group; the feed 20483 filters by category, city, gender
 * (gts: bits of GenderTypes numbers), post type (pts: bit 1 << PostTypes) and video check (vvts 8 = checked
 * authors only), sorted by st and paged after the post limitid.id; joining 20484 is direct for JT_None or an
 * invitee, else an application the author agrees to or refuses (20500); invitations 20499/20507, leave, cancel,
 * kickout, join type; the user lists 20488/20489/20490/20505; grades 20491 and the trust score with its log,
 * verifications 20501/20502, reports 20497, user states 20737/20738/20498. Notices to one user go through the
 * meetup feed (Store.WY_FID); changes of the group go to its members.
 */
final class WyCommands {
    /** The state of an identity or video check that passed, as the app compares it. */
    static final int CHECKED = 8;

    private final ChatServer server;
    private final Store store;

    private WyCommands(ChatServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(ChatServer server) {
        WyCommands c = new WyCommands(server);
        Store store = server.store();
        server.on(20481, (s, body) -> c.create(s.uid(), Pbwy.WyCreatePost.parseFrom(body)));
        server.on(20482, (s, body) -> {
            Store.Post p = store.postOfGroup(Pbwy.WyQueryPost.parseFrom(body).getGid());
            return p == null ? Pbwy.WyQueryPostResponse.newBuilder().setStatus(Errors.NotFound).build()
                    : Pbwy.WyQueryPostResponse.newBuilder().setStatus(Errors.None).setWpi(c.info(p, null)).build();
        });
        server.on(20487, (s, body) -> {
            Pbwy.WyQueryPost2Response.Builder r = Pbwy.WyQueryPost2Response.newBuilder().setStatus(Errors.None);
            for (long gid : Pbwy.WyQueryPost2.parseFrom(body).getGidList()) {
                Store.Post p = store.postOfGroup(gid);
                if (p != null) {
                    r.addWpi(c.info(p, null));
                }
            }
            return r.build();
        });
        server.on(20483, (s, body) -> Pbwy.WyQueryPostsResponse.newBuilder().setStatus(Errors.None)
                .addAllWpi(c.feed(s.uid(), Pbwy.WyQueryPosts.parseFrom(body))).build());
        server.on(20484, (s, body) -> c.join(s.uid(), Pbwy.WyJoin.parseFrom(body)));
        server.on(20500, (s, body) -> Pbwy.WyAgreeApplyResponse.newBuilder()
                .setStatus(c.agree(s.uid(), Pbwy.WyAgreeApply.parseFrom(body))).build());
        server.on(20499, (s, body) -> Pbwy.WyInviteResponse.newBuilder()
                .setStatus(c.invite(s.uid(), Pbwy.WyInvite.parseFrom(body))).build());
        server.on(20507, (s, body) -> {
            Pbwy.WyInviteRefuse req = Pbwy.WyInviteRefuse.parseFrom(body);
            Store.Post p = store.postOfGroup(req.getGroup().getGid());
            Long inviter = p == null ? null : p.invited.remove(s.uid());
            if (inviter == null) {
                return Pbwy.WyInviteRefuseResponse.newBuilder().setStatus(Errors.NotFound).build();
            }
            server.event(req.getUid() != 0 ? req.getUid() : inviter, Store.WY_FID, 0, Pbem.EventWyInvitationRefuse
                    .newBuilder().setUser(store.uidName(s.uid())).setWy(c.basic(p)).build());
            return Pbwy.WyInviteRefuseResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(20485, (s, body) -> Pbwy.WyLeaveResponse.newBuilder()
                .setStatus(c.leave(s.uid(), Pbwy.WyLeave.parseFrom(body).getGid(), null)).build());
        server.on(20503, (s, body) -> {
            Pbwy.WyKickout req = Pbwy.WyKickout.parseFrom(body);
            Store.Post p = store.postOfGroup(req.getGid());
            Errors e = p == null ? Errors.NotFound : p.uid != s.uid() ? Errors.NotAllow
                    : c.leave(req.getUser().getUid(), req.getGid(), s.uid());
            return Pbwy.WyKickoutResponse.newBuilder().setStatus(e).build();
        });
        server.on(20486, (s, body) -> {
            Store.Post p = store.postOfGroup(Pbwy.WyCancelApply.parseFrom(body).getGid());
            boolean had = p != null && p.applies.remove(s.uid()) != null;
            return Pbwy.WyCancelApplyResponse.newBuilder().setStatus(had ? Errors.None : Errors.NotFound).build();
        });
        server.on(20504, (s, body) -> {
            Store.Post p = store.postOfGroup(Pbwy.WyIsMyApplication.parseFrom(body).getGid());
            return Pbwy.WyIsMyApplicationResponse.newBuilder().setStatus(Errors.None)
                    .setYes(p != null && p.applies.containsKey(s.uid())).build();
        });
        server.on(20488, (s, body) -> Pbwy.WyMyApplyPostsResponse.newBuilder().setStatus(Errors.None)
                .addAllWpi(c.list(Pbwy.WyMyApplyPosts.parseFrom(body).getLimit(), 0,
                        p -> p.applies.containsKey(s.uid()))).build());
        server.on(20489, (s, body) -> {
            Pbwy.WyMyJoinPosts req = Pbwy.WyMyJoinPosts.parseFrom(body);
            return Pbwy.WyMyJoinPostsResponse.newBuilder().setStatus(Errors.None).addAllWpi(c.list(req.getLimit(),
                    req.getOngoing(), p -> p.uid != s.uid() && p.mems.containsKey(s.uid()))).build();
        });
        server.on(20490, (s, body) -> {
            Pbwy.WyMyPosts req = Pbwy.WyMyPosts.parseFrom(body);
            return Pbwy.WyMyPostsResponse.newBuilder().setStatus(Errors.None)
                    .addAllWpi(c.list(req.getLimit(), req.getOngoing(), p -> p.uid == s.uid())).build();
        });
        server.on(20505, (s, body) -> {
            Pbwy.WyQueryPostsOfUser req = Pbwy.WyQueryPostsOfUser.parseFrom(body);
            return Pbwy.WyQueryPostsOfUserResponse.newBuilder().setStatus(Errors.None)
                    .addAllWpi(c.list(req.getLimitid(), req.getOngoing(), p -> p.uid == req.getUid())).build();
        });
        server.on(20491, (s, body) -> Pbwy.WyGradeUserResponse.newBuilder()
                .setStatus(c.grade(s.uid(), Pbwy.WyGradeUser.parseFrom(body))).build());
        server.on(20492, (s, body) -> {
            Pbwy.WyQueryUserInfoResponse.Builder r = Pbwy.WyQueryUserInfoResponse.newBuilder().setStatus(Errors.None);
            for (long uid : Pbwy.WyQueryUserInfo.parseFrom(body).getUidsList()) {
                Store.WyUser w = store.wyUser(uid);
                JsonObject labels = new JsonObject();
                w.labels.forEach(labels::addProperty);
                r.addUsers(Pbwy.WyUserInfo.newBuilder().setScore(w.score).setIdstate(w.idstate).setVstate(w.vstate)
                        .setState(c.state(w)).setVideo(w.video).setLabels(ByteString.copyFromUtf8(labels.toString())));
            }
            return r.build();
        });
        server.on(20497, (s, body) -> {
            Pbwy.WyAccuse req = Pbwy.WyAccuse.parseFrom(body);
            Store.Post p = req.getIt() == Pbct.IdTypes.IT_Group ? store.postOfGroup(req.getTid()) : null;
            long accused = p != null ? p.uid : req.getIt() == Pbct.IdTypes.IT_Uid ? req.getTid() : 0;
            // a plain group is recorded too; it has no host whose score drops
            boolean plainGroup = p == null && req.getIt() == Pbct.IdTypes.IT_Group && store.group(req.getTid()) != null;
            if (!plainGroup && store.user(accused) == null) {
                return Pbwy.WyAccuseResponse.newBuilder().setStatus(Errors.NotFound).build();
            }
            store.accuse(s.uid(), req.getIt(), req.getTid(), req.getContent());
            if (!plainGroup) {
                store.addScore(accused, Store.ACCUSED_SCORE, ScoreLogTypes.SLT_accuse);
            }
            return Pbwy.WyAccuseResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(20498, (s, body) -> c.usersOfState(s.uid(), Pbwy.WyUsersOfState.parseFrom(body)));
        server.on(20508, (s, body) -> {
            Pbct.LimitID limit = Pbwy.WyQueryMyScoreLogs.parseFrom(body).getLimit();
            Pbwy.WyQueryMyScoreLogsResponse.Builder r = Pbwy.WyQueryMyScoreLogsResponse.newBuilder().setStatus(Errors.None);
            List<Pbwy.ScoreLog> logs = store.wyUser(s.uid()).logs;
            for (int i = logs.size() - 1; i >= 0; i--) {
                if ((limit.getId() == 0 || logs.get(i).getId() < limit.getId())
                        && (limit.getCount() == 0 || r.getLogsCount() < limit.getCount())) {
                    r.addLogs(logs.get(i));
                }
            }
            return r.build();
        });
        server.on(20737, (s, body) -> {
            Pbwy.WyUserStateSet req = Pbwy.WyUserStateSet.parseFrom(body);
            Store.WyUser w = store.wyUser(s.uid());
            w.state = req.getState();
            // the app sends how long the state lasts, in seconds (0: for good); it is kept as its end
            w.stateEtm = req.getStateEtm() == 0 ? 0 : Store.now() + req.getStateEtm();
            w.stateAccess = req.getStateAccess();
            return Pbwy.WyUserStateSetResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(20738, (s, body) -> {
            Pbwy.WyUserStateQueryResponse.Builder r = Pbwy.WyUserStateQueryResponse.newBuilder().setStatus(Errors.None);
            for (long uid : Pbwy.WyUserStateQuery.parseFrom(body).getUidsList()) {
                r.addWusi(Pbwy.WyUserStateInfo.newBuilder().setUid(uid).setState(c.state(store.wyUser(uid))));
            }
            return r.build();
        });
        server.on(20752, (s, body) -> {
            Pbwy.WyModifyPostJoinType req = Pbwy.WyModifyPostJoinType.parseFrom(body);
            Store.Post p = store.postOfGroup(req.getGid());
            if (p == null || p.uid != s.uid()) {
                return Pbwy.WyModifyPostJoinTypeResponse.newBuilder()
                        .setStatus(p == null ? Errors.NotFound : Errors.NotAllow).build();
            }
            p.jt = req.getJt();
            store.group(p.gid).gjt = gjt(p.jt);
            server.event(store.group(p.gid).members, s.uid(), p.gid, Pbem.EventWyJoinTypeModify.newBuilder()
                    .setGid(p.gid).setJt(p.jt).build());
            return Pbwy.WyModifyPostJoinTypeResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(20501, (s, body) -> {
            Pbwy.WyUserSetIdcard req = Pbwy.WyUserSetIdcard.parseFrom(body);
            if (req.getFront().isEmpty() || req.getBack().isEmpty()) {
                return Pbwy.WyUserSetIdcardResponse.newBuilder().setStatus(Errors.Param).build();
            }
            Store.WyUser w = store.wyUser(s.uid());
            w.idFront = req.getFront();
            w.idBack = req.getBack();
            if (w.idstate != CHECKED) {
                w.idstate = CHECKED;
                store.addScore(s.uid(), Store.CHECK_SCORE, ScoreLogTypes.SLT_id_verify);
            }
            return Pbwy.WyUserSetIdcardResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(20502, (s, body) -> {
            Pbwy.WyUserSetVideo req = Pbwy.WyUserSetVideo.parseFrom(body);
            if (req.getVideo().isEmpty()) {
                return Pbwy.WyUserSetVideoResponse.newBuilder().setStatus(Errors.Param).build();
            }
            Store.WyUser w = store.wyUser(s.uid());
            w.video = req.getVideo();
            if (w.vstate != CHECKED) {
                w.vstate = CHECKED;
                store.addScore(s.uid(), Store.CHECK_SCORE, ScoreLogTypes.SLT_video_verify);
            }
            return Pbwy.WyUserSetVideoResponse.newBuilder().setStatus(Errors.None).build();
        });
    }

    private static Pbct.GroupJoinTypes gjt(JoinTypes jt) {
        return jt == JoinTypes.JT_Apply ? Pbct.GroupJoinTypes.GJT_Approval : Pbct.GroupJoinTypes.GJT_None;
    }

    /** The user's state while it lasts (state_etm 0 = no end). */
    private String state(Store.WyUser w) {
        return w.stateEtm == 0 || w.stateEtm > Store.now() ? w.state : "";
    }

    Pbct.WyPostBasicInfo basic(Store.Post p) {
        Store.Group g = store.group(p.gid);
        return Pbct.WyPostBasicInfo.newBuilder().setGid(p.gid).setTm(p.req.getTm()).setEtm(p.req.getEtm())
                .setCategory(p.req.getCategory()).setSubject(p.req.getSubject()).setGeon(p.req.getGeon())
                .setName(g == null ? "" : g.name).build();
    }

    /** The post as the app shows it; distance in km from `from` when given. */
    Pbwy.WyPostInfo info(Store.Post p, Pbct.Location from) {
        Pbwy.WyCreatePost q = p.req;
        Store.WyUser w = store.wyUser(p.uid);
        Pbwy.WyPostInfo.Builder b = Pbwy.WyPostInfo.newBuilder().setId(p.id).setGid(p.gid).setUid(p.uid)
                .setSubject(q.getSubject()).setCategory(q.getCategory()).setTm(q.getTm()).setEtm(q.getEtm())
                .setCtm(p.ctm).setCity(q.getCity()).setGeon(q.getGeon()).setGeom(q.getGeom()).setPt(q.getPt())
                .setGender(q.getGender()).setNmin(q.getNmin()).setNmax(q.getNmax()).setData(q.getData()).setJt(p.jt)
                .setDecription(q.getDecription()).addAllImages(q.getImagesList()).setCompanion(q.getCompanion())
                .addAllMems(p.mems.values()).setScore(w.score).setIdcardState(w.idstate).setVideoState(w.vstate);
        if (from != null && (from.getLatitude() != 0 || from.getLongitude() != 0)) {
            b.setDistance((float) km(from, q.getGeom()));
        }
        return b.build();
    }

    private static double km(Pbct.Location a, Pbct.Location b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private Pbwy.WyCreatePostResponse create(long uid, Pbwy.WyCreatePost req) {
        if (req.getSubject().isEmpty() || (req.getNmax() > 0 && req.getNmax() < req.getNmin())) {
            return Pbwy.WyCreatePostResponse.newBuilder().setStatus(Errors.Param).build();
        }
        String name = req.getGroupname().isEmpty() ? req.getSubject() : req.getGroupname();
        Store.Group g = store.addGroup(name, uid, Pbgroup.GroupTypes.GT_Woyue, gjt(req.getJt()));
        store.addPost(uid, g.gid, req);
        store.addScore(uid, Store.PUBLISH_SCORE, ScoreLogTypes.SLT_wy_publish_post);
        server.event(g.members, uid, g.gid, Pbem.EventGroupCreate.newBuilder().setGid(g.gid)
                .setUid(store.uidName(uid)).addUsers(store.uidName(uid)).build());
        return Pbwy.WyCreatePostResponse.newBuilder().setStatus(Errors.None).setGid(g.gid).build();
    }

    /** The discover feed: filtered, sorted, one page after the post limitid.id. */
    private List<Pbwy.WyPostInfo> feed(long uid, Pbwy.WyQueryPosts req) {
        locate(uid, req.getLoc());
        List<Pbwy.WyPostInfo> all = new ArrayList<>();
        for (Store.Post p : store.posts()) {
            Pbwy.WyCreatePost q = p.req;
            if ((req.getCategorysCount() == 0 || req.getCategorysList().contains(q.getCategory()))
                    && (req.getCityidsCount() == 0 || req.getCityidsList().contains(q.getCityid()))
                    && (req.getGts() == 0 || q.getGender() == Pbwy.GenderTypes.GT_All
                        || (req.getGts() & q.getGender().getNumber()) != 0)
                    && (req.getPts() == 0 || (req.getPts() & (1 << q.getPtValue())) != 0)
                    && (req.getVvts() != CHECKED || store.wyUser(p.uid).vstate == CHECKED)) {
                all.add(info(p, req.getLoc()));
            }
        }
        Comparator<Pbwy.WyPostInfo> order;
        switch (req.getSt()) {
            case ST_ActivityTime:
                order = Comparator.comparingInt(Pbwy.WyPostInfo::getTm);
                break;
            case ST_TrustScore:
                order = Comparator.comparingInt(Pbwy.WyPostInfo::getScore).reversed();
                break;
            case ST_Distance:
                order = Comparator.comparingDouble(Pbwy.WyPostInfo::getDistance);
                break;
            default:
                order = Comparator.comparingInt(Pbwy.WyPostInfo::getCtm).reversed();
        }
        all.sort(order.thenComparing(Comparator.comparingLong(Pbwy.WyPostInfo::getId).reversed()));
        int from = 0;
        for (int i = 0; i < all.size() && req.getLimitid().getId() != 0; i++) {
            if (all.get(i).getId() == req.getLimitid().getId()) {
                from = i + 1;
            }
        }
        int count = req.getLimitid().getCount() > 0 ? req.getLimitid().getCount() : all.size();
        return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
    }

    /** The posts that pass, newest first, before the post limit.id; ongoing = not started yet. */
    private List<Pbwy.WyPostInfo> list(Pbct.LimitID limit, int ongoing, Predicate<Store.Post> which) {
        List<Pbwy.WyPostInfo> list = new ArrayList<>();
        for (Store.Post p : store.posts()) {
            if (which.test(p) && (limit.getId() == 0 || p.id < limit.getId())
                    && (ongoing == 0 || p.req.getTm() >= Store.now())
                    && (limit.getCount() == 0 || list.size() < limit.getCount())) {
                list.add(info(p, null));
            }
        }
        return list;
    }

    private boolean full(Store.Post p, int companion) {
        return p.req.getNmax() > 0 && p.count() + companion > p.req.getNmax();
    }

    private void admit(Store.Post p, long uid, int companion, long inviter) {
        p.mems.put(uid, Pbwy.WyPostUidCountInviter.newBuilder().setUid(uid).setCompanion(companion)
                .setInviter(inviter).build());
        Store.Group g = store.group(p.gid);
        g.members.add(uid);
        server.event(g.members, uid, p.gid, Pbem.EventWyJoin.newBuilder().setGid(p.gid).setUser(store.uidName(uid)).build());
    }

    /** JT_None or invited: joined (reply JT_None); JT_Apply: an application to the author (reply JT_Apply). */
    private Pbwy.WyJoinResponse join(long uid, Pbwy.WyJoin req) {
        Pbwy.WyJoinResponse.Builder r = Pbwy.WyJoinResponse.newBuilder();
        Store.Post p = store.postOfGroup(req.getGroup().getId());
        if (p == null) {
            return r.setStatus(Errors.NotFound).build();
        }
        if (p.mems.containsKey(uid)) {
            return r.setStatus(Errors.None).setJt(JoinTypes.JT_None).build();
        }
        if (full(p, req.getCompanion()) || (p.req.getEtm() > 0 && p.req.getEtm() < Store.now())) {
            return r.setStatus(Errors.NotAllow).build();
        }
        Long inviter = p.invited.remove(uid);
        if (p.jt == JoinTypes.JT_None || inviter != null) {
            p.applies.remove(uid);
            admit(p, uid, req.getCompanion(), inviter != null ? inviter : req.getInviter());
            if (inviter != null) {
                server.event(inviter, Store.WY_FID, 0, Pbem.EventWyApproveInvitation.newBuilder()
                        .setUser(store.uidName(uid)).setWy(basic(p)).build());
            }
            return r.setStatus(Errors.None).setJt(JoinTypes.JT_None).build();
        }
        p.applies.put(uid, Pbwy.WyPostUidCountInviter.newBuilder().setUid(uid).setCompanion(req.getCompanion())
                .setInviter(req.getInviter()).build());
        server.event(p.uid, Store.WY_FID, 0, Pbem.EventWyApply.newBuilder().setUser(store.uidName(uid))
                .setWy(basic(p)).setCompanion(req.getCompanion()).build());
        return r.setStatus(Errors.None).setJt(JoinTypes.JT_Apply).build();
    }

    /** The author agrees (refuse 0: the applicant joins) or refuses; the applicant gets EventWyApproveApply. */
    private Errors agree(long uid, Pbwy.WyAgreeApply req) {
        Store.Post p = store.postOfGroup(req.getGroup().getId());
        if (p == null || p.uid != uid) {
            return p == null ? Errors.NotFound : Errors.NotAllow;
        }
        long applicant = req.getUser().getUid();
        Pbwy.WyPostUidCountInviter a = p.applies.get(applicant);
        if (a == null) {
            return Errors.NotFound;
        }
        if (req.getRefuse() == 0 && full(p, a.getCompanion())) {
            return Errors.NotAllow;
        }
        p.applies.remove(applicant);
        if (req.getRefuse() == 0) {
            admit(p, applicant, a.getCompanion(), a.getInviter());
        }
        server.event(applicant, Store.WY_FID, 0, Pbem.EventWyApproveApply.newBuilder().setUser(store.uidName(uid))
                .setWy(basic(p)).setRefuse(req.getRefuse()).build());
        return Errors.None;
    }

    /** The author invites users not in yet; each gets EventWyInvitation. */
    private Errors invite(long uid, Pbwy.WyInvite req) {
        Store.Post p = store.postOfGroup(req.getGroup().getId());
        if (p == null || p.uid != uid) {
            return p == null ? Errors.NotFound : Errors.NotAllow;
        }
        for (long to : req.getUidsList()) {
            if (store.user(to) != null && !p.mems.containsKey(to)) {
                p.invited.put(to, uid);
                server.event(to, Store.WY_FID, 0, Pbem.EventWyInvitation.newBuilder().setUser(store.uidName(uid))
                        .setWy(basic(p)).build());
            }
        }
        return Errors.None;
    }

    /** A member leaves (EventWyLeave), or is put out by the author `admin` (EventWyKickout); not the author. */
    private Errors leave(long uid, long gid, Long admin) {
        Store.Post p = store.postOfGroup(gid);
        if (p == null || !p.mems.containsKey(uid) || p.uid == uid) {
            return p == null || !p.mems.containsKey(uid) ? Errors.NotFound : Errors.NotAllow;
        }
        Store.Group g = store.group(gid);
        List<Long> to = new ArrayList<>(g.members);
        p.mems.remove(uid);
        g.members.remove(Long.valueOf(uid));
        server.event(to, admin == null ? uid : admin, gid, admin == null
                ? Pbem.EventWyLeave.newBuilder().setGid(gid).setUser(store.uidName(uid)).build()
                : Pbem.EventWyKickout.newBuilder().setGid(gid).setUser(store.uidName(uid))
                .setAdmin(store.uidName(admin)).build());
        return Errors.None;
    }

    /** One grade per grader, graded user and post, between two of its members; it moves the trust score. */
    private Errors grade(long uid, Pbwy.WyGradeUser req) {
        Store.Post p = store.postOfGroup(req.getGid());
        if (p == null || uid == req.getUid() || !p.mems.containsKey(uid) || !p.mems.containsKey(req.getUid())
                || !p.grades.add(uid + "-" + req.getUid())) {
            return p == null ? Errors.NotFound : Errors.NotAllow;
        }
        store.addScore(req.getUid(), req.getGrade() == 0 ? Store.GOOD_GRADE : Store.BAD_GRADE, ScoreLogTypes.SLT_wy_user_grade);
        Store.WyUser w = store.wyUser(req.getUid());
        for (String label : req.getLabelsList()) {
            w.labels.merge(label, 1, Integer::sum);
        }
        return Errors.None;
    }

    /** Users whose current state is the one asked (any when empty), by uid after limit.id. */
    private Pbwy.WyUsersOfStateResponse usersOfState(long asker, Pbwy.WyUsersOfState req) {
        locate(asker, req.getLoc());
        Pbwy.WyUsersOfStateResponse.Builder r = Pbwy.WyUsersOfStateResponse.newBuilder().setStatus(Errors.None);
        int count = req.getLimit().getCount() > 0 ? req.getLimit().getCount() : Integer.MAX_VALUE;
        for (long uid : store.uids()) {
            String state = state(store.wyUser(uid));
            if (uid > req.getLimit().getId() && !state.isEmpty()
                    && (req.getState().isEmpty() || req.getState().equals(state)) && r.getUosCount() < count) {
                r.addUos(Pbwy.UserOfState.newBuilder().setUid(uid).setLoc(store.wyUser(uid).loc));
            }
        }
        return r.build();
    }

    /** Keeps where a user's query came from as the user's last location; (0, 0) tells none. */
    private void locate(long uid, Pbct.Location loc) {
        if (loc.getLatitude() != 0 || loc.getLongitude() != 0) {
            store.wyUser(uid).loc = loc;
        }
    }
}
