/*
 * Separates event producers from storage: record offers objects onto an unbounded
 * LinkedBlockingQueue, and a single worker started in the constructor takes them in FIFO order and
 * passes each to the IDataConsumer. syncSave bypasses the queue and calls the consumer on the
 * caller's thread, so such an event can reach the consumer before earlier queued ones. release
 * interrupts the worker, shuts down the executor and drops records still queued.
 */
package com.renvivex.fridayreport.internal;

import com.renvivex.fridayreport.internal.bean.IBaseEvent;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 1. 把数据放进来
 * 2. 回调消费他，消费就是存进缓存的过程
 */
public class RecordDataManager {

    /**
     * 记录的数据都存在这个队列中，用以发送消息唤醒线程去捞数据
     */
    private LinkedBlockingQueue mLinkedBlockingQueue;
    /**
     * One thread, so queued records reach the consumer one at a time; syncSave callers can still
     * run alongside it.
     */
    private ExecutorService mExecutors;
    private Future mFuture;
    private CustomerRunnable mCustomerRunnable;
    private IDataConsumer mConsumer;

    public RecordDataManager(IDataConsumer pIDataConsumer) {
        mLinkedBlockingQueue = new LinkedBlockingQueue();
        mConsumer = pIDataConsumer;
        mCustomerRunnable = new CustomerRunnable(mLinkedBlockingQueue, pIDataConsumer);
        mExecutors = Executors.newSingleThreadExecutor();
        // The worker starts at construction, so records are consumed as soon as they are offered.
        mFuture = mExecutors.submit(mCustomerRunnable);
    }

    public void release() {
        if (mFuture != null) {
            // The interrupt wakes the worker out of take(), which makes its loop exit.
            mFuture.cancel(true);
            mFuture = null;
        }
        if (mExecutors != null) {
            mExecutors.shutdown();
            mExecutors = null;
        }
        if (mCustomerRunnable != null) {
            mCustomerRunnable = null;
        }
        if (mLinkedBlockingQueue != null) {
            // Records that were queued but not yet consumed are discarded here, not stored.
            mLinkedBlockingQueue.clear();
            mLinkedBlockingQueue = null;
        }
        mConsumer = null;
    }

    class CustomerRunnable implements Runnable {
        private BlockingQueue mQueue;
        private IDataConsumer mConsumer;

        CustomerRunnable(BlockingQueue pQueue, IDataConsumer pIDataConsumer) {
            mQueue = pQueue;
            mConsumer = pIDataConsumer;
        }

        @Override
        public void run() {
            while (true) {
                // Only an interrupt stops the loop. An exception from onConsume skips that record
                // and the worker goes on with the next one.
                boolean interrupted = false;
                try {
                    // blocking方法取出队列内数据
                    // 调用consume方法消费数据
                    consume(mQueue.take());
                } catch (InterruptedException e) {
                    LogUtil.e("CustomerRunnable take", e);
                    interrupted = true;
                    // Restores the interrupt status that the InterruptedException cleared, then
                    // the loop breaks below.
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    LogUtil.e("CustomerRunnable consume", e);
                }
                if (interrupted) {
                    break;
                }
            }
        }

        /**
         * 直接调用consumer的consume方法，这样能保证数据的记录直接调用
         * 无需额外开启线程
         * @param pObj 队列中取出的数据
         */
        private void consume(Object pObj) {
            mConsumer.onConsume(pObj);
        }
    }

    public void record(Object pTarget) {
        // The queue has no capacity bound, so offer rejects a record only in the logged edge case.
        if (!mLinkedBlockingQueue.offer(pTarget)){
            LogUtil.e("record error");
        }
    }

    public void syncSave(IBaseEvent pTarget) {
        // Runs on the caller's thread and can overlap the worker's onConsume call.
        mConsumer.onConsume(pTarget);
    }
}
