package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * uniqueId and phone start empty rather than null.
     */
    public String uniqueId = "";
    public String uid;
    public String password;
    public String loginName;//手机号 或者邮箱地址
    /**
     * Defaults to 1, email login.
     */
    public int type = 1; //1 email 2 phone 3 手机快速注册
    public String nickName;
    public String avatar;
    public int sex;//0：男，1:女
    public String phone = "";
    public int completeInformation; // ：1 已完善， 0  未完善
    public String birthday; //出生日期
    public String token;
    public String jpushId;
    public String userNum; //用户号码
    public String yxPassword;
    public String jpushTag;// 1:未验证,2：争议, 3: 资深会员, 4:情报员

    public User() {
    }
}
