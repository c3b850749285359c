/*
 * Broadcast receiver that decodes push operation results. For the OPERATION_RESULT action, it
 * reads the operation type extra, fills an OperationResult with tags, alias or push info, calls
 * the matching hook and logs the outcome. The three hooks do nothing here, so apps subclass this
 * receiver and override the ones they need.
 */
package com.renvivex.library.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvivex.library.push.common.PushConstants;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.OperationResult;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 推送相关操作结果的广播接收器
 * <p>
 * 使用方继承此类，根据情况进行回调
 */
public class RenvivexPushOperationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored, with no log line.
        if (!TextUtils.isEmpty(action) && "com.renvivex.library.push.intent.OPERATION_RESULT".equals(action)) {
            OperationResult result = new OperationResult();
            // A missing type reads as -1; a type that matches no case runs no hook but still
            // reaches the log line below.
            int operationType = intent.getIntExtra("extra_operation_type", -1);
            switch (operationType) {
                case PushConstants.OPERATION_TYPE_TAGS:
                    String[] tags = intent.getStringArrayExtra("extra_tags");
                    // A missing array becomes an empty set, and duplicates collapse: for example,
                    // ["a","a","b"] gives {a, b}.
                    result.setTags(new HashSet<>(Arrays.asList(tags == null ? new String[]{} : tags)));
                    // 回调标签操作结果
                    onTagOperated(result);
                    break;
                case PushConstants.OPERATION_TYPE_ALIAS:
                    String alias = intent.getStringExtra("extra_alias");
                    // A missing alias becomes an empty string.
                    result.setAlias(alias == null ? "" : alias);
                    // 回调别名操作结果
                    onAliasOperated(result);
                    break;
                case PushConstants.OPERATION_TYPE_PUSH_INFO:
                    // The JSON extra goes straight to PushInfo.fromJSONString, even when it is
                    // absent.
                    result.setPushInfo(PushInfo.fromJSONString(intent.getStringExtra("extra_push_info")));
                    // 回调推送相关信息操作结果
                    onPushInfoOperated(result);
                    break;
            }
            PushLog.i("receive action: " + action + " with type: " + operationType + " and result: " + result.toString());
        }
    }

    /**
     * 别名相关操作结果
     *
     * @param operationResult 操作结果
     */
    public void onAliasOperated(OperationResult operationResult) {

    }

    /**
     * 标签相关操作结果
     *
     * @param operationResult 操作结果
     */
    public void onTagOperated(OperationResult operationResult) {

    }

    /**
     * 推送相关信息操作结果
     *
     * @param operationResult 操作结果
     */
    public void onPushInfoOperated(OperationResult operationResult) {

    }
}
