/*
 * JobService that starts BluetoothLeService each time the system runs its job, then marks the job
 * finished. From Android O the service is started as a foreground service; older versions use a
 * plain startService. Stopping the job only logs.
 */
package com.cynebex.btkey.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.log.LOG;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MJobScheduler extends JobService
{
    private static final String TAG = MJobScheduler.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Intent service = new Intent(this, BluetoothLeService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForegroundService(service);
        }
        else
        {
            startService(service);
        }
        // Passing true asks the scheduler to reschedule this job under its backoff policy.
        jobFinished(jobParameters, true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        LOG.log(TAG, "Nothing to do");
        return true;
    }
}
