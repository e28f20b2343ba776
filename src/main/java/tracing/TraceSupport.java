/*
 * Reports whether platform tracing is currently active by asking android.os.Trace.
 */
package tracing;

import android.os.Trace;

final class TraceSupport {
  public static boolean isEnabled() {
    return Trace.isEnabled();
  }
}
