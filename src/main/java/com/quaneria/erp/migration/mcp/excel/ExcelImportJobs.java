/*
 * Keeps this process's import runs in a map by id and runs each on its own daemon thread. create
 * makes a job without registering it; start registers it, trims old finished jobs and launches the
 * runner. The runner's boolean result and the cancel flag then set the final status through
 * finish. The worker thread and the status tool share the job's volatile fields and its console,
 * and waitDone blocks on the job's monitor until finish calls notifyAll.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
final class ExcelImportJobs
{
  static final String RUNNING = "running";
  static final String COMPLETED = "completed";
  static final String COMPLETED_WITH_ERRORS = "completedWithErrors";
  static final String STOPPED = "stopped";
  static final String FAILED = "failed";
  static final String CANCELLED = "cancelled";

  /**
   * Trimming removes finished jobs only, so running jobs can leave more than this many in the map.
   */
  private static final int MAX_JOBS = 20;
  private static final AtomicInteger jobCounter = new AtomicInteger();
  /**
   * Insertion order lets trim drop the oldest finished jobs first; every access locks on this map.
   */
  private static final Map<String, Job> jobs = new LinkedHashMap<>();

  private ExcelImportJobs()
  {
  }

  static Job create(final String template, final boolean dryRun)
  {
    // Ids run xl1, xl2 and so on for the life of the class; the counter is atomic because tool
    // calls may come concurrently.
    return new Job("xl" + jobCounter.incrementAndGet(), template, dryRun);
  }

  static void start(final Job p_job, final ExcelImportRunner p_runner)
  {
    synchronized (jobs)
    {
      jobs.put(p_job.Id, p_job);
      trim();
    }

    Thread thread = new Thread(() ->
    {
      // The row script's class loader takes the context class loader as its parent, so it is set
      // to this package's loader before the run.
      Thread.currentThread().setContextClassLoader(ExcelImportJobs.class.getClassLoader());
      try
      {
        boolean ok = p_runner.run(p_job.Monitor, p_job.Console);
        // A cancel request wins over the runner's result, so a run that returns true after the
        // monitor was cancelled still ends as cancelled.
        if (p_job.CancelRequested)
          p_job.finish(CANCELLED, null);
        else if (!ok)
          p_job.finish(STOPPED, null);
        else
          p_job.finish(p_job.Console.a() > 0 ? COMPLETED_WITH_ERRORS : COMPLETED, null);
      }
      catch (final Throwable error)
      {
        LoggerFactory.getLogger(ExcelImportJobs.class)
            .warn("MCP Excel import " + p_job.Id + " failed", error);
        // Any throwable still calls finish, so waiting callers are released; a failure after a
        // cancel request counts as cancelled.
        p_job.finish(p_job.CancelRequested ? CANCELLED : FAILED,
            MigrationMcpSupport.messageOf(error));
      }
    }, "mcp-excel-import-" + p_job.Id);
    thread.setDaemon(true);
    thread.start();
  }

  static Job get(final String p_jobId)
  {
    synchronized (jobs)
    {
      return jobs.get(p_jobId);
    }
  }

  static List<Job> list()
  {
    synchronized (jobs)
    {
      return new ArrayList<>(jobs.values());
    }
  }

  private static void trim()
  {
    Iterator<Job> iterator = jobs.values().iterator();
    while (jobs.size() > MAX_JOBS && iterator.hasNext())
      if (iterator.next().isDone())
        iterator.remove();
  }

  @Keep
  @KeepClassMembers
  static final class Job
  {
    final String Id;
    final String Template;
    final boolean DryRun;
    final long StartedAt = System.currentTimeMillis();
    final NullProgressMonitor Monitor = new NullProgressMonitor();
    final ExcelImportConsole Console = new ExcelImportConsole();

    /**
     * Volatile because the worker thread writes these and status calls read them without a lock.
     */
    volatile String Status = RUNNING;
    volatile String Failure;
    volatile long FinishedAt;
    volatile boolean CancelRequested;

    Job(final String p_id, final String p_template, final boolean p_dryRun)
    {
      Id = p_id;
      Template = p_template;
      DryRun = p_dryRun;
    }

    boolean isDone()
    {
      return !RUNNING.equals(Status);
    }

    void cancel()
    {
      CancelRequested = true;
      Monitor.setCanceled(true);
    }

    /**
     * Loops because wait can return early. The left check returns before wait is called with zero
     * or less, since wait(0) would block with no limit; p_millis 0 returns at once.
     */
    synchronized void waitDone(final long p_millis) throws InterruptedException
    {
      long deadline = System.currentTimeMillis() + p_millis;
      while (!isDone())
      {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0)
          return;
        wait(left);
      }
    }

    synchronized void finish(final String p_status, final String p_failure)
    {
      Failure = p_failure;
      FinishedAt = System.currentTimeMillis();
      // Status is written last, so a reader that sees a done status through the volatile field
      // also sees Failure and FinishedAt.
      Status = p_status;
      notifyAll();
    }

    JsonObject toJson(final int p_logLines)
    {
      JsonObject json = new JsonObject();
      json.add("jobId", Id);
      json.add("template", Template);
      json.add("status", Status);
      json.add("dryRun", DryRun);
      // A running job reports the time so far; a finished one reports the fixed span.
      json.add("elapsedMs", (FinishedAt > 0 ? FinishedAt : System.currentTimeMillis()) - StartedAt);
      MigrationMcpSupport.addIfSet(json, "failure", Failure);
      Console.writeTo(json, p_logLines);
      if (DryRun && isDone())
        json.add("note", "Dry run (Sadece Çözümle): nothing was saved. Run again with "
            + "dryRun=false to save.");
      return json;
    }
  }
}
