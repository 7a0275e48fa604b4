/*
 * Regular-expression strings for validating form input; REAL_NAME, ID_CARD and ADDRESS also accept
 * the empty string through a leading ^$ alternative.
 */
package com.velletec.util;

/**
 * TELEPHONE accepts 11 digits starting 13, 15, 17 or 18; ID_CARD takes 15 digits, or 17 digits
 * followed by a digit, X or x.
 */
public class RegExString {
    /**用户名正则(字母、数字及下划线，3-32个字符)*/
    public static final String USER_NAME = "^[a-zA-Z_0-9]{3,32}$";
    /**真实姓名（用户名、昵称）*/
    public static final String REAL_NAME = "^$|^([a-zA-Z]{0,20}|[\\u4e00-\\u9fa5]{0,10})[.]{0,1}([a-zA-Z]{0,20}|[\\u4e00-\\u9fa5]{0,10})$";
    /**身份证号码*/
    public static final String ID_CARD = "^$|^(\\d{15}$|^\\d{17}(\\d|X|x))$";
    /**手机号码验证*/
    public static final String TELEPHONE = "^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
    /**密码(6-16个字符)*/
    public static final String PASSWORD = "^.{6,16}$";
    /**地址5~100个字*/
    public static final String ADDRESS = "^$|^[\\w\\d\\s\\u4e00-\\u9fa5,.:，&]{5,100}$";


}
