/*
 * Carries the thirteen string fields ext2 to ext14 of a basic insurance record. The class has
 * getters and no setters, and it is the result type of HrssNetOperate.queryBase.
 */
package com.neusoft.gopayly.hrss.data;

/**
 * 个人参保基本信息: ext2 .. ext14 as the server names them; ext4 is the ID number.
 */
public class SiExtEntity {

    /**
     * There are no defaults, so any field left unset stays null and its getter returns null.
     */
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String ext6;
    private String ext7;
    private String ext8;
    private String ext9;
    private String ext10;
    private String ext11;
    private String ext12;
    private String ext13;
    private String ext14;

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public String getExt6() {
        return ext6;
    }

    public String getExt7() {
        return ext7;
    }

    public String getExt8() {
        return ext8;
    }

    public String getExt9() {
        return ext9;
    }

    public String getExt10() {
        return ext10;
    }

    public String getExt11() {
        return ext11;
    }

    public String getExt12() {
        return ext12;
    }

    public String getExt13() {
        return ext13;
    }

    public String getExt14() {
        return ext14;
    }
}
