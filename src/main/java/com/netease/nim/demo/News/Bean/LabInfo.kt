package com.netease.nim.demo.News.Bean

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table
import java.io.Serializable

/**
 * @Desc:     标签实体类
 */
/*
 * @Table : 意思就是这个类在通过xutils框架进行数据缓存时候
 *  他会专门的生成一个叫做name类型的数据库表格 咱们的类一定要有一个 isId = true 的列
 *  否则他不会建立这个数据库表格
 */
@Table(name = "LabInfo")
class LabInfo : Serializable {
    //摘要
    @Column(name = "abstract")
    lateinit var `abstract`: String
    //频道
    @Column(name = "channel")
    lateinit var channel: String
    //内容 包含重要的新闻内容信息
    @Column(name = "content")
    lateinit var content: String
    //新闻索引 数据库主键
    @Column(name = "index", isId = true)
    var index: Int = 0
    //新闻在前端的展示封面图
    @Column(name = "pic")
    lateinit var pic: String
    //所有的 想要的图片的集合
    lateinit var pic_list: List<String>
    //所有标签的信息列表
    lateinit var tag_list: List<Lab>
    //新闻显示的时间戳
    @Column(name = "time")
    lateinit var time: String
    //新闻标题
    @Column(name = "title")
    lateinit var title: String
    //新闻链接地址
    @Column(name = "url")
    lateinit var url: String

    //任务ID
    @Column(name = "aiId")
    var aiId: Int=0

}
