/*
 * An immutable holder for one stored group's ID, name and optional picture path, which the screens
 * treat as null when the group has no picture.
 */
package com.lormeto.SmartHome.activity.devicelist.group;

/**
 * single group in database
 */
public class GroupDB {

    private int groupID;
    private String groupName;
    private String picFilePath;

    public GroupDB(int groupID, String groupName, String picFilePath) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.picFilePath = picFilePath;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPicFilePath() {
        return picFilePath;
    }
}
