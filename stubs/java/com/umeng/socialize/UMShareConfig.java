// Stand-in for the UMeng share settings: the setters are accepted and change nothing, as no platform client is here.
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }

    public void isOpenShareEditActivity(boolean open) {
    }

    public void setSinaAuthType(int type) {
    }

    public void setFacebookAuthType(int type) {
    }

    public void setShareToLinkedInFriendScope(int scope) {
    }
}
