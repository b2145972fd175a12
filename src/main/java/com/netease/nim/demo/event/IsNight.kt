/*
 * Holds one mutable night-mode flag that starts as false.
 */
package com.netease.nim.demo.event

class IsNight {
    var isNight = false
}
