/*
 * Carries no fields and no behaviour, so one instance differs from another only by identity.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A prop theme. Only used as a list element type.
 */
public class PropsTypeBean {

    public PropsTypeBean() {
    }
}
