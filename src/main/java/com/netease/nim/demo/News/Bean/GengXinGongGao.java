/*
 * Empty marker object with no fields; only its type carries meaning.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class GengXinGongGao implements Serializable {

    public GengXinGongGao() {
    }

}
