package com.taltanix.daijia.driver.didadaijia.view;

/**
 * 登录界面，登录过期后打开；登录表单不在这份代码里
 */
public class LoginActivity extends BaseActivity {
}
