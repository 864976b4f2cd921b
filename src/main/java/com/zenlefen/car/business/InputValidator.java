/*
 * Checks form fields for the login, phone, verification-code and password flows before they are
 * submitted, showing a toast for the first problem found. validateResetPassword reuses
 * validatePhone, so its phone rules and messages match the standalone check. All three password
 * flows share the same six-character minimum and the same match check. isChinese is a separate
 * regex test that shows no toast.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.text.TextUtils;

import com.raltedor.utils.ui.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each validator stops at the first failing check, passes that check's message with ctx to ToastHelper.show and
 * returns false; true means every check passed.
 */
public class InputValidator {

    /**
     * 登录校验
     *
     * @param username 登录名
     * @param pwd      登录密码
     */
    public static boolean validateLogin(Context ctx, String username, String pwd) {
        // Emptiness is tested for both fields before any length check, so an empty username is
        // reported even when the password is also empty.
        if (TextUtils.isEmpty(username)) {
            ToastHelper.show(ctx, "请输入登录名");
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.show(ctx, "请输入登录密码");
            return false;
        }
        // Each login field needs only two characters, and no phone format check runs here.
        if (username.length() < 2) {
            ToastHelper.show(ctx, "手机号码不正确，请重新输入");
            return false;
        }
        if (pwd.length() < 2) {
            ToastHelper.show(ctx, "密码过短，请重新输入");
            return false;
        }
        return true;
    }

    public static boolean validatePhone(Context ctx, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.show(ctx, "手机号码为空，请重新输入！");
            return false;
        }
        // Length must be 6 to 16 inclusive before the final check in com.raltedor.utils.common.PhoneChecker runs.
        if (phone.length() < 6) {
            ToastHelper.show(ctx, "手机号码过短，请重新输入！");
            return false;
        }
        if (phone.length() > 16) {
            ToastHelper.show(ctx, "手机号码过长，请核实！");
            return false;
        }
        com.raltedor.utils.common.PhoneChecker phoneValidator = new com.raltedor.utils.common.PhoneChecker(phone);
        if (!phoneValidator.isMobile()) {
            ToastHelper.show(ctx, "当前号码不是手机号！");
            return false;
        }
        return true;
    }

    /**
     * Only presence is checked, so any non-empty code passes.
     */
    public static boolean validateCode(Context ctx, String code) {
        if (TextUtils.isEmpty(code)) {
            ToastHelper.show(ctx, "验证码为空，请重新输入！");
            return false;
        }
        return true;
    }


    /**
     * The original password is only checked for presence and is never compared with newPwd.
     */
    public static boolean validateChangePassword(Context ctx, String originalPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(originalPwd)) {
            ToastHelper.show(ctx, "原始密码为空，请重新输入！");
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastHelper.show(ctx, "新密码为空，请重新输入！");
            return false;
        }
        // Only the lower bound of six is checked here, so a 20-character password passes.
        if (newPwd.length() < 6) {
            ToastHelper.show(ctx, "密码长度为6~16位！");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastHelper.show(ctx, "确认密码为空，请重新输入！");
            return false;
        }
        // equals is case- and whitespace-sensitive, so "abc123" and "abc123 " do not match.
        if (!newPwd.equals(confirmPwd)) {
            ToastHelper.show(ctx, "两次密码不一致，请重新输入！");
            return false;
        }
        return true;
    }


    public static boolean validateResetPassword(Context ctx, String phone, String code, String newPwd, String confirmPwd) {
        // validatePhone shows its own toast, so this method adds no message of its own.
        if (!validatePhone(ctx, phone)) {
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.show(ctx, "验证码为空，请重新输入！");
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastHelper.show(ctx, "新密码为空，请重新输入！");
            return false;
        }
        if (newPwd.length() < 6) {
            ToastHelper.show(ctx, "密码长度为6~16位！");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastHelper.show(ctx, "确认密码为空，请重新输入！");
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastHelper.show(ctx, "两次密码不一致，请重新输入！");
            return false;
        }
        return true;
    }


    /**
     * The checks on code, newPwd and confirmPwd mirror validateResetPassword, with realName in
     * place of the phone checks.
     */
    public static boolean validateRealNameAuth(Context ctx, String realName, String code, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(realName)) {
            ToastHelper.show(ctx, "真实姓名为空，请重新输入！");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.show(ctx, "验证码为空，请重新输入！");
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastHelper.show(ctx, "新密码为空，请重新输入！");
            return false;
        }
        if (newPwd.length() < 6) {
            ToastHelper.show(ctx, "密码长度为6~16位！");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastHelper.show(ctx, "确认密码为空，请重新输入！");
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastHelper.show(ctx, "两次密码不一致，请重新输入！");
            return false;
        }
        return true;
    }


    public static boolean isChinese(String input) { // 判断是否为中文字符
        if (input == null) {
            return false;
        }
        // The range covers CJK unified ideographs. Characters outside it, such as full-width
        // punctuation, make the match fail.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+"); // Unicode编码中文汉字范围
        Matcher matcher = pattern.matcher(input);
        // matches() requires the whole string to fit, so "abc中" returns false.
        return matcher.matches();
    }

}
