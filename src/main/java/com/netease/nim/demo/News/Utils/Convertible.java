package com.netease.nim.demo.News.Utils;

/////////////////////////////////////////////
//
// 类型转换可转接口,实现该接口表示某个类型可以转换为另外一种类型
//
//
/////////////////////////////////////////////


public interface Convertible<F, T> {
    /**
     * 功能: 转换成另外一种类型
     */
    T convert(F input);
}
