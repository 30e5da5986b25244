/*
 * Masks ID numbers through StrUtil.mask, so eight or fewer characters stay unchanged.
 */
package com.neusoft.gopayly.base.utils;

public class StringUtil {

    /**
     * 掩码身份证号: 410301199001011234 -> 4103**********1234
     */
    public static String getMaskedIdNo(String idNo) {
        return StrUtil.mask(idNo, 4, 4);
    }
}
