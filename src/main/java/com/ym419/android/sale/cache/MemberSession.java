/*
 * Keeps the signed-in member for the whole app. A single instance, made on first use, holds the
 * member entity in memory and copies each of its declared fields into SPUtil storage under the
 * field's name. When memory is empty it rebuilds the entity from that storage. login and loginout
 * set a login flag that lives only in memory, then write or blank the stored fields. The same
 * instance also hands out one shared DatabaseHelper, created on first request in the app's files
 * directory.
 */
package com.ym419.android.sale.cache;

import android.util.Log;

import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.db.DatabaseHelper;
import com.ym419.android.sale.entity.MemberEntity;
import com.ym419.android.sale.util.SPUtil;

import java.lang.reflect.Field;

public class MemberSession {

    private static MemberSession session;

    private MemberEntity entity;

    private boolean isLogin;

    private DatabaseHelper databaseHelper;

    private MemberSession() {

    }

    public static MemberSession getSession() {
        if (session == null) {
            session = new MemberSession();
        }
        return session;
    }

    public void setMemberEntity(MemberEntity entity) {
        this.entity = entity;
        setLocalMemberEntity(entity);
    }

    public MemberEntity getMemberEntity() {
        // After loginout the stored fields are empty strings, so this rebuilds a non-null entity
        // whose fields are all "" rather than returning null.
        if (entity == null) {
            entity = getLocalMemberEntity();
        }
        return entity;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void login(MemberEntity entity){
        Log.i(this.getClass().getName(),"JPush-->"+entity.getUser_id());
        isLogin = true;
        setMemberEntity(entity);
    }

    public void loginout(){
        isLogin = false;
        setMemberEntity(null);
    }

    private void setLocalMemberEntity(MemberEntity entity) {
        Field[] fields = MemberEntity.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // A null entity writes "" under every field name, which is how loginout blanks the
                // stored member.
                SPUtil.put(GLApplication.getInstance(), field.getName(),
                        entity != null ? field.get(entity) : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MemberEntity getLocalMemberEntity() {
        MemberEntity entity = new MemberEntity();
        Field[] fields = MemberEntity.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // Each field is read back as a String with "" as the default, so a key never written
            // gives an empty field.
            String value = (String) SPUtil.get(GLApplication.getInstance(), field.getName(), "");
            try {
                field.set(entity, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    public DatabaseHelper getDatabaseHelper(){
        if(databaseHelper==null) {
            // The trailing "/" matters because DatabaseHelper appends its file name directly to
            // this path.
            String dbPath = GLApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
            databaseHelper = new DatabaseHelper(GLApplication.getInstance(), dbPath);
        }
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }
}
