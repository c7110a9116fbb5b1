package stubs.server;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbct.Errors;
import www.dittor.chat.Pbuser;

/** Sign-in and the user's own data: login 257, logout 258, user queries 769-771, set info 773, password 775. */
final class UserCommands {
    private final ChatServer server;
    private final Store store;

    private UserCommands(ChatServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(ChatServer server) {
        UserCommands c = new UserCommands(server);
        server.onOpen(257, (s, body) -> c.login(s, Pbuser.Login.parseFrom(body)));
        server.on(258, (s, body) -> {
            server.signOut(s);
            return Pbuser.UserLogoutResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(769, (s, body) -> c.queryInfo(Pbuser.UserQueryInfo.parseFrom(body)));
        server.on(770, (s, body) -> c.queryInfos(Pbuser.UserQueryInfo2.parseFrom(body)));
        server.on(771, (s, body) -> c.queryByPhones(Pbuser.UserQueryInfo3.parseFrom(body)));
        server.on(773, (s, body) -> c.setInfo(s, Pbuser.UserSetInfo.parseFrom(body)));
        server.onOpen(775, (s, body) -> c.setPassword(Pbuser.UserSetPassword.parseFrom(body)));
    }

    /** token/passwd on the wire = lowercase(md5(str(tm) + "Token" + secret)). */
    static String proof(int tm, String secret) {
        return Store.md5(tm + "Token" + secret);
    }

    private Pbuser.LoginResponse login(Session session, Pbuser.Login req) {
        Pbuser.LoginResponse.Builder r = Pbuser.LoginResponse.newBuilder();
        Store.User u;
        boolean ok;
        switch (req.getLogintype()) {
            case LT_UID_TOKEN:
                u = store.user(req.getUidtoken().getUid());
                ok = u != null && u.token != null && proof(req.getTm(), u.token).equals(req.getUidtoken().getToken());
                break;
            case LT_UID_PASSWD:
                u = store.user(req.getUidpasswd().getUid());
                ok = u != null && proof(req.getTm(), u.passwd).equals(req.getUidpasswd().getPasswd());
                break;
            case LT_PHONE_PASSWD:
                u = store.userByPhone(req.getPhonepasswd().getZone(), req.getPhonepasswd().getPhone());
                ok = u != null && proof(req.getTm(), u.passwd).equals(req.getPhonepasswd().getPasswd());
                break;
            case LT_PHONE_MOB:
                // The SMS code is checked by the app's SMS service; the server takes any code given.
                u = store.userByPhone(req.getPhonemob().getZone(), req.getPhonemob().getPhone());
                ok = !req.getPhonemob().getMob().isEmpty();
                break;
            default:
                // WeChat sign-in is a service that can't be had here.
                return r.setStatus(Errors.NotAllow).build();
        }
        if (u == null) {
            return r.setStatus(Errors.NotFound).build();
        }
        if (!ok) {
            return r.setStatus(Errors.Token).build();
        }
        String token;
        synchronized (store) {
            token = req.getLogintype() == Pbuser.LoginTypes.LT_UID_TOKEN ? u.token : store.newToken(u);
        }
        server.signIn(session, u.uid);
        return r.setStatus(Errors.None).setUser(info(u)).setToken(token)
                .setTime((int) (System.currentTimeMillis() / 1000)).build();
    }

    private Pbct.UserInfo info(Store.User u) {
        synchronized (store) {
            return u.info();
        }
    }

    private Pbuser.UserQueryInfoResponse queryInfo(Pbuser.UserQueryInfo req) {
        Store.User u = store.user(req.getUid());
        if (u == null) {
            return Pbuser.UserQueryInfoResponse.newBuilder().setStatus(Errors.NotFound).build();
        }
        return Pbuser.UserQueryInfoResponse.newBuilder().setStatus(Errors.None).setUser(info(u)).build();
    }

    /** The users that exist, in the order asked; unknown uids are left out. */
    private Pbuser.UserQueryInfo2Response queryInfos(Pbuser.UserQueryInfo2 req) {
        Pbuser.UserQueryInfo2Response.Builder r = Pbuser.UserQueryInfo2Response.newBuilder().setStatus(Errors.None);
        for (long uid : req.getUidsList()) {
            Store.User u = store.user(uid);
            if (u != null) {
                r.addUsers(info(u));
            }
        }
        return r.build();
    }

    private Pbuser.UserQueryInfo3Response queryByPhones(Pbuser.UserQueryInfo3 req) {
        Pbuser.UserQueryInfo3Response.Builder r = Pbuser.UserQueryInfo3Response.newBuilder().setStatus(Errors.None);
        for (String phone : req.getPhonesList()) {
            Store.User u = store.userByPhone(null, phone);
            if (u != null) {
                r.addUsers(info(u));
            }
        }
        return r.build();
    }

    /** Each field is a list with at most one element: the properties given are set, the others kept. */
    private Pbuser.UserSetInfoResponse setInfo(Session session, Pbuser.UserSetInfo req) {
        Store.User u = store.user(session.uid());
        if (u == null) {
            return Pbuser.UserSetInfoResponse.newBuilder().setStatus(Errors.NotFound).build();
        }
        synchronized (store) {
            if (req.getNameCount() > 0) u.name = req.getName(0);
            if (req.getGenderCount() > 0) u.gender = req.getGender(0);
            if (req.getAvatarCount() > 0) u.avatar = req.getAvatar(0);
            if (req.getBirthdayCount() > 0) u.birthday = req.getBirthday(0);
            if (req.getCountryCount() > 0) u.country = req.getCountry(0);
            if (req.getProvinceCount() > 0) u.province = req.getProvince(0);
            if (req.getCityCount() > 0) u.city = req.getCity(0);
        }
        return Pbuser.UserSetInfoResponse.newBuilder().setStatus(Errors.None).build();
    }

    /** By phone and SMS code (the code is the SMS service's to check); passwd is lowercase(md5(password)). */
    private Pbuser.UserSetPasswordResponse setPassword(Pbuser.UserSetPassword req) {
        Pbuser.UserSetPasswordResponse.Builder r = Pbuser.UserSetPasswordResponse.newBuilder();
        if (req.getMob().isEmpty() || req.getPasswd().isEmpty()) {
            return r.setStatus(Errors.Param).build();
        }
        Store.User u = store.userByPhone(req.getZone(), req.getPhone());
        if (u == null) {
            return r.setStatus(Errors.NotFound).build();
        }
        synchronized (store) {
            u.passwd = req.getPasswd();
        }
        return r.setStatus(Errors.None).build();
    }
}
