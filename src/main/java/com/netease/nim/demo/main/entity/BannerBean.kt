/*
 * Serializable holder pairing a banner image URL with its hyperlink.
 */
package com.netease.nim.demo.main.entity

import java.io.Serializable

data class BannerBean(var hyperlink: String , var imageUrl: String) : Serializable
