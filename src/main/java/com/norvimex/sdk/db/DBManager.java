/*
 * Keeps the logged-in user's id, name and access token in a SQLite table, with one database per
 * game id. Each call opens the database, does its work and closes it, so no connection is held
 * between calls. Opening needs EgmSDK.init to have stored the Activity.
 */
package com.norvimex.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.constant.EgmSDKConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK本地数据库，保存当前登录的用户
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    private static final String TABLE_USER = "User";

    private DBManager() {}

    public static DBManager me() {
        return DBManagerSingleton.INSTANCE.instance;
    }

    private enum DBManagerSingleton {
        INSTANCE;

        private final DBManager instance;

        DBManagerSingleton() {
            instance = new DBManager();
        }
    }

    /**
     * 数据库名称为前缀加游戏编号，每次按SDK当前的Activity打开
     */
    private SQLiteDatabase open() {
        // A new helper is made on every call. The name is the prefix followed by the game id, so
        // changing the game id switches to a different database.
        return new SQLiteOpenHelper(EgmSDK.me().getActivity().getApplicationContext(),
                EgmSDKConstant.DATABASE_NAME + EgmSDK.me().getGameId(), null, EgmSDKConstant.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_USER + " (UserID TEXT PRIMARY KEY, UserName TEXT, AccessToken TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * 保存登录的用户，取代之前的用户
     */
    public void saveUser(String userId, String userName, String accessToken) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("UserName", userName);
        values.put("AccessToken", accessToken);
        SQLiteDatabase db = open();
        // Deleting every row before inserting keeps the table to the single current user.
        db.delete(TABLE_USER, null, null);
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    /**
     * 删除保存的用户
     */
    public void deleteUser() {
        SQLiteDatabase db = open();
        db.delete(TABLE_USER, null, null);
        db.close();
    }

    /**
     * 取得保存的用户，键为UserID、UserName、AccessToken；没有用户时为null
     */
    public Map<String, String> findFirst() {
        SQLiteDatabase db = open();
        // The limit of "1" means only the first row is read.
        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null, "1");
        Map<String, String> user = null;
        if (cursor.moveToFirst()) {
            user = new HashMap<>();
            // Keys come from the column names, so they match the names in the CREATE TABLE
            // statement.
            for (String column : cursor.getColumnNames()) {
                user.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        cursor.close();
        db.close();
        return user;
    }

    /**
     * 当前用户的AccessToken，没有用户时为空字符串
     */
    public String getAccessToken() {
        Map<String, String> user = findFirst();
        // An empty string marks that no user is saved; payment requests send it as the token.
        return user == null ? "" : user.get("AccessToken");
    }
}
