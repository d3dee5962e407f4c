/*
 * Keeps the users stored through DataSource in step with an in-memory list, a map keyed by server
 * person id, and one JPEG per user under Constants.ImagePath. getUserList reloads both caches from
 * the database and creates the image directory. The lookup, delete and add methods then read or
 * update those caches alongside the database. getNameFromPersonId and deleteByPersonId see only
 * cached users, so getUserList or addDataSource(User) must run first. Each call opens a new
 * DataSource on the application context.
 */
package selmelia.classbrand.android.arcface.util;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selmelia.classbrand.android.AppApplication;
import selmelia.classbrand.android.arcface.model.User;
import selmelia.classbrand.android.entity.Constants;

public class UserDataUtil {
    /**
     * Holds the same User objects as userList, keyed by getServerPersonId, so any removal must
     * touch both.
     */
    private static Map<String, User> userMap = new HashMap<String, User>();
    private static ArrayList<User> userList = new ArrayList<User>();

    public static User getUserById(String userId) {
        DataSource dataSource = new DataSource(AppApplication.getContext());
        return dataSource.getUserByPersonId(userId);
    }

    public static int getUserCount() {
        // Counts by loading every user row from the database rather than the cache; a null list
        // gives 0.
        DataSource dataSource = new DataSource(AppApplication.getContext());
        ArrayList<User> users = dataSource.getAllUser();
        return users == null || users.size() == 0 ? 0 : users.size();
    }

    public static void clearDb() {
        DataSource dataSource = new DataSource(AppApplication.getContext());
        List<User> users = dataSource.getAllUser();
        for (int i = 0; i < users.size(); i++) {
            // The image name is the server person id plus ".jpg": id "17" maps to ImagePath +
            // "17.jpg", the same rule deleteByPersonId uses.
            String path = Constants.ImagePath + users.get(i).getServerPersonId()+ ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        userMap.clear();
        userList.clear();
        dataSource.clearTable();
    }

    public static ArrayList<User> getUserList() {
        DataSource dataSource = new DataSource(AppApplication.getContext());
        userMap.clear();
        userList.clear();
        // The old list is cleared first and then replaced, so a caller still holding the previous
        // reference sees it empty.
        userList = dataSource.getAllUser();
        File file = new File(Constants.ImagePath);
        file.mkdirs();
        for (int i = 0; i < userList.size(); i++) {
            userMap.put(userList.get(i).getServerPersonId(), userList.get(i));
        }
        return userList;
    }

    public static Map<String, User> getUserMap() {
        // Re-puts every cached user; if two users share an id, the later one wins.
        for (int i = 0; i < userList.size(); i++) {
            userMap.put(userList.get(i).getServerPersonId(), userList.get(i));
        }
        return userMap;
    }

    public static String getNameFromPersonId(int id) {
        // The id is matched as a decimal string, so 17 looks up "17"; zero or negative ids return
        // "".
        String key = String.valueOf(id);
        if (id > 0 && userMap.containsKey(key)) {
            return userMap.get(key).getName();
        }
        return "";
    }

    public static boolean deleteByPersonId(String[] personIds) {
        for (String personId : personIds) {
            String path = Constants.ImagePath + personId + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (userMap.containsKey(personId)) {
               // The User object is fetched from the map before its key is dropped; ids that are
               // not cached still get their file and database rows deleted.
               userList.remove(userMap.get(personId));
               userMap.remove(personId);
            }
        }
        DataSource dataSource = new DataSource(AppApplication.getContext());
        dataSource.deleteByServerPersonIds(personIds);
        return true;
    }

    public static boolean addDataSource(Bitmap bmp, User user, float[] faceRect) {
        try {
            // faceRect is read as x, y, width, height and cast to int; a crop outside bmp makes
            // createBitmap throw, so the method returns false without inserting.
            Bitmap.createBitmap(bmp,
                    (int) faceRect[0],
                    (int) faceRect[1],
                    (int) faceRect[2],
                    (int) faceRect[3],
                    null,
                    true);


            DataSource dataSource = new DataSource(AppApplication.getContext());
            dataSource.insert(user);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean addDataSource(User user) {
        DataSource dataSource = new DataSource(AppApplication.getContext());
        dataSource.insert(user);
        // Unlike the bitmap overload, this one also adds the user to both caches.
        userMap.put(user.getServerPersonId(), user);
        userList.add(user);
        return true;
    }
}
