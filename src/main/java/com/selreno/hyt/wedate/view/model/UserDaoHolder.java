package com.selreno.hyt.wedate.view.model;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;

/**
 * The signed-in user's user cache (APP's userDao) as the models reach it: null store and null
 * user while nobody is signed in.
 */
public class UserDaoHolder {

    public static final UserDaoHolder instance = new UserDaoHolder();

    private UserDaoHolder() {
    }

    public UserDao<DBUser> getUserDao() {
        APP app = APP.Companion.getInstance();
        return app != null ? app.getUserDao() : null;
    }

    public DBUser getUser(long uid) {
        UserDao<DBUser> userDao = getUserDao();
        return userDao != null ? userDao.load(uid) : null;
    }

    public void saveUser(DBUser user) {
        UserDao<DBUser> userDao = getUserDao();
        if (userDao != null) {
            userDao.save(user);
        }
    }
}
