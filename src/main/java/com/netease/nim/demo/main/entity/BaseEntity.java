/*
 * Empty common supertype for entities, the element bound of the lists passed to
 * IRequestBaseView.getListResult.
 */
package com.netease.nim.demo.main.entity;

public class BaseEntity {
}
