package com.weltaro.sdk.log;

import android.os.AsyncTask;

/**
 * 后台任务基类：SDK的所有网络任务都在后台线程执行，结果回到主线程。
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
