/*
 * Holds the user profile as a LitePal row, with a getter and setter for every field except the id.
 * Age, height, weight and step target are stored as strings, so any reader parses them itself and
 * must cope with null or text that is not a number. The two-argument constructor sets only height
 * and weight.
 */
package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted user profile; height (cm), weight (kg), age and step target are kept as
 * strings, sex as 0 for a man and 1 for a woman.
 */
public class UserModel extends DataSupport {
    private int id;
    private String userName;
    private String userIcon;
    /**
     * The only int value in the profile; a new object holds 0 here until setUserSex is called.
     */
    private int userSex;
    private String userAge;
    private String userHeight;
    private String userWeight;
    private String userStep;

    public UserModel() {
    }

    /**
     * Every other string field stays null and userSex stays 0.
     */
    public UserModel(String userHeight, String userWeight) {
        this.userHeight = userHeight;
        this.userWeight = userWeight;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(String userHeight) {
        this.userHeight = userHeight;
    }

    public String getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(String userWeight) {
        this.userWeight = userWeight;
    }

    public String getUserStep() {
        return userStep;
    }

    public void setUserStep(String userStep) {
        this.userStep = userStep;
    }

    @Override
    public String toString() {
        // userIcon is not printed.
        return "UserModel{" +
                "userName='" + userName + '\'' +
                ", userSex=" + userSex +
                ", userAge='" + userAge + '\'' +
                ", userHeight='" + userHeight + '\'' +
                ", userWeight='" + userWeight + '\'' +
                ", userStep='" + userStep + '\'' +
                '}';
    }
}
