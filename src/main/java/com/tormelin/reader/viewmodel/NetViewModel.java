/*
 * Picks which of two configured hosts to prefer by timing one request to each on a background
 * executor and storing the winner through NetInfoProvider.saveFasterHost. The chosen host is kept
 * by NetInfoProvider, not by this view model, and the optional callback is told when the probe
 * ends.
 */
package com.tormelin.reader.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.ViewModel;

import com.tormelin.commonlib.common.HostConfig;
import com.tormelin.commonlib.net.NetInfoProvider;
import com.tormelin.commonlib.utils.ExceptionLogger;
import com.tormelin.extend.NetHolder;
import com.tormelin.net.JsonResolver;
import com.tormelin.net.utils.ThreadPools;

public class NetViewModel extends ViewModel {

    /**
     * 检测更快的域名
     */
    public void checkFasterHost(final HostSpeedCallback callback) {
        // With identical hosts there is nothing to compare, so no task runs and the callback is
        // never called.
        if (HostConfig.mainHost.equalsIgnoreCase(HostConfig.backupHost))
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NetInfoProvider provider = new NetInfoProvider();
                provider.setHost(HostConfig.mainHost);
                // Both probe URLs for port 9062 are built before any timing starts, so that work
                // stays out of the measured durations.
                String ipUrl = provider.getIp(9062);
                NetInfoProvider provider1 = new NetInfoProvider();
                provider1.setHost(HostConfig.backupHost);
                String ipUrl1 = provider1.getIp(9062);

                long start;
                int speed1 = 0;
                int speed2 = 0;
                long startTime1 = 0, startTime2 = 0, endTime1 = 0, endTime2 = 0;
                try {
                    startTime1 = System.currentTimeMillis();
                    // The two probes run one after the other on this worker thread; a non-null
                    // result marks the host as reachable, while a null one leaves its duration at
                    // zero.
                    Object object1 = NetHolder.INSTANCE.getFactory().createRequest().url(ipUrl)
                            .responseType(Void.class).resolver(JsonResolver.class).setPort(9062)
                            .cache(true).execute();
                    if (object1 != null) {
                        endTime1 = System.currentTimeMillis();
                        speed1 = 1;
                    } else {
                        endTime1 = startTime1;
                    }
                    start = endTime1 - startTime1; // 主服务器第一次请求用时
                    startTime2 = System.currentTimeMillis();
                    Object object2 = NetHolder.INSTANCE.getFactory().createRequest().url(ipUrl1)
                            .responseType(Void.class).resolver(JsonResolver.class).setPort(9062)
                            .cache(true).execute();
                    if (object2 != null) {
                        endTime2 = System.currentTimeMillis();
                        speed2 = 1;
                    } else {
                        endTime2 = startTime2;
                    }
                    long start1 = endTime2 - startTime2; // 备份服务器第一次请求用时

                    if (speed1 == 1 && speed2 == 1) {  // 所有域名都能正常连接
                        // A host wins only if it is strictly faster and its time is above zero;
                        // e.g. main 120 ms and backup 80 ms saves the backup, while equal times
                        // save nothing.
                        if (start1 > start && start > 0) {
                            // 主域名更快
                            NetInfoProvider.saveFasterHost(HostConfig.mainHost);
                        }
                        if (start > start1 && start1 > 0) {
                            // 备份域名更快
                            NetInfoProvider.saveFasterHost(HostConfig.backupHost);
                        }
                    } else {
                        // 当前网络下只有一个域名能正常连接
                        if (speed1 == 1) {
                            NetInfoProvider.saveFasterHost(HostConfig.mainHost);
                        } else {
                            // Reached when only the backup answered and also when neither did, so
                            // the backup is saved in both cases.
                            NetInfoProvider.saveFasterHost(HostConfig.backupHost);
                        }
                    }
                } catch (Exception e) {
                    // An exception in either probe skips all saving, yet the task still completes.
                    ExceptionLogger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the callback fires there whatever the
                // probe outcome.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }.executeOnExecutor(ThreadPools.getNetExecutor());
    }
}
