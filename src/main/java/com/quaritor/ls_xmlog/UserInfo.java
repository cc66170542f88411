package com.quaritor.ls_xmlog;

/**
 * The signed-in user's info, as Dart sends it with setUserInfo.
 */
public class UserInfo {
    public String token;
    public String accid;
    public String muid;
    public String mobile;
    public String sex;
    public String birthday;
    public String registerTime;
    public String userType;
    boolean visitor;

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }
}
