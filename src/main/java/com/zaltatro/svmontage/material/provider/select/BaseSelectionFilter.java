package com.zaltatro.svmontage.material.provider.select;

/**
 * 描述: 选择结果回调基类
 */

public abstract class BaseSelectionFilter implements VideoSelectionBuilder.ResultCallback {
}
