package unnamed;

import android.os.SystemClock;

import java.util.LinkedList;

/**
 * Tracks the timing of ad requests and remote service calls. Per-instance values are cleared by
 * reset(); the global counters are shared by all instances.
 */
public final class AdTimingTracker {

  // These structures are stored globally for the full process lifetime.
  private static long globalRequestCount = 0;
  /**
   * These counters are static and shared by all instances; reset() never clears them, only the
   * matching reset methods do.
   */
  private static long attemptCount = 0;
  private static long loadCount = 0;
  private static long errorCount = 0;

  /**
   * -1 means getUptime() has not yet been called in this process.
   */
  private static long firstCallTime = -1;

  // Per-instance state, cleared by reset().
  private boolean complete = false;
  private boolean reported = false;
  /**
   * Start and end times pair up by index: the i-th entry of startTimes matches the i-th entry of
   * endTimes.
   */
  private final LinkedList<Long> startTimes = new LinkedList<Long>();
  private long requestTime;
  private long readyTime;
  private long startTime;
  private final LinkedList<Long> endTimes = new LinkedList<Long>();
  private final LinkedList<Long> latencies = new LinkedList<Long>();
  private final LinkedList<com.google.ads.ag.a> outcomes = new LinkedList<com.google.ads.ag.a>();
  private long lastStart;
  private String ticket;

  /**
   * Initializes the instance state.
   */
  public AdTimingTracker() {
    reset();
  }

  /**
   * Resets the timer instance (does not reset the global timers.)
   */
  protected synchronized void reset() {
    startTimes.clear();
    requestTime = 0;
    readyTime = 0;
    startTime = 0;
    endTimes.clear();
    // -1 until markStart() records a real start.
    lastStart = -1;
    latencies.clear();
    outcomes.clear();
    complete = false;
    reported = false;
  }

  /**
   * Clears the recorded latencies and outcomes of remote service calls.
   */
  public synchronized void clearEvents() {
    latencies.clear();
    outcomes.clear();
  }

  /**
   * Marks the start of a remote service call.
   */
  public synchronized void markStart() {
    lastStart = SystemClock.elapsedRealtime();
  }

  /**
   * Records the latency since markStart() and the outcome of a remote service call.
   */
  public synchronized void recordOutcome(com.google.ads.ag.a outcome) {
    // Every outcome after one markStart() is measured from that same start. For example, a start
    // at 5000 ms and an outcome at 5300 ms give 300.
    latencies.add(SystemClock.elapsedRealtime() - lastStart);
    outcomes.add(outcome);
  }

  /**
   * Returns the comma-delimited string of latencies since the last clearEvents().
   */
  public synchronized String getLatencies() {
    StringBuilder buffer = new StringBuilder();
    for (long latency : latencies) {
      // The comma goes only before entries after the first, so an empty list returns "".
      if (buffer.length() > 0) {
        buffer.append(",");
      }
      buffer.append(latency);
    }
    return buffer.toString();
  }

  /**
   * Returns the comma-delimited string of outcome ordinals since the last clearEvents().
   */
  public synchronized String getOutcomes() {
    StringBuilder buffer = new StringBuilder();
    for (com.google.ads.ag.a outcome : outcomes) {
      if (buffer.length() > 0) {
        buffer.append(",");
      }
      // Enum ordinals are reported, so reordering the constants of com.google.ads.ag.a changes the
      // reported values.
      buffer.append(outcome.ordinal());
    }
    return buffer.toString();
  }

  /**
   * Records the start time of a request.
   */
  protected void recordStart() {
    com.google.ads.util.c.g();
    startTimes.add(SystemClock.elapsedRealtime());
  }

  /**
   * Records the request time.
   */
  protected void recordRequestTime() {
    com.google.ads.util.c.g();
    requestTime = SystemClock.elapsedRealtime();
  }

  /**
   * Records the ready time.
   */
  protected synchronized void recordResponseTime() {
    com.google.ads.util.c.g();
    readyTime = SystemClock.elapsedRealtime();
  }

  /**
   * Records the load start time and increments the global request count.
   */
  protected void markLoadStart() {
    com.google.ads.util.c.g();
    startTime = SystemClock.elapsedRealtime();
    // Counts across the whole process; reset() does not undo this.
    synchronized (AdTimingTracker.class) { ++globalRequestCount; }
  }

  /**
   * Returns the number of requests since this instance was last reset, or -1 if the recorded start
   * and end times do not match up.
   */
  protected long getCount() {
    // A request with a start but no recorded end, or the reverse, makes the sizes differ.
    if (startTimes.size() != endTimes.size()) {
      return -1;
    }
    return startTimes.size();
  }

  /**
   * Returns the comma-delimited string of times taken for each request since the last instance
   * reset.
   */
  protected String getDurations() {
    // Returns null when nothing was recorded or the lists are unpaired. For example, starts [100,
    // 400] and ends [250, 700] give "150,300".
    if (startTimes.isEmpty() || startTimes.size() != endTimes.size()) {
      return null;
    }
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < startTimes.size(); i++) {
      if (i != 0) {
        buffer.append(",");
      }
      buffer.append(Long.toString(endTimes.get(i) - startTimes.get(i)));
    }
    return buffer.toString();
  }

  /**
   * Returns the comma-delimited string of offsets of each start time from the request time.
   */
  protected String getOffsets() {
    if (startTimes.isEmpty()) {
      return null;
    }
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < startTimes.size(); i++) {
      if (i != 0) {
        buffer.append(",");
      }
      // Offsets are measured from requestTime. For example, requestTime 1000 and starts 1200 and
      // 1500 give "200,500".
      buffer.append(Long.toString(startTimes.get(i) - requestTime));
    }
    return buffer.toString();
  }

  /**
   * Returns the delay between load start and request time.
   */
  protected long getRequestDelay() {
    // Both values are 0 after reset(), so this is 0 until both are recorded.
    return requestTime - startTime;
  }

  /**
   * Returns the delay between load start and ready time.
   */
  protected synchronized long getResponseDelay() {
    return readyTime - startTime;
  }

  /**
   * Returns the number of ad transactions in the entire process.
   */
  protected static long getGlobalCount() {
    return globalRequestCount;
  }

  /**
   * Returns the global attempt count.
   */
  protected static synchronized long getAttemptCount() {
    return attemptCount;
  }

  /**
   * Increments the global attempt count.
   */
  protected static synchronized void incrementAttempts() {
    com.google.ads.util.c.g();
    ++attemptCount;
  }

  /**
   * Resets the global attempt count.
   */
  protected static synchronized void resetAttempts() {
    attemptCount = 0;
  }

  /**
   * Returns the global load count.
   */
  protected static synchronized long getLoadCount() {
    return loadCount;
  }

  /**
   * Increments the global load count.
   */
  protected static synchronized void incrementLoads() {
    ++loadCount;
  }

  /**
   * Resets the global load count.
   */
  protected static synchronized void resetLoads() {
    loadCount = 0;
  }

  /**
   * Returns the global error count.
   */
  protected static synchronized long getErrorCount() {
    return errorCount;
  }

  /**
   * Increments the global error count.
   */
  protected static synchronized void incrementErrors() {
    ++errorCount;
  }

  /**
   * Resets the global error count.
   */
  protected static synchronized void resetErrors() {
    errorCount = 0;
  }

  /**
   * Returns true if this instance has been marked complete.
   */
  protected boolean isComplete() {
    return complete;
  }

  /**
   * Marks the end of all ad requests.
   */
  protected void markComplete() {
    com.google.ads.util.c.g();
    complete = true;
  }

  /**
   * Returns true if this instance has been marked reported.
   */
  protected boolean isReported() {
    return reported;
  }

  /**
   * Marks this instance as reported.
   */
  protected void markReported() {
    com.google.ads.util.c.g();
    reported = true;
  }

  /**
   * Records the end time of a request.
   */
  public void recordEnd() {
    com.google.ads.util.c.g();
    endTimes.add(SystemClock.elapsedRealtime());
  }

  /**
   * Returns the active ticket.
   */
  protected String getTicket()  {
    return ticket;
  }

  /**
   * Sets the active ticket.
   */
  public void setTicket(String ticket)  {
    String message = "Prior impression ticket = " + ticket;
    com.google.ads.util.c.g();
    this.ticket = ticket;
  }

  /**
   * Returns the time elapsed since the first call of this method.
   */
  public static long getUptime() {
    // The first call starts the clock and returns 0; later calls measure from it.
    if (firstCallTime == -1) {
      firstCallTime = SystemClock.elapsedRealtime();
      return 0;
    } else {
      return SystemClock.elapsedRealtime() - firstCallTime;
    }
  }
}
