/*
 * Base for background tasks: it keeps a context and the Login read from that context when built,
 * and subclasses handle intents.
 */
package com.zenlebex.youjia.service;

import android.content.Context;
import android.content.Intent;

import com.zenlebex.youjia.model.Login;

/**
 * 异步任务基类
 */
public abstract class BaseWorker {

    protected Context mContext;
    protected Login mLogin;

    protected BaseWorker(Context context) {
        mContext = context;
        mLogin = Login.getLogin(context);
    }

    /**
     * Builds a Worker from the given context.
     */
    public static Worker create(Context context) {
        return new Worker(context);
    }

    protected abstract void onHandleIntent(Intent intent);
}
