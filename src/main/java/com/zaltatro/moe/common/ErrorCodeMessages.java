/*
 * Turns an integer error code into a Chinese message that can be shown to the user. 0 means there
 * is no error, and every code not listed gets a generic fallback text.
 */
package com.zaltatro.moe.common;

public class ErrorCodeMessages {

    public static String getErrorMessage(int error) {
        // Zero gives an empty string, so callers can test the result with isEmpty to see whether
        // anything should be shown.
        if (0 == error) {
            return "";
        } else if (20015 == error) {
            return "您今天的验证次数用光了，请明天重试";
        } else if (20020 == error) {
            return "验证码已过期，请重新获取";
        } else if (20021 == error) {
            return "验证码错误";
        } else if (34207 == error) {
            return "新帐号注册维护中，给您带来的不便敬请谅解";
        } else if (30502 == error) {
            return "操作太频繁，请稍后再试";
        } else if (34182 == error) {
            return "密码错误";
        } else if (30703 == error) {
            return "用户帐号不存在";
        } else if (30704 == error) {
            return "读取用户信息失败";
        } else if (30705 == error) {
            return "生成token错误";
        } else if (30706 == error) {
            return "登录失败次数太多";
        } else if (30710 == error) {
            return "用户名已存在";
        } else if (30711 == error) {
            return "邮箱已存在";
        } else if (30712 == error) {
            return "手机号已存在";
        } else if (30713 == error) {
            return "从分配池获取acmeid失败";
        } else if (30714 == error) {
            return "创建新用户失败";
        } else if (30505 == error) {
            return "注册次数过多，IP限制";
        } else if (30701 == error) {
            return "密码错误，需要验证码登陆";
        } else if (30709 == error) {
            return "本次操作需要验证码";
        } else if (30786 == error) {
            return "密码错误次数达到上限，请明天再试";
        } else if (34102 == error) {
            return "当前版本过低，不支持此功能，请升级到最新版本";
        } else if (20014 == error) {
            return "当前网络环境登录次数过多，请更换网络环境后重试";
        } else if (20006 == error) {
            return "接口验证失败，请检查";
        } else if (20001 == error || 20008 == error || 20010 == error) {
            return "系统错误，请稍后重试";
        } else if (10404 == error) {
            return "网络环境不佳，请稍后再试";
        } else if (34105 == error) {
            return "帐号已冻结";
        } else if (34126 == error) {
            return "同一个手机一天只能注册一次";
        } else if (30799 == error) {
            return "手机号当天操作次数达到上限，请明天再试";
        } else if (30707 == error) {
            return "第三方帐号服务接口问题";
        } else if (30715 == error) {
            return "当前网络环境注册次数过多，请更换网络环境后重试";
        } else if (30739 == error) {
            return "用户原绑定手机号不正确";
        } else if (30740 == error) {
            return "非第一次设置Acme密码";
        } else if (20022 == error) {
            return "您输入的内容包含违规词汇，请检查";
        } else {
            return "未知错误";
        }
    }


}
