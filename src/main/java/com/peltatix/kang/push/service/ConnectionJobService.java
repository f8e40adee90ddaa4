/*
 * On its first run in a process, a job installs a PushOperation as ProviderFactory's shared
 * callback and obtains the push provider, then reports the work finished.
 */
package com.peltatix.kang.push.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.peltatix.kang.push.PushOperation;
import com.peltatix.kang.push.thirdparty.ProviderFactory;
import com.peltatix.kang.push.thirdparty.PushProvider;

public class ConnectionJobService extends JobService {
    private static final String TAG = "ConnectionJobService";

    private static PushProvider pushProvider;

    @Override
    public boolean onStartJob(JobParameters params) {
        // The cached provider is static, so a null factory result means the next job tries again.
        if (pushProvider == null) {
            ProviderFactory.pushCallBack = new PushOperation(getApplicationContext());
            pushProvider = ProviderFactory.getProvider(getApplicationContext());
        }
        // The work is done here, so the job ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
