/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    /** anyone may join */
    Free(0),
    /** joining needs an application that a manager passes */
    Apply(1),
    /** nobody may join by himself */
    Private(2);

    private final int value;

    VerifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
