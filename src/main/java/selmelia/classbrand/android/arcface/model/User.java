/*
 * One row of the face_user table as DataSource reads and writes it; serverPersonId is that table's
 * primary key, so inserting a User whose id exists replaces the row.
 */
package selmelia.classbrand.android.arcface.model;

/**
 * 人脸库中的一个人：服务端的人员id、姓名和注册时提取的人脸特征。
 */
public class User {
    private String serverPersonId;
    private String name;
    private byte[] feature;

    public User(String serverPersonId, String name, byte[] feature) {
        this.serverPersonId = serverPersonId;
        this.name = name;
        this.feature = feature;
    }

    public String getServerPersonId() {
        return serverPersonId;
    }

    public String getName() {
        return name;
    }

    public byte[] getFeature() {
        return feature;
    }
}
