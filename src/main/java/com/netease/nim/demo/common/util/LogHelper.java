package com.netease.nim.demo.common.util;

/**
 * 日志辅助类
 */
public class LogHelper {
}
