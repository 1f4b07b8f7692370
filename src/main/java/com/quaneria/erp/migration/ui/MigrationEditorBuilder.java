/*
 * Builder implementing p with twenty nested steps: Step3 and Step8 are runnables that return at
 * once, Step7 and Step17 implement progress interfaces, and Step13 and Step14 are thread
 * factories.
 */
package com.quaneria.erp.migration.ui;

import java.util.concurrent.ThreadFactory;

import com.quaneria.erp.migration.progress.ProgressCallback;
import com.quaneria.erp.migration.progress.ProgressTaskListener;
import com.quaneria.progress.ProgressMonitorPartEx;

public class MigrationEditorBuilder implements com.quaneria.base.reflection.p {

    static class Step1 implements com.quaneria.orkestra.swt.b.d {

    }

    static class Step2 {

    }

    static class Step3 implements Runnable {
        @Override
        public void run() {
        }
    }

    static class Step4 {

    }

    static class Step5 implements ProgressMonitorPartEx.a {

    }

    static class Step6 {

    }

    static class Step7 implements ProgressTaskListener {

    }

    static class Step8 implements Runnable {
        @Override
        public void run() {
        }
    }

    static class Step9 {

    }

    static class Step10 {

    }

    static class Step11 {

    }

    static class Step12 {

    }

    static class Step13 implements ThreadFactory {
        /**
         * Hands back null rather than a Thread, whatever runnable is passed in.
         */
        @Override
        public Thread newThread(Runnable runnable) {
            return null;
        }
    }

    static class Step14 implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            return null;
        }
    }

    static class Step15 {

    }

    static class Step16 {

    }

    /**
     * Implements ProgressCallback, which declares no methods, and nests its own Item1 holder.
     */
    static class Step17 implements ProgressCallback {

        static class Item1 {

        }

    }

    static class Step18 {

        static class Item1 {

        }

    }

    /**
     * Reports every pair as equal, so a stable sort such as Collections.sort leaves instances in
     * their input order.
     */
    static final class Step19 implements Comparable {
        @Override
        public int compareTo(Object other) {
            return 0;
        }
    }

    static class Step20 {

    }

}
