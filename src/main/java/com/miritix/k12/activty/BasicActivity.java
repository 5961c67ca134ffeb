package com.miritix.k12.activty;

/**
 * 页面基类: 与 LightWeightBasicActivity 相同的钩子 (getIntentParams → initLayout → initVolley →
 * prepareData)、标题栏与透明状态栏
 */
public abstract class BasicActivity extends LightWeightBasicActivity {
}
